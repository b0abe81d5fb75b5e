/*
 * Edits one stored inventory item. onCreate reads the item id from the intent, loads the record
 * from the app database in a coroutine and fills the fields; saving copies that record with the
 * edited values and writes it back before closing. Changing the picture goes through a dialog that
 * leads to the gallery or the camera, each behind a permission check, and a successful result sets
 * nuevaImagenUri, which the save stores as a string. The camera path needs uriTemporalParaCamara
 * set before launch and carried across recreation by the saved state.
 */
package com.example.homeinvent

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.request.ImageRequest
import kotlinx.coroutines.launch
import java.io.File

class EditarArticuloActivity : AppCompatActivity() {

    private lateinit var etNombre: EditText
    private lateinit var etCantidad: EditText
    private lateinit var etUbicacion: EditText
    private lateinit var ivImagen: ImageView
    private lateinit var btnCambiarImagen: Button
    private lateinit var btnGuardarCambios: Button

    /**
     * getIntExtra returns this -1 default when the extra is absent, so -1 means no item to edit.
     */
    private var articuloId: Int = -1
    /**
     * Stays null until the load coroutine finishes, or for good if no record matches the id;
     * guardarCambios copies from it, so a save in that state writes nothing and leaves the screen
     * open.
     */
    private var articuloActual: Articulo? = null
    /**
     * Set only by a successful gallery or camera result; null at save time means the stored image
     * is kept.
     */
    private var nuevaImagenUri: Uri? = null
    /**
     * Holds the target of the latest camera launch; it becomes the item's image only if the camera
     * reports success.
     */
    private var uriTemporalParaCamara: Uri? = null

    private val appDatabase by lazy { AppDatabase.getDatabase(this) }

