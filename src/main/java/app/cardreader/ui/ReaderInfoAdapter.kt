/*
 * Shows a reader's details as a RecyclerView list of three row kinds: title/value rows, a reader
 * summary with its connection state, and a reader being updated with progress. Each ItemType
 * subclass carries its view type constant. getItemViewType reports that constant,
 * onCreateViewHolder inflates the matching layout and holder from it, and onBindViewHolder casts
 * the item at that position to the type its holder expects. Both reader row kinds pass their
 * reader to the shared onReaderClick callback when the forget button is tapped.
 */
package app.cardreader.ui

import accessibility.setSpacedContentDescription
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import com.zalsavel.ui.components.listitem.OttoListItemComponent
import ui.ext.setVisible
import asn1.CardReaderState

class ReaderInfoAdapter(
        private val inflater: LayoutInflater,
        private val onReaderClick: (reader: CardReaderState) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced as a whole list, and assigning it does not notify the adapter, so the owner must
     * call a notify method afterwards. Every position index reads from this list.
     */
    var items = emptyList<ItemType>()

    override fun getItemCount(): Int = items.size

    /**
     * Each subclass fixes its viewType when it is built, so a row's layout follows from its class
     * alone. The Int titles and descriptions are string resource ids, resolved when the row is
     * bound.
     */
    sealed class ItemType(val viewType: Int) {
        class DetailText(val title: Int, val description: String) : ItemType(VIEW_DETAIL_TEXT)
        class InfoPresentation(val readerImage: Int,
                               val readerName: String,
                               val showForgetReaderButton: Boolean,
                               val reader: CardReaderState,
                               val connected: Boolean) : ItemType(VIEW_INFO_PRESENTATION)

        /**
         * A progress of -1 selects an indeterminate bar, and any other value becomes the bar's
         * progress. progressColor is a color resource id, and a null description hides the
         * description text.
         */
        class Updating(
                val progress: Int,
                val progressTitle: String?,
                val progressColor: Int,
                val readerImage: Int,
                val description: Int?,
                val readerName: String,
                val showForgetReaderButton: Boolean,
                val reader: CardReaderState) : ItemType(VIEW_UPDATING)
    }

    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // These casts hold only because onCreateViewHolder built each holder from the viewType of
        // the item at the same position.
        when (holder) {
            is DetailTextViewHolder -> holder.bind(items[position] as ItemType.DetailText)
            is UpdatingViewHolder -> holder.bind(items[position] as ItemType.Updating, onReaderClick)
            is InfoPresentationViewHolder -> holder.bind(items[position] as ItemType.InfoPresentation, onReaderClick)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_DETAIL_TEXT -> DetailTextViewHolder(inflater.inflate(LayoutIds.itemDetailText, parent, false))
            VIEW_INFO_PRESENTATION -> InfoPresentationViewHolder(inflater.inflate(LayoutIds.itemInfoPresentation, parent, false))
            VIEW_UPDATING -> UpdatingViewHolder(inflater.inflate(LayoutIds.itemUpdating, parent, false))
            else -> throw AssertionError()
        }
    }

    class InfoPresentationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView = view.findViewById(IdResources.readerImage)
        private val title: TextView = view.findViewById(IdResources.readerName)
        private val subtitle: TextView = view.findViewById(IdResources.connectedText)
        private val trailingIcon: ImageView = view.findViewById(IdResources.connectedIcon)
        private val button: Button = view.findViewById(IdResources.forgetReaderButton)


        /**
         * Holders are recycled, so each bind sets every view again. The button is hidden first and
         * shown again with a new listener only when the item asks for it. The connected subtitle
         * and the icon are both shown only when connected is true.
         */
        fun bind(item: ItemType.InfoPresentation, onReaderClick: (reader: CardReaderState) -> Unit) {
            button.setVisible(false)

            icon.setImageResource(item.readerImage)
            title.text = item.readerName
            subtitle.visibility = if (item.connected) View.VISIBLE else View.GONE
            trailingIcon.visibility = if (item.connected.not()) View.GONE else View.VISIBLE

            if (item.showForgetReaderButton) {
                button.setVisible(true)
                button.setOnClickListener { onReaderClick(item.reader) }
            } else {
                button.visibility = View.GONE
            }
        }

    }

    class UpdatingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView = view.findViewById(IdResources.updatingReaderImage)
        private val title: TextView = view.findViewById(IdResources.readerName)
        private val subtitle: TextView = view.findViewById(IdResources.progressTitle)
        private val progressBar: ProgressBar = view.findViewById(IdResources.progressBar)
        private val progressText: TextView = view.findViewById(IdResources.progressDescription)
        private val button: Button = view.findViewById(IdResources.forgetReaderButton)


        /**
         * progressTitle is assigned as it is, so a null title leaves the subtitle empty. The
         * forget button follows the same hide-then-show pattern as the info row.
         */
        fun bind(item: ItemType.Updating, onReaderClick: (reader: CardReaderState) -> Unit) {
            button.setVisible(false)

            icon.setImageResource(item.readerImage)
            title.text = item.readerName
            subtitle.text = item.progressTitle

            setProgressColor(progressBar, item.progressColor)

            if (item.showForgetReaderButton) {
                button.setVisible(true)
                button.setOnClickListener { onReaderClick(item.reader) }
            } else {
                button.visibility = View.GONE
            }

            // For example, progress 40 makes the bar determinate at 40, while progress -1 switches
            // it to indeterminate. The indeterminate flag is written only when it is not already
            // set.
            if (item.progress != -1) {
                progressBar.isIndeterminate = false
                progressBar.progress = item.progress
            } else if (!progressBar.isIndeterminate) {
                progressBar.isIndeterminate = true
            }

            if (item.description != null) {
                progressText.setText(item.description)
                progressText.visibility = View.VISIBLE
            }  else {
                progressText.visibility = View.GONE
            }
        }

        /**
         * The progress and indeterminate drawables are both tinted so the color shows in either
         * mode of the bar. The tag is written only after tinting, so the next bind with the same
         * resource skips this work.
         */
        private fun setProgressColor(progressBar: ProgressBar, progressColor: Int) {
            // The applied color resource is kept as a tag so the tint is only set when it changes
            if (progressBar.getTag(IdResources.progressColorTag) == progressColor) return

            val context = progressBar.context
            val color = ContextCompat.getColor(context, progressColor)
            val progressDrawable: Drawable = DrawableCompat.wrap(progressBar.progressDrawable)
            val indeterminateDrawable: Drawable = DrawableCompat.wrap(progressBar.indeterminateDrawable)
            DrawableCompat.setTint(progressDrawable, color)
            DrawableCompat.setTint(indeterminateDrawable, color)

            progressBar.setTag(IdResources.progressColorTag, progressColor)
        }

    }

    class DetailTextViewHolder(private val itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val listItem: OttoListItemComponent = itemView.findViewById(IdResources.detailListItem)

        /**
         * title is resolved through the view's context. description is plain text, and it is also
         * set as the trailing container's content description.
         */
        fun bind(item: ItemType.DetailText) {
            listItem.setPrimaryText(itemView.context.getString(item.title))
            listItem.setTrailingPrimaryText(item.description)

            listItem.trailingPrimaryContainer.setSpacedContentDescription(item.description)
        }
    }

    companion object {
        private const val VIEW_DETAIL_TEXT = 0
        private const val VIEW_INFO_PRESENTATION = 1
        private const val VIEW_UPDATING = 2
    }

}
