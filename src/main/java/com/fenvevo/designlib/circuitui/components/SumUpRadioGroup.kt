/*
 * Renders a list of SumUpRadioItem models as SumUpRadioButtonItem rows inside the RadioGroup from
 * its layout, and keeps the models' selected flags and the rows' checked state in step so that at
 * most one item is selected. setup must run before any selection call, because it stores the item
 * list and builds the rows; until then items is null and the selection getters return null. The
 * stored list is shared state: the current selection is the first model whose flag is true, and
 * each change clears the old row and model before marking the new one, so row index and list index
 * must stay aligned.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RadioGroup
import androidx.annotation.AttrRes
import androidx.annotation.Nullable
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SumUpRadioItem

@Suppress("StringLiteralDuplication")
class SumUpRadioGroup @JvmOverloads constructor(
    context: Context,
    @Nullable attributes: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : ConstraintLayout(context, attributes, defStyleAttr) {
    /**
     * Looked up lazily so the search runs only after init has inflated the layout holding this id;
     * NONE skips locking, so access belongs on the UI thread.
     */
    private val radioGroup: RadioGroup by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.radio_buttons_view_group) }
    private val layoutInflater by lazy { context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater }
    /**
     * Holds the caller's own list, and selection changes set the selected flags on those same
     * objects.
     */
    private var items: List<SumUpRadioItem>? = null

    init {
        inflate(context, R.layout.sumup_radio_group, this)
    }

    fun setup(
        items: List<SumUpRadioItem>,
        hideLastDivider: Boolean = false,
        onRadioButtonClicked: ((SumUpRadioItem) -> Unit)? = null,
        onCheckedChange: (SumUpRadioItem) -> Unit,
    ) {
        this.items = items
        // Drops rows from an earlier setup so that child positions again start at zero and match
        // list positions.
        radioGroup.removeAllViews()
        // validateItems returns the same list, and rows are added in list order, so child i always
        // shows items[i]; the indexes captured below and items.lastIndex rely on this.
        validateItems(items).forEachIndexed { itemIndex, item ->
            val radioItem =
                layoutInflater.inflate(R.layout.sumup_radio_item, radioGroup, false) as SumUpRadioButtonItem
            radioItem.apply {
                setTitle(item.title)
                setDescription(item.description)
                setChecked(item.selected)
                radioButtonView.setOnClickListener {
                    onRadioButtonClicked?.invoke(item)
                    // A tap on an already selected button does not reselect it, while a tap on the
                    // rest of the row always calls setSelectedItem.
                    if (selectedItemIndex != itemIndex) {
                        setSelectedItem(itemIndex)
                    }
                }
                setOnClickListener {
                    onRadioButtonClicked?.invoke(item)
                    setSelectedItem(itemIndex)
                }

                if (hideLastDivider && itemIndex == items.lastIndex) {
                    hideDivider()
                }

                // Unchecking events are ignored. When a row becomes checked, every row and model
                // is cleared first and then only this one is set, so exactly one stays selected.
                radioButtonView.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        repeat(radioGroup.childCount) { index ->
                            (radioGroup.getChildAt(index) as? SumUpRadioButtonItem)?.setChecked(
                                false)
                            // Uses the loop index for both the child and the list, so it depends
                            // on the child count equalling the list size.
                            items[index].selected = false
                        }
                        item.selected = true
                        this@apply.setChecked(true)
                        onCheckedChange.invoke(item)
                    }
                }
            }
            radioGroup.addView(radioItem)
        }
    }

    // When more than one item is selected, only the first selected one stays selected.
    private fun validateItems(items: List<SumUpRadioItem>): List<SumUpRadioItem> {
        // Example: flags [false, true, true] give first selected at index 1, and the result is
        // [false, true, false]. With zero or one selected, the flags are left untouched.
        if (items.count { it.selected } > 1) {
            val selected = items.first { it.selected }
            items.forEachIndexed { index, item ->
                item.selected = index == items.indexOf(selected)
            }
        }
        return items
    }

    val selectedItem: SumUpRadioItem? get() = items?.firstOrNull { item -> item.selected }

    val selectedItemIndex: Int? get() = items?.indexOfFirst { it.id == selectedItem?.id }

    fun setSelectedItem(itemIndex: Int) {
        if (itemIndex < (items?.size ?: 0)) {
            // Clearing must come first, because disableSelectedItem finds the old row through the
            // selected flags, which enableItem would already have changed.
            disableSelectedItem()
            enableItem(itemIndex)
        }
    }

    fun setSelectedItem(itemId: String) {
        val indexItem = items?.indexOfFirst { it.id == itemId }
        // An unknown id gives -1, which takeIf drops, and null items skip the block, so either
        // case changes nothing.
        indexItem?.takeIf { it >= 0 }?.let {
            disableSelectedItem()
            enableItem(it)
        }
    }

    private fun disableSelectedItem() {
        val index = selectedItemIndex
        val item = selectedItem
        // A negative index means no item is selected, so there is nothing to clear.
        if (index != null && index >= 0) {
            item?.selected = false
            val itemView = radioGroup.getChildAt(index) as SumUpRadioButtonItem
            itemView.setChecked(false)
        }
    }

    private fun enableItem(index: Int) {
        items?.get(index)?.selected = true
        val itemView = radioGroup.getChildAt(index) as SumUpRadioButtonItem
        itemView.setChecked(true)
    }
}
