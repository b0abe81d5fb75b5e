/*
 * Declares the Room database holding the articulos table and hands out one lazily built instance,
 * which Room fills with AppDatabase_Impl.
 */
package com.example.homeinvent

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Articulo::class], version = 1)
abstract class AppDatabase : RoomDatabase() {

    abstract fun articuloDao(): ArticuloDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        // One shared instance over a file in the app's storage, so articles stay across restarts.
        fun getDatabase(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // Checked again under the lock: a thread that waited while another built the
                // database returns that instance instead of opening a second file connection.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "inventario_database"
                ).build().also { INSTANCE = it }
            }
    }
}
