/*
 * Copies the OttoTotalAmountComponent attributes out of a TypedArray into properties in four
 * groups: amount, top area, bottom area and descriptions. An unset string attribute reads as null,
 * and an unset colour or layout reads as 0. The two enum-valued attributes fall back to their
 * enum's first entry. All reads sit inside try, so the array is recycled in finally even when a
 * read throws.
 */
package attributes

import android.content.res.TypedArray
import lib.R

/**
 * The styled attributes of a total-amount component, read once at construction. The typed array
 * is recycled before the constructor returns.
 */
class ComponentAttributesTotal(private val attrsTypedArray: TypedArray) {

    /**
     * The amount text exactly as the layout gives it; nothing here parses or formats it.
     */
    var amountValue: String? = null
        private set
    /**
     * Unlike the other properties, amountType and amountCurrencyPosition keep public setters, so
     * any caller may change them after construction.
     */
    var amountType: ActionApproved = ActionApproved.STATIC
    var amountCurrency: String? = null
        private set
    var amountCurrencyPosition: Alignment = Alignment.START
    var amountTextColor: Int = 0
        private set

    /**
     * This is never null once init has run, because getResourceId returns its 0 default rather
     * than null for an unset attribute.
     */
    var customLayoutTop: Int? = null
        private set
    var secondaryTextTop: String? = null
        private set
    var secondaryTextTopColor: Int = 0
        private set
    var secondaryButtonTopText: String? = null
        private set

    /**
     * As with customLayoutTop, this is 0, not null, when the layout sets no bottom layout.
     */
    var customLayoutBottom: Int? = null
        private set
    var secondaryTextBottom: String? = null
        private set
    var secondaryTextBottomColor: Int = 0
        private set
    var secondaryButtonBottomText: String? = null
        private set

    /**
     * Each description is null when its attribute is unset; none falls back to the visible text it
     * goes with.
     */
    var amountValueDescription: String? = null
        private set
    var amountContentDescription: String? = null
        private set
    var secondaryTextTopDescription: String? = null
        private set
    var secondaryButtonTopDescription: String? = null
        private set
    var secondaryTextBottomDescription: String? = null
        private set
    var secondaryButtonBottomDescription: String? = null
        private set
    var backButtonDescription: String? = null
        private set
    var currencyGroupDescription: String? = null
        private set

    /**
     * Kotlin runs the property initializers above before this block, since they come first in the
     * class, so this block overwrites every default. Moving the block above them would let the
     * initializers reset the values it read.
     */
    init {
        try {
            amountValue = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_totalAmountValue)
            // The default is STATIC.value, which is 0. A layout value of 1 gives INTERACTIVE, and
            // any other value, say 7, falls back to STATIC through fromValue.
            amountType = ActionApproved.fromValue(
                attrsTypedArray.getInt(R.styleable.OttoTotalAmountComponent_totalAmountType, ActionApproved.STATIC.value)
            )
            amountCurrency = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_totalAmountCurrency)
            // The attribute holds the ordinal; an unknown one falls back to START.
            amountCurrencyPosition = Alignment.values().getOrElse(
                attrsTypedArray.getInt(R.styleable.OttoTotalAmountComponent_totalAmountCurrencyPosition, Alignment.START.ordinal)
            ) { Alignment.START }
            // 0 stands for an unset color, as the component's setters read it.
            amountTextColor = attrsTypedArray.getColor(R.styleable.OttoTotalAmountComponent_totalAmountTextColor, 0)

            // 0 is no layout.
            customLayoutTop = attrsTypedArray.getResourceId(R.styleable.OttoTotalAmountComponent_totalAmountCustomLayoutTop, 0)
            secondaryTextTop = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_totalAmountSecondaryTextTop)
            secondaryTextTopColor = attrsTypedArray.getColor(R.styleable.OttoTotalAmountComponent_totalAmountSecondaryTextTopColor, 0)
            secondaryButtonTopText = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_totalAmountSecondaryButtonTopText)

            // The bottom group reads the same kinds of attribute as the top group, with the same 0
            // and null defaults.
            customLayoutBottom = attrsTypedArray.getResourceId(R.styleable.OttoTotalAmountComponent_totalAmountCustomLayoutBottom, 0)
            secondaryTextBottom = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_totalAmountSecondaryTextBottom)
            secondaryTextBottomColor = attrsTypedArray.getColor(R.styleable.OttoTotalAmountComponent_totalAmountSecondaryTextBottomColor, 0)
            secondaryButtonBottomText = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_totalAmountSecondaryButtonBottomText)

            amountValueDescription = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_totalAmountValueDescription)
            amountContentDescription = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_totalAmountContentDescription)
            secondaryTextTopDescription = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_totalAmountSecondaryTextTopDescription)
            secondaryButtonTopDescription = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_totalAmountSecondaryButtonTopDescription)
            secondaryTextBottomDescription = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_totalAmountSecondaryTextBottomDescription)
            secondaryButtonBottomDescription = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_totalAmountSecondaryButtonBottomDescription)
            backButtonDescription = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_totalAmountBackButtonDescription)
            currencyGroupDescription = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_totalAmountCurrencyGroupDescription)
        } finally {
            // This runs even after a failed read; from here on, the held attrsTypedArray must not
            // be read again.
            attrsTypedArray.recycle()
        }
    }
}
