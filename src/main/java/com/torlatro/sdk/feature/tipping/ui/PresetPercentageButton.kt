/*
 * Draws a tip preset as a vertical, centered label over a formatted amount, inflated from a layout
 * into this LinearLayout. bind fills both views from a TippingOption and a currency.
 * showPlaceholder shows placeholder text alone and hides the amount. Each call sets both the label
 * size and the amount visibility, so the same view can switch between the two states in either
 * order.
 */
package com.torlatro.sdk.feature.tipping.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import money.MoneyFormatter
import res.ColorRes
import res.DimenRes
import res.LayoutRes
import res.StringRes
import res.ViewIds
import app.ui.theming.getDimensionAttr
import app.ui.theming.getResourceIdAttr
import java.util.Currency
import java.util.Locale

class PresetPercentageButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {

    private val labelView: TextView
    private val amountView: TextView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        inflate(context, LayoutRes.preset_percentage_button, this)
        labelView = findViewById(ViewIds.preset_percentage_label)
        amountView = findViewById(ViewIds.preset_percentage_amount)

        // The theme attribute may resolve to null, in which case the default background is kept.
        val selectableItemBackgroundRes = context.theme.getResourceIdAttr(ColorRes.preset_button_background)
        if (null != selectableItemBackgroundRes) {
            setBackgroundResource(selectableItemBackgroundRes)
        }
    }

    fun showPlaceholder() {
        labelView.setText(StringRes.preset_placeholder)
        // The size is applied in pixels. It comes from the theme attribute, or from the dimension
        // resource when the attribute gives no value.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.theme.getDimensionAttr(ColorRes.placeholder_text_size, resources.getDimension(DimenRes.placeholder_text_size)))
        amountView.visibility = View.GONE
    }

    internal fun bind(tipAmount: TippingViewModel.TippingOption, currency: Currency) {
        labelView.text = tipAmount.title
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.theme.getDimensionAttr(ColorRes.percentage_text_size, resources.getDimension(DimenRes.percentage_text_size)))
        amountView.visibility = View.VISIBLE
        // A new formatter is built on each bind with the device's current default locale, so
        // formatting follows that locale while the currency comes from the argument.
        val amountText = MoneyFormatter.Builder()
            .currency(currency)
            .locale(Locale.getDefault())
            .build()
            .formatSpannable(tipAmount.amount)
        amountView.text = amountText
    }
}
