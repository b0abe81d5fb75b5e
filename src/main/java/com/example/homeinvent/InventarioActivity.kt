/*
 * Shows a searchable list of inventory items and lets the user edit or delete any of them. Every
 * edit of the search field, and every return to the screen, runs a name query through the DAO and
 * pushes the results into the adapter. Tapping a row opens an options dialog that either starts
 * the edit screen with the item's id or asks for confirmation before deleting. After a delete, the
 * current search text is queried again so the list drops the removed item.
 */
package com.example.homeinvent

import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.google.android.material.textfield.TextInputEditText
import android.content.Intent
import kotlinx.coroutines.launch

class InventarioActivity : AppCompatActivity() {

    private lateinit var rvArticulos: RecyclerView
    private lateinit var etBuscar: TextInputEditText
    private lateinit var tvInstruccion: TextView
    private lateinit var articuloAdapter: ArticuloAdapter

    /**
     * Lazy, so the database is first obtained on the first search, which onResume triggers.
     */
    private val appDatabase by lazy { AppDatabase.getDatabase(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventario)

        rvArticulos = findViewById(R.id.rvArticulos)
        etBuscar = findViewById(R.id.etBuscar)
        tvInstruccion = findViewById(R.id.tvInstruccion)

        // Al pasar 'emptyList()' al adaptador, nos aseguramos de que al iniciar no haya ninguna fila.
        articuloAdapter = ArticuloAdapter(emptyList()) { articulo ->
            mostrarDialogoOpciones(articulo)
        }

        rvArticulos.adapter = articuloAdapter
        rvArticulos.layoutManager = LinearLayoutManager(this)

        // Only afterTextChanged acts, and it starts a new query on every single edit; the other
        // two callbacks are required by the interface but do nothing.
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                buscarEnBaseDeDatos(s.toString())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        etBuscar.addTextChangedListener(textWatcher)
    }

    /**
     * onResume also runs right after onCreate, so this call does the first load. It runs again on
     * return from the edit screen, so edited items show their new data.
     */
    override fun onResume() {
        super.onResume()
        // Mantenemos la búsqueda también al volver a la actividad.
        buscarEnBaseDeDatos(etBuscar.text.toString())
    }

    private fun buscarEnBaseDeDatos(query: String) {
        // Wraps the text in % wildcards, the SQL LIKE substring pattern; for example, "mesa"
        // becomes "%mesa%".
        val searchQuery = "%$query%"
        lifecycleScope.launch {
            val dao = appDatabase.articuloDao()
            val listaResultados = dao.buscarPorNombre(searchQuery)
            // lifecycleScope launches on the main thread, so this block runs there at once and can
            // touch views.
            runOnUiThread {
                // The instruction text is shown only while there is at least one result.
                if (listaResultados.isNotEmpty()) {
                    tvInstruccion.visibility = View.VISIBLE
                } else {
                    tvInstruccion.visibility = View.GONE
                }
                articuloAdapter.actualizarLista(listaResultados)
            }
        }
    }

    private fun mostrarDialogoOpciones(articulo: Articulo) {
        // The root is null because the dialog supplies the parent for the inflated view.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialogo_opciones_articulo, null)
        val alertDialogBuilder = AlertDialog.Builder(this).setView(dialogView)
        // The dialog is created before the listeners are set so each click handler can dismiss
        // this same instance.
        val alertDialog = alertDialogBuilder.create()

        val ivDialogoImagen = dialogView.findViewById<ImageView>(R.id.ivDialogoImagen)
        val tvDialogoTitulo = dialogView.findViewById<TextView>(R.id.tvDialogoTitulo)
        val tvDialogoActualizar = dialogView.findViewById<TextView>(R.id.tvDialogoActualizar)
        val tvDialogoEliminar = dialogView.findViewById<TextView>(R.id.tvDialogoEliminar)

        // --- Lógica para cargar la imagen en el diálogo ---
        tvDialogoTitulo.text = articulo.nombre
        // With no stored image URI, a stock camera icon is shown instead of asking Coil to load.
        if (articulo.imagenUri != null) {
            ivDialogoImagen.load(Uri.parse(articulo.imagenUri))
        } else {
            ivDialogoImagen.setImageResource(android.R.drawable.ic_menu_camera)
        }

        tvDialogoActualizar.setOnClickListener {
            alertDialog.dismiss()
            // The edit screen must read the id with the same "ARTICULO_ID" key.
            val intent = Intent(this, EditarArticuloActivity::class.java).apply {
                putExtra("ARTICULO_ID", articulo.id)
            }
            startActivity(intent)
        }

        tvDialogoEliminar.setOnClickListener {
            // The options dialog is closed first, so only the confirmation dialog stays on screen.
            alertDialog.dismiss()
            mostrarDialogoConfirmacionEliminar(articulo)
        }

        alertDialog.show()
    }

    private fun mostrarDialogoConfirmacionEliminar(articulo: Articulo) {
        AlertDialog.Builder(this)
            .setTitle("Eliminar Artículo")
            .setMessage("¿Estás seguro de que quieres eliminar '${articulo.nombre}'? Esta acción no se puede deshacer.")
            .setPositiveButton("Eliminar") { _, _ ->
                eliminarArticulo(articulo)
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }
    /**
     * The coroutine belongs to lifecycleScope, so it is cancelled if the activity is destroyed.
     * The list is refreshed with the current search text only after the delete call returns.
     */
    private fun eliminarArticulo(articulo: Articulo) {
        lifecycleScope.launch {
            val dao = appDatabase.articuloDao()
            dao.eliminar(articulo)
            // Actualiza la lista después de eliminar
            buscarEnBaseDeDatos(etBuscar.text.toString())
        }
    }
}
