/*
 * Shows a list of Articulo in a RecyclerView. Each row is inflated from item_articulo and filled
 * with name, quantity, location and either the stored image address loaded by Coil or a camera
 * icon. A tap hands that row's article to the callback given at construction. actualizarLista
 * swaps in a new list and redraws every row.
 */
package com.example.homeinvent

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.load

class ArticuloAdapter(
    private var articulos: List<Articulo>,
    private val onArticuloClick: (Articulo) -> Unit
) : RecyclerView.Adapter<ArticuloAdapter.ArticuloViewHolder>() {

    class ArticuloViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivImagen: ImageView = view.findViewById(R.id.ivItemImagen)
        val tvNombre: TextView = view.findViewById(R.id.tvItemNombre)
        val tvCantidad: TextView = view.findViewById(R.id.tvItemCantidad)
        val tvUbicacion: TextView = view.findViewById(R.id.tvItemUbicacion)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticuloViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_articulo, parent, false)
        return ArticuloViewHolder(view)
    }

    override fun onBindViewHolder(holder: ArticuloViewHolder, position: Int) {
        val articulo = articulos[position]
        holder.tvNombre.text = articulo.nombre
        holder.tvCantidad.text = "Cantidad: ${articulo.cantidad}"
        holder.tvUbicacion.text = "Ubicación: ${articulo.ubicacion}"
        // Como en el diálogo de opciones: sin imagen se muestra el icono de cámara.
        if (articulo.imagenUri != null) {
            holder.ivImagen.load(Uri.parse(articulo.imagenUri))
        } else {
            holder.ivImagen.setImageResource(android.R.drawable.ic_menu_camera)
        }
        // The listener captures the article bound here, so a recycled holder reports the article
        // it was last bound to.
        holder.itemView.setOnClickListener { onArticuloClick(articulo) }
    }

    override fun getItemCount(): Int = articulos.size

    fun actualizarLista(nuevaLista: List<Articulo>) {
        articulos = nuevaLista
        // Every row is redrawn, since no diff between the old and new lists is computed.
        notifyDataSetChanged()
    }
}
