/*
 * Applies text appearances to a total-amount component and derives accessibility flags from a
 * theme and from two AccessibilityMode types. The high-contrast theme flag decides how many of the
 * component's text views get restyled.
 */
package app.ui.theming

import android.content.res.Resources
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import cardreader.AccessibilityMode as ReaderAccessibilityMode
import pm.ColorRes
import pm.ViewIds
import app.cardpayment.AccessibilityMode

/**
 * currencyTheme falls back to amountTheme, so one style covers all views unless a separate one is
 * given.
 */
internal fun OttoTotalAmountComponent.styleAmount(
    isHighContrast: Boolean,
    @StyleRes amountTheme: Int,
    @StyleRes currencyTheme: Int = amountTheme,
) {
    // The amount view is styled in every case. The currency and secondary views change only in
    // high contrast, so they keep their current appearance otherwise.
    TextViewCompat.setTextAppearance(amountValueView, amountTheme)

    if (isHighContrast) {
        TextViewCompat.setTextAppearance(currencyLeftView, currencyTheme)
        TextViewCompat.setTextAppearance(currencyRightView, currencyTheme)

        val secondaryTopView = findViewById<AppCompatTextView>(ViewIds.secondaryTop)
        val secondaryBottomView = findViewById<AppCompatTextView>(ViewIds.secondaryBottom)
        TextViewCompat.setTextAppearance(secondaryTopView, currencyTheme)
        TextViewCompat.setTextAppearance(secondaryBottomView, currencyTheme)
    }
}

/**
 * False when the theme does not define the attribute.
 */
internal val Resources.Theme.isHighContrastEnabled: Boolean
    get() = getBooleanAttr(ColorRes.highContrast, false)

/**
 * True only for the HighContrastMode and SpeechMode subtypes.
 */
internal val AccessibilityMode.isAmountInputSealedVariant: Boolean
    get() {
        return this is AccessibilityMode.HighContrastMode || this is AccessibilityMode.SpeechMode
    }

/**
 * The receiver is nullable, so a null mode gives false. Identity comparison suits the single
 * Speech instance.
 */
val ReaderAccessibilityMode?.isSpeechInput: Boolean
    get() = this === ReaderAccessibilityMode.Speech
