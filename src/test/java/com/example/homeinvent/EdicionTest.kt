/*
 * Drives EditarArticuloActivity on Robolectric. Most tests store an article through the DAO, open
 * the screen with its id in the ARTICULO_ID extra and wait until the form is filled, then press
 * buttons and check the toast, whether the activity finishes and the rows left in the database.
 * The shared database is closed after every test. Cases cover saving edited text, picking a
 * gallery photo, refusing an out-of-range quantity and a missing id.
 */
package com.example.homeinvent

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.provider.MediaStore
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EdicionTest {

    @After
    fun cerrar() = cerrarBaseDeDatos()

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private fun abrir(intent: Intent): EditarArticuloActivity =
        Robolectric.buildActivity(EditarArticuloActivity::class.java, intent).setup().get()

    private fun EditarArticuloActivity.campo(id: Int): EditText = findViewById(id)

    /** Opens the edit screen the way the inventory does, for a stored article. */
    private fun abrirGuardado(): Pair<EditarArticuloActivity, Articulo> {
        guardar(Articulo(nombre = "Silla", cantidad = 4, ubicacion = "Comedor", imagenUri = null))
        // single() also checks that the insert left exactly one row.
        val articulo = articulosGuardados().single()
        val actividad = abrir(
            Intent(RuntimeEnvironment.getApplication(), EditarArticuloActivity::class.java)
                .putExtra("ARTICULO_ID", articulo.id)
        )
        // The form is filled after an asynchronous load, so the test waits for the name field to
        // gain text before reading any field.
        esperarHasta { actividad.campo(R.id.etNombreArticuloEditar).text.isNotEmpty() }
        return actividad to articulo
    }

    @Test
    fun guardaLosCambiosYCierra() {
        val (actividad, articulo) = abrirGuardado()
        assertEquals("Silla", actividad.campo(R.id.etNombreArticuloEditar).text.toString())
        assertEquals("4", actividad.campo(R.id.etCantidadEditar).text.toString())
        assertEquals("Comedor", actividad.campo(R.id.etUbicacionEditar).text.toString())

        actividad.campo(R.id.etNombreArticuloEditar).setText("Sillón")
        actividad.campo(R.id.etCantidadEditar).setText("2")
        actividad.findViewById<Button>(R.id.btnGuardarCambios).performClick()
        esperarHasta { actividad.isFinishing }
        assertEquals("Artículo actualizado con éxito", ShadowToast.getTextOfLatestToast())
        // copy keeps the id and location, so the row must be the same one with only name and
        // quantity changed.
        assertEquals(listOf(articulo.copy(nombre = "Sillón", cantidad = 2)), articulosGuardados())
    }

    @Test
    fun laFotoDeLaGaleriaSeGuardaYSigueLegible() {
        val (actividad, articulo) = abrirGuardado()
        // Granted before the tap, so the gallery option launches the picker instead of asking for
        // the permission.
        shadowOf(actividad.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        actividad.findViewById<Button>(R.id.btnCambiarImagen).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // Creates a media-store entry whose address the picker result carries back.
        val foto = actividad.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())!!
        val pedida = shadowOf(actividad).nextStartedActivityForResult.intent
        // The intent the screen launched is answered with RESULT_OK and the photo's address as its
        // data.
        shadowOf(actividad).receiveResult(pedida, Activity.RESULT_OK, Intent().setData(foto))
        // The read grant is kept, so the saved address still loads after a restart.
        assertEquals(listOf(foto), actividad.contentResolver.persistedUriPermissions.map { it.uri })

        actividad.findViewById<Button>(R.id.btnGuardarCambios).performClick()
        esperarHasta { actividad.isFinishing }
        // The saved row holds the photo's address as text, with every other field unchanged.
        assertEquals(listOf(articulo.copy(imagenUri = foto.toString())), articulosGuardados())
    }

    @Test
    fun unaCantidadFueraDeRangoNoSeGuarda() {
        val (actividad, articulo) = abrirGuardado()
        // Eleven digits exceed Int's largest value, 2147483647, so the quantity can't be read as
        // an Int.
        actividad.campo(R.id.etCantidadEditar).setText("99999999999")
        actividad.findViewById<Button>(R.id.btnGuardarCambios).performClick()
        esperarHasta { true }
        // An out-of-range quantity gets the same toast as an empty field.
        assertEquals("Todos los campos son obligatorios", ShadowToast.getTextOfLatestToast())
        assertFalse(actividad.isFinishing)
        // The stored row is left exactly as it was.
        assertEquals(listOf(articulo), articulosGuardados())
    }

    @Test
    fun sinArticuloIdAvisaYCierra() {
        // Without the ARTICULO_ID extra the screen warns and finishes during setup, so no waiting
        // is needed.
        val actividad = abrir(Intent(RuntimeEnvironment.getApplication(), EditarArticuloActivity::class.java))
        assertEquals("Error: No se encontró el artículo", ShadowToast.getTextOfLatestToast())
        assertTrue(actividad.isFinishing)
    }
}
