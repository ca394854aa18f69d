/*
 * A one-line navigation row for lists: it inflates its child layout into itself, then reads XML
 * attributes to fill in the icon, title, trailing label and status pill before it applies its
 * background. The child views are looked up lazily, each one found on first use after the inflate.
 * The label and the status pill share the trailing slot, so showing either one hides the other.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.R.id as ViewIds
import com.fenvevo.designlib.circuitui.models.SumUpStatusStyle

class SumUpOneLineNavigationListItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * This view is public so callers can style the icon directly, and like the other lazy views
     * its lookup is not synchronized.
     */
    val iconView by lazy(LazyThreadSafetyMode.NONE) { findViewById<AppCompatImageView>(ViewIds.item_icon) }
    private val titleView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(ViewIds.item_title) }
    private val labelView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(ViewIds.item_label) }
    private val statusPill by lazy(LazyThreadSafetyMode.NONE) { findViewById<SumUpStatusPill>(ViewIds.status_pill) }
    private val dividerView by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(ViewIds.divider) }

    init {
        // This inflate must run before any lazy view is read, because each lookup searches the
        // children added here.
        View.inflate(context, R.layout.sumup_one_line_navigation_list_item, this)

        val attributes = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.SumUpOneLineNavigationItem,
            defStyleAttr,
            0
        )

        // The label is set before the pill, so when XML supplies both, a non-null status text wins
        // because setStatusPill then hides the label.
        try {
            setupIcon(attributes)
            setTitle(attributes.getString(R.styleable.SumUpOneLineNavigationItem_sumupTitle))
            setLabel(attributes.getString(R.styleable.SumUpOneLineNavigationItem_sumupLabel))
            setupStatusPill(attributes)

            setBackgroundResource(R.drawable.sumup_list_item_background)
        } finally {
            // Recycling in finally returns the TypedArray even if a setter throws.
            attributes.recycle()
        }

        isClickable = true
        isFocusable = true

        // This clears any padding that the background drawable applied when it was set above.
        @Suppress("MagicNumber")
        setPadding(0, 0, 0, 0)
    }

    private fun setupIcon(attributes: TypedArray) {
        val typedValue = TypedValue()
        attributes.getValue(R.styleable.SumUpOneLineNavigationItem_sumupIcon, typedValue)

        // If the attribute is absent, the fresh TypedValue keeps resourceId 0, so setIcon hides
        // the icon.
        val iconResource = typedValue.resourceId

        setIcon(iconResource)
    }

    private fun setupStatusPill(attributes: TypedArray) {
        val statusPill = attributes.getString(R.styleable.SumUpOneLineNavigationItem_sumupStatusText)
        val statusStyleAttrValue = attributes.getInt(
            R.styleable.SumUpOneLineNavigationItem_sumupStatusStyle,
            SumUpStatusStyle.Neutral.attributeValue
        )

        // An integer that matches no attributeValue gives null, and then setStatusPill is skipped,
        // which leaves the pill as the layout declares it.
        val statusStyle = SumUpStatusStyle.values()
            .firstOrNull { statusStyleAttrValue == it.attributeValue }

        statusStyle?.let {
            setStatusPill(statusPill, it)
        }
    }

    fun setIcon(resourceId: Int) {
        iconView.setImageResource(resourceId)

        val isEmpty = resourceId == 0
        iconView.isVisible = !isEmpty
    }

    fun setIcon(drawable: Drawable?) {
        iconView.setImageDrawable(drawable)

        val isEmpty = drawable == null
        iconView.isVisible = !isEmpty
    }

    fun setTitle(title: CharSequence?) {
        titleView.setText(title)
    }

    fun setLabel(label: CharSequence?) {
        labelView.setText(label)

        // A null label hides the label but does not bring back a pill hidden earlier, while an
        // empty string still counts as present.
        val isEmpty = label == null
        labelView.isVisible = !isEmpty
        if (!isEmpty) {
            statusPill.isVisible = false
        }
    }

    fun setStatusPill(text: CharSequence?, style: SumUpStatusStyle = SumUpStatusStyle.Neutral) {

        statusPill.setStyle(style)
        statusPill.setText(text)

        // For example, setStatusPill("New") shows the pill and hides the label, while
        // setStatusPill(null) hides only the pill.
        val isEmpty = text == null

        statusPill.isVisible = !isEmpty
        if (!isEmpty) {
            labelView.isVisible = false
        }
    }

    fun setDividerEnabled(enabled: Boolean) {
        dividerView.isVisible = enabled
    }
}
