/*
 * A selectable list row with a title, an optional description, a radio button and a divider,
 * inflated into this ConstraintLayout. A tap on the row only ever checks it: the click listener
 * calls setChecked(true), which tints the background and ticks the radio button together.
 * Unchecking happens only through a call to setChecked(false).
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.R.id as ViewIds
import com.fenvevo.designlib.circuitui.extensions.gone
import com.fenvevo.designlib.circuitui.extensions.invisible
import com.fenvevo.designlib.circuitui.extensions.visible
import com.fenvevo.designlib.circuitui.utils.ViewUtils

class SumUpRadioButtonItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val titleView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(ViewIds.item_title) }
    private val descriptionView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(ViewIds.item_description) }
    /**
     * This view is public, but setting isChecked on it directly leaves the background unchanged,
     * since only setChecked updates both.
     */
    val radioButtonView: RadioButton by lazy(LazyThreadSafetyMode.NONE) { findViewById(ViewIds.radio_button) }
    private val divider by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(ViewIds.divider) }

    init {
        View.inflate(context, R.layout.sumup_radio_button_list_item, this)

        isClickable = true
        isFocusable = true

        setOnClickListener {
            setChecked(true)
        }

        @Suppress("MagicNumber")
        setPadding(0, 0, 0, 0)
    }

    fun setTitle(title: CharSequence) {
        titleView.text = title
        // This installs the same check-on-click listener as init and replaces any click listener
        // set on the row before this call.
        setOnClickListener {
            setChecked(true)
        }
    }

    fun setDescription(description: CharSequence?) {
        // A null or empty description hides the view, and the previous text stays in it unseen.
        if (description.isNullOrEmpty()) {
            descriptionView.gone()
        } else {
            descriptionView.visible()
            descriptionView.text = description
            // The description gets its own listener, so a tap on its text clicks the item and
            // runs the item's own listener.
            descriptionView.setOnClickListener {
                performClick()
            }
        }
    }

    fun setChecked(checked: Boolean) {
        // The background follows the checked state: it uses the accent background attribute when
        // checked and the transparent one otherwise, both passed to ViewUtils.getColorFromAttr
        // with this view's context.
        setBackgroundColor(
            ViewUtils.getColorFromAttr(
                context, if (checked) {
                    R.attr.circuitUi_tokens_background_Accent
                } else {
                    R.attr.circuitUi_tokens_background_Transparent
                }
            )
        )
        radioButtonView.isChecked = checked
    }

    fun hideDivider() {
        // No method in this class makes the divider visible again.
        divider.invisible()
    }
}
