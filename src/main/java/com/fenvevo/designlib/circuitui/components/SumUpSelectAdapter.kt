/*
 * Supplies the string rows for SumUpSelect's spinners, with an optional placeholder stored as row
 * 0. The collapsed view comes from ArrayAdapter's default rendering with sumup_select_view.
 * getDropDownView hides the placeholder row and marks the row equal to selectedItem with a
 * highlight style, the accent colour and a tinted checkmark. selectedItem is written by
 * SumUpSelect in adapter coordinates, placeholder included, and setItems resets it to 0.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.extensions.getAttrColor

class SumUpSelectAdapter(context: Context) : ArrayAdapter<String>(
    context,
    R.layout.sumup_select_view,
    ArrayList<String>()
) {
    private var placeholderValue: String? = null
    /**
     * Adapter index of the current row, with the placeholder counted; getDropDownView compares
     * each position against it.
     */
    var selectedItem: Int = 0

    /**
     * A single drawable instance is shared by every selected row and retinted each time a row is
     * bound.
     */
    private val tickDrawable =
        ResourcesCompat.getDrawable(context.resources, R.drawable.sumup_ic_checkmark_16, null)
    private val primaryColor = context.getAttrColor(
        R.attr.circuitUi_tokens_foreground_Accent
    )
    private val bodyColor = context.getAttrColor(
        R.attr.sumupColorBody
    )

    init {
        tickDrawable?.let { DrawableCompat.setTint(it, primaryColor) }
    }

    fun setItems(newItems: List<String>, placeholderValue: String? = null) {
        this.placeholderValue = placeholderValue
        clear()
        // The placeholder goes first, so it is row 0 and the real items start at 1.
        placeholderValue?.let { add(it) }
        addAll(newItems)
        selectedItem = 0
        notifyDataSetChanged()
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var myConvertView = convertView

        // The placeholder row is hidden in the dropdown
        return if (placeholderValue != null && position == 0) {
            // Zero height keeps the row in the list, so dropdown positions still line up with
            // adapter positions.
            TextView(context).apply {
                height = 0
            }
        } else {
            // Only views tagged true came from the dropdown layout. Any other view, such as the
            // zero-height placeholder view, is replaced by a fresh inflation.
            myConvertView = if (myConvertView == null ||
                    !(myConvertView.tag is Boolean && myConvertView.tag == true)
            ) {
                LayoutInflater.from(context)
                    .inflate(R.layout.sumup_select_dropdown_view, parent, false)
            } else myConvertView

            val view = myConvertView as AppCompatTextView
            view.visibility = View.VISIBLE
            view.text = getItem(position)
            // The text appearance is applied before setTextColor, so the explicit colour overrides
            // any colour the style sets.
            view.setTextAppearance(
                if (position == selectedItem) {
                    R.style.SumUpTextBody_1_Highlight
                } else {
                    R.style.SumUpTextBody_1
                }
            )
            val color = if (position == selectedItem) {
                primaryColor
            } else {
                bodyColor
            }
            view.setTextColor(color)
            view.isActivated = position == selectedItem
            val drawable = if (position == selectedItem) tickDrawable else null
            drawable?.let {
                DrawableCompat.setTint(it, color)
            }
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
            view.tag = true
            parent.isVerticalScrollBarEnabled = false
            myConvertView
        }
    }
}
