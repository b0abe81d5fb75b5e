/*
 * Room turns these suspend calls into queries on articulos; updates and deletes match rows by the
 * primary key id.
 */
package com.example.homeinvent

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface ArticuloDao {

    @Insert
    suspend fun insertar(articulo: Articulo)

    @Delete
    suspend fun eliminar(articulo: Articulo)

    @Update
    suspend fun actualizar(articulo: Articulo)

    @Query("SELECT * FROM articulos ORDER BY nombre ASC")
    suspend fun obtenerTodos(): List<Articulo>

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM articulos WHERE id = :articuloId")
    suspend fun obtenerPorId(articuloId: Int): Articulo?

    @Query("SELECT * FROM articulos WHERE nombre LIKE :query")
    suspend fun buscarPorNombre(query: String): List<Articulo>
}
