package com.example.homeinvent

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

// Real image decoding, for the photos that the screen shows.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RegistroTest {

    private val actividad = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @After
    fun cerrar() = cerrarBaseDeDatos()

    private fun registrar(nombre: String, cantidad: String, ubicacion: String) {
        actividad.findViewById<EditText>(R.id.etNombreArticulo).setText(nombre)
        actividad.findViewById<EditText>(R.id.etCantidad).setText(cantidad)
        actividad.findViewById<EditText>(R.id.etUbicacion).setText(ubicacion)
        actividad.findViewById<Button>(R.id.btnRegistrar).performClick()
    }

    /** Registers an article and returns it as stored, once the form has been cleared. */
    private fun registrarYEsperar(): Articulo {
        registrar("Lámpara", "2", "Salón")
        esperarHasta { actividad.findViewById<EditText>(R.id.etNombreArticulo).text.isEmpty() }
        assertEquals("Artículo registrado con éxito", ShadowToast.getTextOfLatestToast())
        return articulosGuardados().maxBy { it.id }
    }

    /** Writes a small PNG where the camera or the gallery would have put the photo. */
    private fun escribirFoto(uri: Uri) = actividad.contentResolver.openOutputStream(uri)!!.use {
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }

    /** Opens the image dialog and picks "Abrir Galería" (0) or "Tomar Foto" (1). */
    private fun elegirImagen(opcion: Int) {
        actividad.findViewById<Button>(R.id.btnAnadirImagen).performClick()
        val dialogo = ShadowDialog.getLatestDialog() as AlertDialog
        dialogo.listView.performItemClick(null, opcion, opcion.toLong())
    }

    /** Picks that option with its permission granted and returns the intent launched for the picture. */
    private fun pedirImagen(opcion: Int, permiso: String): Intent {
        shadowOf(actividad.application).grantPermissions(permiso)
        elegirImagen(opcion)
        return shadowOf(actividad).nextStartedActivityForResult.intent
    }

    @Test
    fun registraElArticuloYVaciaElFormulario() {
        val articulo = registrarYEsperar()
        assertEquals(Articulo(articulo.id, "Lámpara", 2, "Salón", null), articulo)
        for (campo in listOf(R.id.etNombreArticulo, R.id.etCantidad, R.id.etUbicacion)) {
            assertEquals("", actividad.findViewById<EditText>(campo).text.toString())
        }
    }

    @Test
    fun unCampoEnBlancoNoGuardaNada() {
        registrar("Lámpara", "2", "  ")
        esperarHasta { true }
        assertEquals("Por favor, llena todos los campos", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<Articulo>(), articulosGuardados())
    }

    @Test
    fun laFotoDeLaGaleriaSeGuardaConElArticulo() {
        val pedida = pedirImagen(0, Manifest.permission.READ_MEDIA_IMAGES)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pedida.action)
        assertArrayEquals(arrayOf("image/*"), pedida.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))

        // A picture in the device's media store, as a gallery returns it.
        val foto = actividad.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())!!
        escribirFoto(foto)
        shadowOf(actividad).receiveResult(pedida, Activity.RESULT_OK, Intent().setData(foto))
        // The read grant is kept, so the saved address still loads after a restart.
        assertEquals(listOf(foto), actividad.contentResolver.persistedUriPermissions.map { it.uri })
        assertEquals(foto.toString(), registrarYEsperar().imagenUri)
    }

    @Test
    fun laCamaraEscribeEnUnArchivoDelProveedor() {
        val pedida = pedirImagen(1, Manifest.permission.CAMERA)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedida.action)
        val salida = pedida.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        assertEquals("com.example.homeinvent.provider", salida.authority)
        escribirFoto(salida)
        shadowOf(actividad).receiveResult(pedida, Activity.RESULT_OK, null)
        assertEquals(salida.toString(), registrarYEsperar().imagenUri)
        // The system may clear the cache at any time; the saved photo stays.
        actividad.cacheDir.deleteRecursively()
        actividad.contentResolver.openInputStream(salida)!!.close()

        // A cancelled shot leaves the next article without a photo.
        shadowOf(actividad).receiveResult(pedirImagen(1, Manifest.permission.CAMERA), Activity.RESULT_CANCELED, null)
        assertNull(registrarYEsperar().imagenUri)
    }

    @Test
    fun unPermisoDenegadoLoAvisa() {
        elegirImagen(1)
        val peticion = shadowOf(actividad).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, peticion.requestedPermissions.single())
        actividad.onRequestPermissionsResult(
            peticion.requestCode, peticion.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        assertEquals("Permiso de cámara denegado.", ShadowToast.getTextOfLatestToast())
    }
}
