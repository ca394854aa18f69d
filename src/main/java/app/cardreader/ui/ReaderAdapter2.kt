/*
 * Shows readers in a RecyclerView between a header row at position 0 and an invisible footer row
 * at the end. Callers assign newItems and then call refreshItems. That method diffs the new list
 * against the shown one, flags readers that are new so they animate, and dispatches the updates.
 * Binding a flagged reader plays a reveal transition once and then clears the flag in the
 * adapter's list. A click on a row passes that reader's address to the reader's own onClick.
 */
package app.cardreader.ui

import accessibility.setSpacedContentDescription
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionManager
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.TransitionResources

class ReaderAdapter2(private val inflater: LayoutInflater) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items = emptyList<ReaderInfo>()

    /**
     * Only read by refreshItems, so assigning it alone changes nothing on screen.
     */
    var newItems = emptyList<ReaderInfo>()

    fun refreshItems() {
        // Position 0 is the header, so list indices are shifted by one.
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getNewListSize() = newItems.size + 1

            override fun getOldListSize() = items.size + 1

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return when {
                    // The header only ever matches the header, and readers are matched by all shown fields.
                    oldItemPosition == 0 && newItemPosition == 0 -> true
                    oldItemPosition == 0 && newItemPosition != 0 -> false
                    // For two readers, the old item takes the new item's animate value before
                    // data-class equality, so a change in the flag alone does not count as changed
                    // content; onClick and every other field still take part.
                    oldItemPosition != 0 && newItemPosition == 0 -> false
                    else -> items[oldItemPosition - 1].copy(animate = newItems[newItemPosition - 1].animate) ==
                        newItems[newItemPosition - 1]
                }
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return when {
                    oldItemPosition == 0 && newItemPosition == 0 -> true
                    oldItemPosition == 0 && newItemPosition != 0 -> false
                    // Readers are the same item when their addresses match, so a reader whose
                    // other fields change is updated in place rather than removed and inserted.
                    oldItemPosition != 0 && newItemPosition == 0 -> false
                    else -> items[oldItemPosition - 1].address == newItems[newItemPosition - 1].address
                }
            }
        })
        // Readers that were not shown before are revealed with an animation.
        items = newItems.map {
            // Checked against the old list before it is replaced; for example, old addresses A and
            // B with new addresses B and C flag only C to animate.
            if (items.none { itObj -> itObj.address == it.address })
                it.copy(animate = true)
            else it
        }
        // Dispatched after items is replaced, so the binds these updates trigger read the new list
        // and its animate flags.
        result.dispatchUpdatesTo(this)
    }

    /**
     * Two extra rows: the header and the footer at items.size + 1; for example, three readers give
     * five rows with the footer at position 4.
     */
    override fun getItemCount(): Int = items.size + 2

    // 0: header, 1: footer, 2: reader page
    override fun getItemViewType(position: Int) = when (position) {
        0 -> 0
        items.size + 1 -> 1
        else -> 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PageViewHolder) {
            val index = position - 1
            val item = items[index]
            holder.bind(item, item.animate)
            // The flag is cleared in a fresh copy of the list after the first bind, so a later
            // rebind of this row shows it without the reveal.
            if (item.animate) {
                items = items.toMutableList().apply {
                    set(index, item.copy(animate = false))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        0 -> {
            HeaderViewHolder(inflater.inflate(LayoutIds.readerHeader, parent, false))
        }
        1 -> {
            // The footer reuses the reader row layout and is hidden, so it takes up a row's space
            // without showing content.
            FooterViewHolder(inflater.inflate(LayoutIds.readerItem, parent, false))
        }
        2 -> {
            PageViewHolder(inflater.inflate(LayoutIds.readerItem, parent, false))
        }
        else -> throw AssertionError()
    }

    class FooterViewHolder(footer: View) : RecyclerView.ViewHolder(footer) {

        init {
            footer.visibility = View.INVISIBLE
        }
    }

    class HeaderViewHolder(header: View) : RecyclerView.ViewHolder(header)

    class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val image: ImageView = itemView.findViewById(IdResources.readerImage)
        private val title: TextView = itemView.findViewById(IdResources.readerCode)
        private val background: View = itemView.findViewById(IdResources.readerBackground)
        private val container: ViewGroup = itemView.findViewById(IdResources.readerContainer)

        /**
         * Inflated once per holder and reused for every reveal; the non-null assertion throws if
         * inflation yields null.
         */
        private val transition: Transition =
            TransitionInflater.from(itemView.context).inflateTransition(TransitionResources.readerReveal)!!

        fun bind(readerInfo: ReaderInfo, reveal: Boolean) {
            // A default transition is started on the container so that the visibility change made
            // below is animated.
            TransitionManager.beginDelayedTransition(container)
            if (reveal) {
                container.visibility = View.INVISIBLE
                // The container is hidden first and shown on the next animation frame with the
                // reveal transition, so it fades in from a hidden state.
                container.postOnAnimation {
                    revealContainer(this)
                }
            } else {
                container.visibility = View.VISIBLE
            }

            ViewCompat.setTransitionName(image, readerInfo.readerImageTransitionName)
            ViewCompat.setTransitionName(background, readerInfo.backgroundTransitionName)

            itemView.setOnClickListener {
                onItemClick(readerInfo, it)
            }

            image.setImageResource(readerInfo.readerImage)
            image.contentDescription = image.context.getString(readerInfo.readerModelName)
            title.text = readerInfo.code
            title.setSpacedContentDescription(readerInfo.code)
        }

        companion object {

            private fun onItemClick(readerInfo: ReaderInfo, view: View) {
                readerInfo.onClick(readerInfo.address)
            }

            private fun revealContainer(holder: PageViewHolder) {
                TransitionManager.beginDelayedTransition(holder.container, holder.transition)
                holder.container.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The data-class equality used by areContentsTheSame compares every field listed here.
     */
    data class ReaderInfo(
        val onClick: (String) -> Unit,
        val address: String,
        val code: String,
        val readerImageTransitionName: String,
        val backgroundTransitionName: String,
        val readerImage: Int,
        val readerModelName: Int,
        val animate: Boolean = false
    )
}
