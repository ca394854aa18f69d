/*
 * Shows one predefined tipping option as a row with a title and a value. Construction inflates the
 * layout into this LinearLayout, and its two TextViews are looked up once. bindOption then fills
 * the title from the option index, and the value either as a percent string or as a formatted
 * money amount.
 */
package com.torlatro.sdk.feature.cardreader.ui.settings

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.tipping3.TerminalTippingPredefinedOptionsViewModel as TippingOptionsViewModel
import money.MoneyFormatter
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import java.util.Currency
import java.util.Locale

class TerminalTippingPredefinedOptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defResId: Int = 0,
) : LinearLayout(context, attrs, defResId) {

    /**
     * Runs before the view lookups below, because Kotlin initializes in declaration order and the
     * child views exist only after inflation.
     */
    init {
        inflate(context, LayoutIds.tipping_predefined_option_view, this)
    }

    private val titleView = findViewById<TextView>(IdResources.tipping_option_title)
    private val valueView = findViewById<TextView>(IdResources.tipping_option_value)

    internal fun bindOption(
        optionIndex: Int,
        optionValue: Int,
        editMode: TippingOptionsViewModel.EditMode,
        currency: Currency
    ) {
        titleView.text = context.getString(StringIds.tipping_option_title, optionIndex)
        valueView.text = if (editMode == TippingOptionsViewModel.EditMode.PERCENT) {
            context.getString(StringIds.tipping_percent_value, optionValue)
        } else {
            MoneyFormatter.Builder()
                .currency(currency)
                .locale(Locale.getDefault())
                .build()
                .format(optionValue)
                .toString()
        }
    }
}
