/*
 * Drives InventarioActivity on Robolectric over three stored articles: before each test they are
 * inserted, the activity is opened and the test waits until all three rows are laid out. Helpers
 * read the rows by the name each shows, tap one to get its options dialog, and confirm or cancel
 * its deletion. Tests cover listing and searching by part of the name, the update option opening
 * the edit screen with the article's id, and cancel versus confirm on delete.
 */
package com.example.homeinvent

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

// A phone-sized screen, so that every row is laid out and can be tapped.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class InventarioTest {

    /**
     * Set in abrirConTresArticulos before each test.
     */
    private lateinit var actividad: InventarioActivity

    @Before
    fun abrirConTresArticulos() {
        guardar(
            Articulo(nombre = "Silla", cantidad = 4, ubicacion = "Comedor", imagenUri = null),
            Articulo(nombre = "Sillón", cantidad = 1, ubicacion = "Salón", imagenUri = null),
            Articulo(nombre = "Mesa", cantidad = 1, ubicacion = "Comedor", imagenUri = null)
        )
        actividad = Robolectric.buildActivity(InventarioActivity::class.java).setup().get()
        // The list fills asynchronously, so rows appear only after Room answers and a frame lays
        // them out.
        esperarHasta { nombresEnPantalla().size == 3 }
    }

    @After
    fun cerrar() = cerrarBaseDeDatos()

    /** The rows on screen, paired with the name each shows. */
    private fun filas(): List<Pair<String, View>> {
        val lista = actividad.findViewById<RecyclerView>(R.id.rvArticulos)
        // childCount counts only laid-out rows, so this relies on the phone-sized screen fitting
        // all three.
        return (0 until lista.childCount).map { lista.getChildAt(it) }
            .map { it.findViewById<TextView>(R.id.tvItemNombre).text.toString() to it }
    }

    /**
     * Sorted so checks don't depend on the adapter's order; Silla comes before Sillón because 'a'
     * has a lower code than 'ó'.
     */
    private fun nombresEnPantalla(): List<String> = filas().map { it.first }.sorted()

    private fun instruccion(): Int = actividad.findViewById<View>(R.id.tvInstruccion).visibility

    /** Taps the row of that article and returns the options dialog that opens. */
    private fun tocar(nombre: String): AlertDialog {
        filas().single { it.first == nombre }.second.performClick()
        // The options dialog is the most recent one Robolectric recorded.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun eliminar(nombre: String, boton: Int) {
        // The delete entry opens a second, confirmation dialog, whose button is pressed next.
        tocar(nombre).findViewById<View>(R.id.tvDialogoEliminar)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(boton).performClick()
    }

    @Test
    fun listaTodoYBuscaPorParteDelNombre() {
        assertEquals(listOf("Mesa", "Silla", "Sillón"), nombresEnPantalla())
        assertEquals(View.VISIBLE, instruccion())

        val buscar = actividad.findViewById<TextInputEditText>(R.id.etBuscar)
        // Upper-case SILL matches both chairs and not Mesa.
        buscar.setText("SILL")
        esperarHasta { nombresEnPantalla() == listOf("Silla", "Sillón") }

        // No article matches, so the list empties and the instruction text is hidden.
        buscar.setText("lámpara")
        esperarHasta { nombresEnPantalla().isEmpty() }
        assertEquals(View.GONE, instruccion())
    }

    @Test
    fun actualizarAbreLaEdicionDelArticulo() {
        val dialogo = tocar("Mesa")
        assertEquals("Mesa", dialogo.findViewById<TextView>(R.id.tvDialogoTitulo)!!.text)
        dialogo.findViewById<View>(R.id.tvDialogoActualizar)!!.performClick()

        // Robolectric records the started intent instead of launching it, so its target class and
        // extra can be inspected.
        val abierta = shadowOf(actividad).nextStartedActivity
        assertEquals(EditarArticuloActivity::class.java.name, abierta.component!!.className)
        val mesa = articulosGuardados().single { it.nombre == "Mesa" }
        // -1 as the default makes a missing extra fail, since stored ids are positive.
        assertEquals(mesa.id, abierta.getIntExtra("ARTICULO_ID", -1))
    }

    @Test
    fun cancelarDejaElArticuloYEliminarLoQuita() {
        // Silla is cancelled and must stay; only Mesa's confirmed delete removes a row.
        eliminar("Silla", DialogInterface.BUTTON_NEGATIVE)
        eliminar("Mesa", DialogInterface.BUTTON_POSITIVE)
        esperarHasta { nombresEnPantalla() == listOf("Silla", "Sillón") }
        // Checks the database too, not only the screen.
        assertEquals(listOf("Silla", "Sillón"), articulosGuardados().map { it.nombre })
    }
}
