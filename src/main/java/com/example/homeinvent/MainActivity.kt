/*
 * Registers an inventory item from a form (name, quantity, location, optional image) and hands it
 * to the database's item DAO. The image comes from a choice dialog that first checks the needed
 * permission, then opens either the document picker or the camera. The camera writes into a
 * FileProvider file whose address is kept in uriTemporalParaCamara and survives activity
 * recreation. Successful picks set imagenUri and the preview. Registering checks the fields,
 * builds an Articulo with the image address as a string, inserts it in a coroutine, and then
 * resets the form.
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
import kotlinx.coroutines.launch
import java.io.File

class MainActivity : AppCompatActivity() {

    private lateinit var etNombreArticulo: EditText
    private lateinit var etCantidad: EditText
    private lateinit var etUbicacion: EditText
    private lateinit var btnRegistrar: Button
    private lateinit var btnVerInventario: Button
    private lateinit var ivImagenArticulo: ImageView
    private lateinit var btnAnadirImagen: Button
    /**
     * Image chosen for the next item to save. Null means the item is stored with no image. It is
     * reset to null after each successful insert.
     */
    private var imagenUri: Uri? = null
    private val appDatabase by lazy { AppDatabase.getDatabase(this) }
    /**
     * Address handed to the camera. It is copied into imagenUri only when the capture reports
     * success.
     */
    private var uriTemporalParaCamara: Uri? = null

    /**
     * The launchers are created as property initializers so they are registered before the
     * activity starts, which registerForActivityResult requires.
     */
    private val galleryLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let {
            // A persisted grant keeps the saved address readable after the app restarts.
            contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            imagenUri = it
            ivImagenArticulo.setImageURI(it)
        }
    }

    private val cameraLauncher: ActivityResultLauncher<Uri> = registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        if (success) {
            // On cancel or failure nothing changes, so any image picked earlier stays selected.
            imagenUri = uriTemporalParaCamara
            ivImagenArticulo.setImageURI(imagenUri)
        }
    }

    //permisos
    private val requestCameraPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            abrirCamara()
        } else {
            Toast.makeText(this, "Permiso de cámara denegado.", Toast.LENGTH_SHORT).show()
        }
    }
    private val requestGalleryPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            abrirGaleria()
        } else {
            Toast.makeText(this, "Permiso de galería denegado.", Toast.LENGTH_SHORT).show()
        }
    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // This is null on first launch. After recreation it restores the camera target, so a
        // result delivered to the new instance still has an address.
        uriTemporalParaCamara = savedInstanceState?.getParcelable("uriTemporalParaCamara")

        etNombreArticulo = findViewById(R.id.etNombreArticulo)
        etCantidad = findViewById(R.id.etCantidad)
        etUbicacion = findViewById(R.id.etUbicacion)
        ivImagenArticulo = findViewById(R.id.ivImagenArticulo)
        btnAnadirImagen = findViewById(R.id.btnAnadirImagen)
        btnRegistrar = findViewById(R.id.btnRegistrar)
        btnVerInventario = findViewById(R.id.btnVerInventario)
        btnAnadirImagen.setOnClickListener {
            mostrarDialogoSeleccion()
        }


        btnRegistrar.setOnClickListener {
            registrarArticulo()
        }

        btnVerInventario.setOnClickListener {
            // Abrir la pantalla del inventario
            val intent = Intent(this, InventarioActivity::class.java)
            startActivity(intent)
        }
    }

    // The activity may be recreated while the camera app runs; onCreate restores the address.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("uriTemporalParaCamara", uriTemporalParaCamara)
    }

    private fun mostrarDialogoSeleccion() {
        // The index of each option is the value of which below: 0 opens the gallery, 1 opens the
        // camera. Reordering this array means changing the when as well.
        val opciones = arrayOf<CharSequence>("Abrir Galería", "Tomar Foto")
        AlertDialog.Builder(this)
            .setTitle("Seleccionar Imagen")
            .setItems(opciones) { _, which ->
                when (which) {
                    0 -> chequearPermisoGaleria()
                    1 -> chequearPermisoCamara()
                }
            }
            .show()
    }

    private fun chequearPermisoGaleria() {
        // From API 33 the granular READ_MEDIA_IMAGES permission replaces READ_EXTERNAL_STORAGE.
        val permiso = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }

        // When the permission is already granted the picker opens directly. Otherwise the
        // permission launcher's callback opens it once the user grants access.
        if (ContextCompat.checkSelfPermission(this, permiso) == PackageManager.PERMISSION_GRANTED) {
            abrirGaleria()
        } else {
            requestGalleryPermissionLauncher.launch(permiso)
        }
    }

    private fun abrirGaleria() {
        // The MIME filter limits the picker to images. The chosen document's URI arrives in
        // galleryLauncher's callback.
        galleryLauncher.launch(arrayOf("image/*"))
    }


    private fun chequearPermisoCamara() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            abrirCamara()
        } else {
            requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    private fun abrirCamara() {
        // The camera app writes into this empty file in filesDir through the content URI; the
        // system may clear cacheDir, and with it the saved photo.
        val archivoTemporal = File.createTempFile("IMG_", ".jpg", filesDir)
        // The authority is the package name plus ".provider". FileProvider throws
        // IllegalArgumentException if no provider matches it or if filesDir is not among its
        // exposed paths.
        val uri = FileProvider.getUriForFile(
            this,
            applicationContext.packageName + ".provider",
            archivoTemporal
        )
        // The address is stored before launching so that both the camera callback and
        // onSaveInstanceState can read it.
        uriTemporalParaCamara = uri
        cameraLauncher.launch(uri)
    }

    private fun registrarArticulo() {
        val nombre = etNombreArticulo.text.toString()
        val cantidadStr = etCantidad.text.toString()
        val ubicacion = etUbicacion.text.toString()

        // toIntOrNull rejects empty text, "abc" and values beyond Int range such as "99999999999".
        // Whitespace-only name or location fails isBlank.
        if (nombre.isBlank() || cantidadStr.toIntOrNull() == null || ubicacion.isBlank()) {
            Toast.makeText(this, "Por favor, llena todos los campos", Toast.LENGTH_SHORT).show()
            return
        }

        val articulo = Articulo(
            nombre = nombre,
            cantidad = cantidadStr.toInt(),
            ubicacion = ubicacion,
            imagenUri = imagenUri?.toString()
        )

        // lifecycleScope cancels the insert if the activity is destroyed, and the form is then
        // left untouched.
        lifecycleScope.launch {
            appDatabase.articuloDao().insertar(articulo)
            // lifecycleScope runs on the main dispatcher, so this block executes immediately on
            // the UI thread once insertar returns.
            runOnUiThread {
                Toast.makeText(this@MainActivity, "Artículo registrado con éxito", Toast.LENGTH_SHORT).show()
                etNombreArticulo.text.clear()
                etCantidad.text.clear()
                etUbicacion.text.clear()
                ivImagenArticulo.setImageResource(android.R.drawable.ic_menu_camera)
                // Clearing the image keeps the next item from inheriting this one's picture.
                imagenUri = null
            }
        }
    }
}
