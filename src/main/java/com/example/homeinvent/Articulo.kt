package com.example.homeinvent

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "articulos")
data class Articulo(
    // 0 means "not stored yet": the insert sends it as NULL and the database assigns the id.
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val nombre: String,
    val cantidad: Int,
    val ubicacion: String,
    val imagenUri: String?
)
