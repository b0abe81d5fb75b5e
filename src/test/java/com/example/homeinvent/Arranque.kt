package com.example.homeinvent

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start on Robolectric, Android's host here (see README): opens the launcher activity,
 * prints its class and the texts on its screen and saves its window as target/arranque.png.
 * Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Arranque {

    @Test
    fun iniciar() {
        val actividad = iniciarLanzador()
        esperarHasta { true }
        val pantalla = actividad.window.decorView
        println(actividad.javaClass.name)
        textos(pantalla).forEach { println("  $it") }

        val imagen = Bitmap.createBitmap(pantalla.width, pantalla.height, Bitmap.Config.ARGB_8888)
        pantalla.draw(Canvas(imagen))
        val archivo = File("target/arranque.png")
        archivo.outputStream().use { imagen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Captura: ${archivo.absolutePath}")
    }

    private fun textos(vista: View): List<String> = when {
        vista is TextView -> listOfNotNull((vista.text.ifEmpty { vista.hint })?.toString())
        vista is ViewGroup -> (0 until vista.childCount).flatMap { textos(vista.getChildAt(it)) }
        else -> emptyList()
    }
}