    // --- Resultados para imágenes ---
    private val galleryLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            uri?.let {
                // A persisted grant keeps the saved address readable after the app restarts.
                contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                nuevaImagenUri = it
                ivImagen.setImageURI(it)
            }
        }

    /**
     * TakePicture writes into the address given at launch and returns only a success flag, which
     * is why the address is read back from uriTemporalParaCamara; a cancelled capture leaves any
     * earlier choice untouched.
     */
    private val cameraLauncher: ActivityResultLauncher<Uri> =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            if (success) {
                nuevaImagenUri = uriTemporalParaCamara
                ivImagen.setImageURI(nuevaImagenUri)
            }
        }

    // --- Permisos ---
    private val requestCameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) abrirCamara() else Toast.makeText(this, "Permiso de cámara denegado.", Toast.LENGTH_SHORT).show()
        }

    /**
     * Reached only when the read permission is missing; on grant it goes straight on to the
     * picker.
     */
    private val requestGalleryPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) abrirGaleria() else Toast.makeText(this, "Permiso de galería denegado.", Toast.LENGTH_SHORT).show()
        }

    // --- Ciclo de vida ---
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editar_articulo)
        // Null on a first start; after recreation it restores the camera target so a pending photo
        // result still points at its file.
        uriTemporalParaCamara = savedInstanceState?.getParcelable("uriTemporalParaCamara")

        etNombre = findViewById(R.id.etNombreArticuloEditar)
        etCantidad = findViewById(R.id.etCantidadEditar)
        etUbicacion = findViewById(R.id.etUbicacionEditar)
        ivImagen = findViewById(R.id.ivImagenArticuloEditar)
        btnCambiarImagen = findViewById(R.id.btnCambiarImagen)
        btnGuardarCambios = findViewById(R.id.btnGuardarCambios)

        articuloId = intent.getIntExtra("ARTICULO_ID", -1)
        // Returning here also skips the button listeners, since the activity is closing.
        if (articuloId == -1) {
            Toast.makeText(this, "Error: No se encontró el artículo", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        cargarDatosDelArticulo()

        btnCambiarImagen.setOnClickListener { mostrarDialogoSeleccion() }
        btnGuardarCambios.setOnClickListener { guardarCambios() }
    }

    // The activity may be recreated while the camera app runs; onCreate restores the address.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("uriTemporalParaCamara", uriTemporalParaCamara)
    }

    /**
     * Fills the form from the stored record; if no record matches the id, the fields stay empty.
     */
    private fun cargarDatosDelArticulo() {
        lifecycleScope.launch {
            articuloActual = appDatabase.articuloDao().obtenerPorId(articuloId)
            articuloActual?.let { articulo ->
                runOnUiThread {
                    etNombre.setText(articulo.nombre)
                    etCantidad.setText(articulo.cantidad.toString())
                    etUbicacion.setText(articulo.ubicacion)

                    // A stored address is loaded by Coil; without one, a built-in camera icon
                    // shows as the placeholder.
                    if (articulo.imagenUri != null) {
                        val uri = Uri.parse(articulo.imagenUri)
                        // Carga la imagen con Coil en el ImageView
                        val request = ImageRequest.Builder(ivImagen.context)
                            .data(uri)
                            .target(ivImagen)
                            .build()
                        Coil.imageLoader(ivImagen.context).enqueue(request)
                    } else {
                        ivImagen.setImageResource(android.R.drawable.ic_menu_camera)
                    }
                }
            }
        }
    }

    private fun guardarCambios() {
        val nombreNuevo = etNombre.text.toString()
        // toIntOrNull turns "", "3.5" or "abc" into null, which the check below rejects, while
        // "-2" passes as -2.
        val cantidadNueva = etCantidad.text.toString().toIntOrNull()
        val ubicacionNueva = etUbicacion.text.toString()

        if (nombreNuevo.isBlank() || cantidadNueva == null || ubicacionNueva.isBlank()) {
            Toast.makeText(this, "Todos los campos son obligatorios", Toast.LENGTH_SHORT).show()
            return
        }

        // copy keeps the id and any fields not named here. For example, with no new picture
        // picked, nuevaImagenUri is null and the stored image string is carried over unchanged.
        val articuloActualizado = articuloActual?.copy(
            nombre = nombreNuevo,
            cantidad = cantidadNueva,
            ubicacion = ubicacionNueva,
            imagenUri = nuevaImagenUri?.toString() ?: articuloActual?.imagenUri
        )

        articuloActualizado?.let { articulo ->
            lifecycleScope.launch {
                // The toast and finish run only after this update call returns, so the screen
                // closes after the write.
                appDatabase.articuloDao().actualizar(articulo)
                runOnUiThread {
                    Toast.makeText(this@EditarArticuloActivity, "Artículo actualizado con éxito", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
    }

    // --- Imagen ---
    private fun mostrarDialogoSeleccion() {
        val opciones = arrayOf("Abrir Galería", "Tomar Foto")
        AlertDialog.Builder(this)
            .setTitle("Cambiar Imagen")
            .setItems(opciones) { _, which ->
                when (which) {
                    0 -> chequearPermisoGaleria()
                    1 -> chequearPermisoCamara()
                }
            }
            .show()
    }

    private fun chequearPermisoGaleria() {
        // Android 13 (API 33) and later use the media-specific permission; older versions need the
        // broader storage read permission.
        val permiso = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            Manifest.permission.READ_MEDIA_IMAGES
        else
            Manifest.permission.READ_EXTERNAL_STORAGE

        if (ContextCompat.checkSelfPermission(this, permiso) == PackageManager.PERMISSION_GRANTED) {
            abrirGaleria()
        } else {
            requestGalleryPermissionLauncher.launch(permiso)
        }
    }

    private fun abrirGaleria() {
        galleryLauncher.launch(arrayOf("image/*"))
    }

    private fun chequearPermisoCamara() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            abrirCamara()
        } else {
            requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    private fun abrirCamara() {
        // The empty file is created in filesDir before launch so the camera has a target to write
        // into; the system may clear cacheDir, and with it the saved photo.
        val archivoTemporal = File.createTempFile("IMG_EDIT_", ".jpg", filesDir)
        // A content address goes to the camera instead of a raw file path, so the camera app can
        // write through the provider registered under this package-based authority.
        val uriLocal = FileProvider.getUriForFile(this, "${applicationContext.packageName}.provider", archivoTemporal)
        uriTemporalParaCamara = uriLocal
        cameraLauncher.launch(uriLocal)
    }
}
