/*
 * RecyclerView adapter that inflates one item layout per entry of itemList and binds that entry's
 * text resource and illustration by position. getItemCount gives 0 while itemList is null, so
 * binding is only reached once a list has been set.
 */
package ui.activation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.illustration.IllustrationTheme
import com.zalsavel.ui.components.illustration.OttoIllustration
import res.IdResources
import res.LayoutResources

internal class ItemAdapter: RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {

    /**
     * Has no setter logic, so after replacing the list the caller must notify the adapter before
     * the RecyclerView shows the change.
     */
    var itemList: ItemList? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutResources.activationItem, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The item's text is a string resource id, resolved against the item view's context.
        val text = holder.itemView.context.getString(itemList!!.items[position].text)
        holder.illustration.setIllustration(itemList!!.items[position].image, IllustrationTheme.DEFAULT)
        holder.title.text = text
    }

    override fun getItemCount(): Int = itemList?.items?.size ?: 0

    class ItemViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val title: TextView = itemView.findViewById(IdResources.itemText)
        val illustration: OttoIllustration = itemView.findViewById(IdResources.itemIllustration)
    }
}
