/*
 * Runs each ArticuloDao call against the real Room file on Robolectric, in sequence inside
 * runBlocking, and closes the shared instance after the test.
 */
package com.example.homeinvent

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseDeDatosTest {

    @After
    fun cerrar() = cerrarBaseDeDatos()

    @Test
    fun lasLlamadasDelDaoTrabajanSobreLaBaseReal() = runBlocking {
        guardar(
            Articulo(nombre = "Silla", cantidad = 4, ubicacion = "Comedor", imagenUri = "content://fotos/1"),
            Articulo(nombre = "Mesa", cantidad = 1, ubicacion = "Comedor", imagenUri = null)
        )
        // Inserted as Silla then Mesa, so this order shows the ORDER BY nombre rather than
        // insertion order.
        assertEquals(listOf("Mesa", "Silla"), dao().obtenerTodos().map { it.nombre })
        assertNull(dao().obtenerTodos().first().imagenUri)

        // The upper-case pattern still finds Silla, because SQLite's LIKE ignores case for ASCII
        // letters.
        val silla = dao().buscarPorNombre("%SIL%").single()
        assertEquals("content://fotos/1", silla.imagenUri)
        dao().actualizar(silla.copy(cantidad = 6, ubicacion = "Terraza"))
        assertEquals(silla.copy(cantidad = 6, ubicacion = "Terraza"), dao().obtenerPorId(silla.id))
        // No row has that id, so obtenerPorId yields null rather than throwing.
        assertNull(dao().obtenerPorId(silla.id + 100))

        dao().eliminar(silla)
        assertEquals(listOf("Mesa"), dao().obtenerTodos().map { it.nombre })

        // A new instance on the same file still holds the rows.
        cerrarBaseDeDatos()
        // getDatabase builds a fresh instance here, so the rows come from the file itself.
        assertEquals(listOf("Mesa"), dao().obtenerTodos().map { it.nombre })
    }
}
