/*
 * Feeds a RecyclerView with one static header row followed by one row per reader. Reader rows are
 * filled from immutable ReaderInfo values, and a click reports that reader's tag to the callback
 * given at construction. The list is a plain property, so the caller must notify the adapter after
 * replacing it. Every optional icon is either shown or set to GONE on each bind, so a recycled row
 * never keeps another reader's icons.
 */
package app.cardreader.ui

import accessibility.setSpacedContentDescription
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds

internal class ReaderAdapter(
    private val inflater: LayoutInflater,
    private val onReaderClick: (tag: String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigning this does not refresh the list; the caller has to call one of the notify methods
     * afterwards.
     */
    var readers: List<ReaderInfo> = emptyList()

    // Position 0 is the header, the readers follow it
    override fun getItemCount(): Int = readers.size + 1
    /**
     * Type 0 is the header and 1 is a reader; onCreateViewHolder depends on exactly these two
     * values.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

    /**
     * Reader rows are offset by the header. With 3 readers there are 4 items, and position 2 binds
     * readers[1].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {}
            is ReaderViewHolder -> holder.bind(readers[position - 1], onReaderClick)
        }
    }

    /**
     * Any view type other than 0 or 1 cannot come from getItemViewType, so it fails with an
     * AssertionError.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> HeaderViewHolder(
                inflater.inflate(LayoutIds.list_item_readers_header, parent, false)
            )
            1 -> ReaderViewHolder(
                inflater.inflate(LayoutIds.list_item_reader, parent, false)
            )
            else -> throw AssertionError()
        }
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class ReaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val readerImage: ImageView = view.findViewById(IdResources.reader_image)
        private val readerName: TextView = view.findViewById(IdResources.reader_name)
        private val stateText: TextView = view.findViewById(IdResources.reader_state)
        private val connectionIcon: ImageView = view.findViewById(IdResources.reader_connection_icon)
        private val batteryIcon: ImageView = view.findViewById(IdResources.reader_battery_icon)
        private val updateIcon: ImageView = view.findViewById(IdResources.reader_update_icon)

        fun bind(readerInfo: ReaderInfo, onClick: (String) -> Unit) {
            // The click reports the tag held by this bind, so a recycled row always reports the
            // reader it currently shows.
            itemView.setOnClickListener { onClick(readerInfo.tag) }
            readerImage.setImageResource(readerInfo.readerImage)
            readerImage.contentDescription = readerImage.context.getString(readerInfo.readerModelName)
            // substringAfter keeps only the text after the first occurrence of the fixed prefix,
            // and returns the whole name unchanged when the prefix is absent.
            val readerNameText = readerInfo.readerName.substringAfter("Acme ")
            readerName.text = readerNameText
            readerName.setSpacedContentDescription(readerNameText)

            stateText.setText(readerInfo.connectionStateDescription)
            stateText.setTextColor(readerInfo.connectionStateTextColor)

            // Set whether or not an icon is shown; a null description clears the previous one.
            connectionIcon.contentDescription = readerInfo.batteryStateContentDescription

            readerInfo.batteryLevelImage?.let {
                connectionIcon.setImageResource(it)
                connectionIcon.visibility = View.VISIBLE
            } ?: run { connectionIcon.visibility = View.GONE }

            readerInfo.connectionTypeImage?.let {
                batteryIcon.setImageResource(it)
                batteryIcon.visibility = View.VISIBLE
            } ?: run { batteryIcon.visibility = View.GONE }
            // The animated drawable is started only if it is not already running, so rebinding the
            // same drawable does not restart its animation.
            readerInfo.updateStateImage?.let {
                updateIcon.setImageDrawable(it)
                updateIcon.visibility = View.VISIBLE
                if (!it.isRunning) it.start()
            } ?: run { updateIcon.visibility = View.GONE }
        }
    }

    /**
     * One row's display data, with resource ids already resolved; a null image hides that icon.
     */
    data class ReaderInfo(
        val tag: String,
        val readerName: String,
        @DrawableRes
        val readerImage: Int,
        @StringRes
        val readerModelName: Int,
        @ColorInt
        val connectionStateTextColor: Int,
        @StringRes
        val connectionStateDescription: Int,
        @DrawableRes
        val connectionTypeImage: Int?,
        @DrawableRes
        val batteryLevelImage: Int?,
        val updateStateImage: AnimatedVectorDrawableCompat?,
        val batteryStateContentDescription: String?
    )
}
