package com.example.homeinvent

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Shared by the tests and the start class (Arranque).

/** Starts the activity named by the manifest's MAIN/LAUNCHER entry, as Android's launcher does. */
@Suppress("UNCHECKED_CAST")
fun iniciarLanzador(): AppCompatActivity {
    val app = RuntimeEnvironment.getApplication()
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
    val nombre = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
    intent.setClassName(app, nombre)
    val clase = Class.forName(nombre) as Class<AppCompatActivity>
    return Robolectric.buildActivity(clase, intent).setup().get()
}

/** Room works on its own threads and answers through the main looper: both are waited for. */
fun esperarHasta(condicion: () -> Boolean) {
    val limite = System.currentTimeMillis() + 10_000
    while (true) {
        // The clock moves on too, so that the frames that lay out new rows are drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condicion()) return
        check(System.currentTimeMillis() < limite) { "La condición no se cumplió a tiempo" }
        Thread.sleep(10)
    }
}

fun dao(): ArticuloDao = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).articuloDao()

fun articulosGuardados(): List<Articulo> = runBlocking { dao().obtenerTodos() }

fun guardar(vararg articulos: Articulo) = runBlocking { articulos.forEach { dao().insertar(it) } }

/** Closes the shared database, so that the next getDatabase opens the file anew. */
fun cerrarBaseDeDatos() {
    val campo = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (campo.get(null) as AppDatabase?)?.close()
    campo.set(null, null)
}
