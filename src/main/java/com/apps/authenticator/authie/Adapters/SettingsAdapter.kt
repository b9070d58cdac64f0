/*
 * Lists settings entries, each shown as a title and an icon. Taps are passed to the
 * OnItemClickListener given to the constructor, so the screen that owns the list decides what each
 * entry does. The items list is read as given and never changed here.
 */
package com.apps.authenticator.authie.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.apps.authenticator.authie.Models.SettingsModel
import com.apps.authenticator.authie.R

class SettingsAdapter(
    private val items: List<SettingsModel>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<SettingsAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.settings_item_list, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * Looks up both views once when the holder is created, so binding only sets values.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val image: ImageView = view.findViewById(R.id.image)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentItem = items[position]
        holder.title.text = currentItem.title
        holder.image.setImageResource(currentItem.image)
        // The listener is set again on every bind and captures the item for this position, so a
        // recycled row reports the entry it currently shows.
        holder.itemView.setOnClickListener {
            listener.onItemClick(currentItem)
        }
    }

    override fun getItemCount() = items.size

    /**
     * The screen that creates the adapter implements this to handle taps.
     */
    interface OnItemClickListener {
        fun onItemClick(item: SettingsModel)
    }
}
