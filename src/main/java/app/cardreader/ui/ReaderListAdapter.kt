/*
 * Feeds a RecyclerView with a header row, one row per reader item and a trailing action button
 * row. Positions map to view types by offset. With three items the count is five: position 0 is
 * the header, positions 1 to 3 show items 0 to 2, and position 4 is the button. With an empty list
 * the count is two, and position 1 is the button. Clicks come in as lambdas: the button callback
 * from the constructor, and each reader's callback inside its item.
 */
package app.cardreader.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

class ReaderListAdapter(
    private val inflater: LayoutInflater,
    private val onButtonClick: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The count, view type and bind methods read this list directly, and nothing here notifies the
     * view when it is replaced.
     */
    var items: List<ReaderItem> = emptyList()

    // One header row before the readers and one button row after them
    override fun getItemCount(): Int = items.size + 2

    override fun getItemViewType(position: Int): Int =
        when (position) {
            0 -> 0
            items.size + 1 -> 1
            else -> 2

        }

    /**
     * Header rows need no binding. Reader rows subtract one from the position to skip the header.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ReaderViewHolder -> holder.bindItem(items[position - 1])
            is ButtonViewHolder -> holder.bindAction(onButtonClick)
        }
    }

    /**
     * These view type numbers must stay in step with getItemViewType, and any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> HeaderViewHolder(inflater.inflate(LayoutIds.headerItem, parent, false))
        1 -> ButtonViewHolder(inflater.inflate(LayoutIds.buttonItem, parent, false))
        2 -> ReaderViewHolder(inflater.inflate(LayoutIds.readerItem, parent, false))
        else -> throw AssertionError()
    }

    /**
     * A null detectedReaders selects the plain connection label. A non-null one shows that text
     * with detectedDrawable beside it.
     */
    class ReaderItem(
        val reader: ReaderModel,
        val onClick: (ReaderModel) -> Unit,
        @DrawableRes val imageRes: Int,
        @StringRes val nameRes: Int,
        @StringRes val connectionName: Int,
        val detectedReaders: String?,
        val detectedDrawable: AnimatedVectorDrawableCompat?
    )

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class ButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val button: Button = view.findViewById(IdResources.button)

        fun bindAction(onClick: () -> Unit) {
            button.setOnClickListener { onClick() }
        }
    }

    class ReaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView = view.findViewById(IdResources.icon)
        private val nameText: TextView = view.findViewById(IdResources.nameText)
        private val connectionText: TextView = view.findViewById(IdResources.connectionText)
        private val detectedText: TextView = view.findViewById(IdResources.detectedText)

        fun bindItem(item: ReaderItem) {
            itemView.setOnClickListener { item.onClick(item.reader) }
            icon.setImageResource(item.imageRes)
            nameText.setText(item.nameRes)
            connectionText.setText(item.connectionName)
            // Both branches set both visibilities because holders are recycled, and a row that
            // last showed detected text would otherwise keep it. INVISIBLE keeps each hidden
            // view's space, so switching does not change the layout.
            item.detectedReaders?.let {
                detectedText.text = item.detectedReaders
                detectedText.visibility = View.VISIBLE
                connectionText.visibility = View.INVISIBLE
                val devices = item.detectedDrawable
                detectedText.setCompoundDrawablesWithIntrinsicBounds(devices, null, null, null)
                // Starting only when not already running keeps a rebind from restarting an
                // animation in progress.
                if (devices != null && !devices.isRunning) {
                    devices.start()
                }
            } ?: run {
                detectedText.visibility = View.INVISIBLE
                connectionText.visibility = View.VISIBLE
            }
        }
    }
}
