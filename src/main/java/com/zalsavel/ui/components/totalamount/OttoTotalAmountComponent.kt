/*
 * A ConstraintLayout that shows a money amount with its currency label on one side, an optional
 * back button, and optional secondary text, button or inflated custom layout above and below the
 * amount. On construction, styled XML attributes are read into a ComponentAttributesTotal, the
 * layout is inflated, and every attribute is pushed through the same public setters that callers
 * can use later. Child views are not cached: each is looked up by id every time it is accessed.
 * Setting the amount text registers a one-shot layout listener that sizes a spacer to the drawn
 * width of that text.
 */
package com.zalsavel.ui.components.totalamount

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Space
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import attributes.ActionApproved
import attributes.Alignment
import attributes.ComponentAttributesTotal
import lib.R
import model.BluetoothConnection
import ui.ext.setAccessibleTouchTarget
import ui.ext.setVisible

class OttoTotalAmountComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned in readAttributes before any setter runs, because setAmountCurrencyPosition and
     * setAmountType write back into it.
     */
    private lateinit var componentAttributesTotal: ComponentAttributesTotal
    /**
     * Holds what LayoutInflater.inflate returns when given a root, which is secondaryViewTop
     * itself rather than the inflated child.
     */
    private var customLayoutTopView: View? = null
    private var customLayoutBottomView: View? = null

    /**
     * The padding is added only when a secondary text and the button below it are both visible,
     * and it sets the left, top and right padding to zero. In the shown code this runs only from
     * applyAttributes, so later setter calls that change visibility do not revisit it.
     */
    private fun adjustSecondaryPadding() {
        if (secondaryTextTop.visibility == View.VISIBLE && secondaryButtonTop.visibility == View.VISIBLE) {
            val largePadding = resources.getDimensionPixelSize(R.dimen.lib_ui_spacing_vertical_md)
            secondaryTextTop.setPadding(0, 0, 0, largePadding)
        }

        if (secondaryTextBottom.visibility == View.VISIBLE && secondaryButtonBottom.visibility == View.VISIBLE) {
            val largePadding = resources.getDimensionPixelSize(R.dimen.lib_ui_spacing_vertical_md)
            secondaryTextBottom.setPadding(0, 0, 0, largePadding)
        }
    }

    /**
     * Runs during init, after inflation, because every setter looks up child views by id.
     * adjustSecondaryPadding and applyDensityScaling come last because they depend on the
     * visibility and views set by the calls above.
     */
    private fun applyAttributes() {
        setAmountValue(componentAttributesTotal.amountValue)
        setAmountType(componentAttributesTotal.amountType)
        setAmountCurrency(componentAttributesTotal.amountCurrency)
        setAmountCurrencyPosition(componentAttributesTotal.amountCurrencyPosition)
        setAmountTextColor(componentAttributesTotal.amountTextColor)

        setCustomLayoutTop(componentAttributesTotal.customLayoutTop)
        setSecondaryTextTop(componentAttributesTotal.secondaryTextTop)
        setSecondaryTextTopColor(componentAttributesTotal.secondaryTextTopColor)
        setSecondaryButtonTopText(componentAttributesTotal.secondaryButtonTopText)

        setCustomLayoutBottom(componentAttributesTotal.customLayoutBottom)
        setSecondaryTextBottom(componentAttributesTotal.secondaryTextBottom)
        setSecondaryTextBottomColor(componentAttributesTotal.secondaryTextBottomColor)
        setSecondaryButtonBottomText(componentAttributesTotal.secondaryButtonBottomText)

        setAmountValueDescription(componentAttributesTotal.amountValueDescription)
        setAmountContentDescription(componentAttributesTotal.amountContentDescription)

        setSecondaryTextTopDescription(componentAttributesTotal.secondaryTextTopDescription)
        setSecondaryButtonTopDescription(componentAttributesTotal.secondaryButtonTopDescription)

        setSecondaryTextBottomDescription(componentAttributesTotal.secondaryTextBottomDescription)
        setSecondaryButtonBottomDescription(componentAttributesTotal.secondaryButtonBottomDescription)

        setBackButtonDescription(componentAttributesTotal.backButtonDescription)
        setCurrencyGroupDescription(componentAttributesTotal.currencyGroupDescription)

        adjustSecondaryPadding()
        applyDensityScaling()
    }

    // On low, medium and high density screens the amount auto-sizes and the currency uses a smaller text size.
    private fun applyDensityScaling() {
        // Compares exact densityDpi values, so densities between these constants, such as 213,
        // count as not low.
        val density = resources.displayMetrics.densityDpi
        val isLowDensity = when (density) {
            DisplayMetrics.DENSITY_LOW,
            DisplayMetrics.DENSITY_DEFAULT,
            DisplayMetrics.DENSITY_HIGH -> true
            else -> false
        }

        if (isLowDensity) {
            val min = resources.getDimensionPixelSize(R.dimen.lib_ui_text_size_4)
            val max = resources.getDimensionPixelSize(R.dimen.lib_ui_text_size_2)
            // Auto-size lets the amount shrink in steps of 1 pixel, from the text_size_2 size down
            // to the text_size_4 size, as space requires. This is applied only once, at
            // construction.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                amountValueView, min, max, 1, TypedValue.COMPLEX_UNIT_PX
            )

            val currencyTextSize = resources.getDimension(R.dimen.lib_ui_currency_text_size)
            currencyLeftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currencyTextSize)
            currencyRightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currencyTextSize)
            // The hidden spacer copies of the currency get the same text size, so the width they
            // reserve keeps matching the visible currency.
            currencyLeftSpaceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currencyTextSize)
            currencyRightSpaceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currencyTextSize)
        }
    }

    /**
     * Like every view getter here, this calls findViewById on each access. It only works after
     * inflateLayout, because the non-null return type fails if the view is missing.
     */
    private val currencyLeftSpaceView
        get(): AppCompatTextView {
            return findViewById(R.id.amount_currency_text_view_left_space)
        }

    private val currencyRightSpaceView
        get(): AppCompatTextView {
            return findViewById(R.id.amount_currency_text_view_right_space)
        }

    private val amountValueSpace
        get(): Space {
            return findViewById(R.id.amount_value_space)
        }

    private val counterWeightSpace
        get(): Space {
            return findViewById(R.id.counter_weight)
        }

    /**
     * Passing `this` as the root attaches the inflated children directly to this ConstraintLayout.
     */
    private fun inflateLayout(context: Context) {
        View.inflate(context, R.layout.otto_total_amount_component, this)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.OttoTotalAmountComponent,
        )

        // The TypedArray is handed to ComponentAttributesTotal, which does the actual parsing of
        // the attributes.
        componentAttributesTotal = ComponentAttributesTotal(typedArray)
    }

    /**
     * The same description goes on both currency views, so it is available whichever one is
     * visible.
     */
    fun setAmountContentDescription(amountContentDescription: String?) {
        currencyLeftView.contentDescription = amountContentDescription
        currencyRightView.contentDescription = amountContentDescription
    }

    /**
     * Set the alignment of the currency relative the absolute amount
     * @param amountCurrencyPosition Alignment value
     */
    fun setAmountCurrencyPosition(amountCurrencyPosition: Alignment) {
        // The new alignment is stored even when it matches neither branch below, in which case no
        // visibility changes.
        componentAttributesTotal.amountCurrencyPosition = amountCurrencyPosition
        // For START, the left currency is shown and its spacer copy is INVISIBLE, so it takes up
        // the same room without drawing. Both right-side views are GONE and take no space. END
        // mirrors this.
        when (amountCurrencyPosition) {
            Alignment.START -> {
                currencyLeftView.visibility = View.VISIBLE
                currencyRightView.visibility = View.GONE
                currencyRightSpaceView.visibility = View.GONE
                currencyLeftSpaceView.visibility = View.INVISIBLE
            }
            Alignment.END -> {
                currencyLeftView.visibility = View.GONE
                currencyRightView.visibility = View.VISIBLE
                currencyRightSpaceView.visibility = View.INVISIBLE
                currencyLeftSpaceView.visibility = View.GONE
            }
            else -> {}
        }
    }

    /**
     * Set the currency text shown next to the amount
     * @param amountCurrency Currency text
     */
    fun setAmountCurrency(amountCurrency: String?) {
        // All four views get the same text so that each INVISIBLE spacer measures exactly as wide
        // as the currency it mirrors.
        currencyLeftView.text = amountCurrency
        currencyRightView.text = amountCurrency
        currencyLeftSpaceView.text = amountCurrency
        currencyRightSpaceView.text = amountCurrency
    }

    fun setCurrencyGroupDescription(currencyGroupDescription: String?) {
        currencyGroup.contentDescription = currencyGroupDescription
    }

    fun setSecondaryButtonBottomDescription(secondaryButtonBottomDescription: String?) {
        secondaryButtonBottom.contentDescription = secondaryButtonBottomDescription
    }

    /**
     * A null or empty label hides the button instead of showing an empty one.
     */
    fun setSecondaryButtonBottomText(text: String?) {
        secondaryButtonBottom.text = text
        secondaryButtonBottom.setVisible(!text.isNullOrEmpty())
        secondaryButtonBottom.setAccessibleTouchTarget()
    }

    fun setSecondaryButtonTopDescription(secondaryButtonTopDescription: String?) {
        secondaryButtonTop.contentDescription = secondaryButtonTopDescription
    }

    fun setSecondaryButtonTopText(text: String?) {
        secondaryButtonTop.text = text
        secondaryButtonTop.setVisible(!text.isNullOrEmpty())
        secondaryButtonTop.setAccessibleTouchTarget()
    }

    fun setSecondaryTextBottomColor(color: Int) {
        // A color of 0 is treated as "not set", so fully transparent black cannot be applied and
        // the current color stays.
        color.takeIf { it != 0 }?.let(secondaryTextBottom::setTextColor)
    }

    fun setSecondaryTextBottomDescription(secondaryTextBottomDescription: String?) {
        secondaryTextBottom.contentDescription = secondaryTextBottomDescription
    }

    fun setSecondaryTextBottom(text: String?) {
        secondaryTextBottom.text = text
        secondaryTextBottom.setVisible(!text.isNullOrEmpty())
    }

    fun setSecondaryTextTopColor(@ColorInt color: Int) {
        color.takeIf { it != 0 }?.let(secondaryTextTop::setTextColor)
    }

    fun setSecondaryTextTopDescription(secondaryTextTopDescription: String?) {
        secondaryTextTop.contentDescription = secondaryTextTopDescription
    }

    fun setSecondaryTextTop(text: String?) {
        secondaryTextTop.text = text
        secondaryTextTop.setVisible(!text.isNullOrEmpty())
    }

    fun setCustomLayoutBottom(customLayoutBottom: Int?) {
        // Both null and 0 skip inflation, because null.takeIf { it != 0 } gives null. Each call
        // with a layout id inflates another copy into the container, and any views already there
        // stay.
        customLayoutBottom.takeIf { it != 0 }?.let { customLayoutId ->
            customLayoutBottomView = LayoutInflater.from(context)
                .inflate(customLayoutId, secondaryViewBottom)
            secondaryViewBottom.setVisible(true)
        }
    }

    fun setCustomLayoutTop(customLayoutTop: Int?) {
        customLayoutTop.takeIf { it != 0 }?.let { customLayoutId ->
            customLayoutTopView = LayoutInflater.from(context)
                .inflate(customLayoutId, secondaryViewTop)
            secondaryViewTop.setVisible(true)
        }
    }

    fun setAmountValueDescription(amountValueDescription: String?) {
        amountValueView.contentDescription = amountValueDescription
    }

    fun setBackButtonDescription(backButtonDescription: String?) {
        backButton.contentDescription = backButtonDescription
    }

    /**
     * Only the negative sign is adjusted here. The alignment is passed on unchanged, and `amount`
     * is used as the currency text.
     */
    fun bindOttoAmount(ottoAmount: BluetoothConnection) {
        var position = ottoAmount.position
        var amount = ottoAmount.amount
        var amountValue = ottoAmount.amountValue
        // The minus sign goes on whichever side the currency is placed.
        if (ottoAmount.isNegative) {
            // Example: with amount "X" and amountValue "12.50", START shows currency "-X" next to
            // "12.50", while END shows "-12.50" next to "X". Any other alignment adds no sign at
            // all.
            when (ottoAmount.position) {
                Alignment.START -> {
                    amount = "-" + ottoAmount.amount
                    amountValue = ottoAmount.amountValue
                }
                Alignment.END -> {
                    amount = ottoAmount.amount
                    amountValue = "-" + ottoAmount.amountValue
                }
                else -> {}
            }
        }
        setAmountCurrencyPosition(position)
        setAmountCurrency(amount)
        setAmountValue(amountValue)
    }

    /**
     * One color is applied to the amount and both visible-capable currency views, but not to their
     * spacer copies, which are never drawn.
     */
    fun setAmountTextColor(textColor: Int) {
        textColor.takeIf { it != 0 }?.let { color ->
            amountValueView.setTextColor(color)
            currencyLeftView.setTextColor(color)
            currencyRightView.setTextColor(color)
        }
    }

    /**
     * Sets the type of the component.
     *  - STATIC - Hides the back button.
     *  - INTERACTIVE - Shows the back button.
     * @param amountType The component type.
     */
    fun setAmountType(amountType: ActionApproved) {
        // The back button and the counter_weight space are shown and hidden together. Any other
        // value is stored but leaves both views as they are.
        componentAttributesTotal.amountType = amountType
        when (amountType) {
            ActionApproved.STATIC -> {
                backButton.visibility = View.GONE
                counterWeightSpace.visibility = View.GONE
            }
            ActionApproved.INTERACTIVE -> {
                backButton.visibility = View.VISIBLE
                counterWeightSpace.visibility = View.VISIBLE
            }
            else -> {}
        }
    }

    /**
     * Set the amount text for the component
     * @param amountValue Amount text
     */
    fun setAmountValue(amountValue: String?) {
        // The local copy avoids two further findViewById lookups below.
        val amountValueView = amountValueView
        amountValueView.text = amountValue

        // Every call adds a new listener. Each one removes itself after its first callback, so
        // repeated calls add one sizing pass each and do not leave listeners behind.
        amountValueView.viewTreeObserver.addOnGlobalLayoutListener(
            AmountWidthSyncListener(amountValueView, this),
        )
    }

    val currencyLeftView
        get(): AppCompatTextView {
            return findViewById(R.id.amount_currency_text_view_left)
        }
    val currencyRightView
        get(): AppCompatTextView {
            return findViewById(R.id.amount_currency_text_view_right)
        }
    val currencyGroup
        get(): ConstraintLayout {
            return findViewById(R.id.amount_currency_view_group)
        }
    val secondaryButtonBottom
        get(): AppCompatButton {
            return findViewById(R.id.amount_secondary_button_view_bottom)
        }
    val secondaryButtonTop
        get(): AppCompatButton {
            return findViewById(R.id.amount_secondary_button_view_top)
        }
    val secondaryTextBottom
        get(): AppCompatTextView {
            return findViewById(R.id.amount_secondary_text_view_bottom)
        }
    val secondaryTextTop
        get(): AppCompatTextView {
            return findViewById(R.id.amount_secondary_text_view_top)
        }
    val secondaryViewBottom
        get(): LinearLayoutCompat {
            return findViewById(R.id.amount_secondary_view_bottom)
        }
    val secondaryViewTop
        get(): LinearLayoutCompat {
            return findViewById(R.id.amount_secondary_view_top)
        }
    val amountValueView
        get(): AppCompatTextView {
            return findViewById(R.id.amount_value_text_view)
        }

    val backButton
        get(): AppCompatImageView {
            return findViewById(R.id.back_button)
        }

    /**
     * The order matters: the attributes must be read before applyAttributes uses them, and the
     * layout must be inflated before any setter looks up its views.
     */
    init {
        readAttributes(attrs)
        inflateLayout(context)
        applyAttributes()
    }

    // After the next layout pass, sizes the amount space to the width of the amount text.
    private class AmountWidthSyncListener(
        private val view: AppCompatTextView,
        private val component: OttoTotalAmountComponent,
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Removing the listener before requestLayout keeps the layout pass it triggers from
            // calling it again, which would loop.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            view.invalidate()
            view.requestLayout()

            val textBounds = Rect()
            // getTextBounds gives the tight pixel bounds of the drawn glyphs, so the width can be
            // slightly narrower than the text's advance width. Empty text gives a width of 0.
            view.paint.getTextBounds(view.text.toString(), 0, view.text.toString().length, textBounds)

            // The width is written into the spacer's existing layout params, so it takes effect
            // when the spacer is next laid out.
            component.amountValueSpace.layoutParams.width = textBounds.width()
        }
    }
}
