/*
 * Checks on Robolectric that the manifest's launcher entry opens MainActivity with its
 * registration form showing.
 */
package com.example.homeinvent

import android.view.View
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun elLanzadorAbreElFormularioDeRegistro() {
        val actividad = iniciarLanzador()
        // iniciarLanzador resolves the activity from the manifest, so this fails if another
        // activity becomes the entry point.
        assertTrue(actividad is MainActivity)
        assertEquals("Cantidad", actividad.findViewById<EditText>(R.id.etCantidad).hint)
        assertEquals("Registrar", actividad.findViewById<Button>(R.id.btnRegistrar).text)
        assertEquals(View.VISIBLE, actividad.findViewById<View>(R.id.etNombreArticulo).visibility)
    }
}
