/*
 * Builds a numeric entry keypad from an inflated layout and sends each key press as a KeypadEvent
 * to one optional listener. The constructor finds the key views, labels and binds the ten digit
 * keys, and builds enabled and disabled icon sets for the action button. It then sets the decimal
 * key's label from the default locale and binds the decimal and double-zero keys. After
 * construction, callers choose which separator key shows and what the action button does.
 * setEnabled switches the clickability of every key at once, and bindKey reads the enabled state
 * when a key is bound.
 */
package com.torlatro.sdk.feature.tipping.ui.keypad

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import keypad.KeypadKey
import pm.ColorRes
import pm.DrawableRes
import pm.LayoutRes
import pm.StringRes
import pm.TintRes
import pm.ViewIds
import keypad.KeypadEvent
import keypad.KeypadListener
import app.ui.theming.getColorAttr
import app.ui.theming.isHighContrastEnabled

/**
 * Suppresses the lint warning for the literal key labels such as "0" and "00" that are set as text
 * below.
 */
@SuppressLint("SetTextI18n")
class KeypadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {

    /**
     * Set to either [SeparatorMode.DECIMAL] or [SeparatorMode.DOUBLE_ZERO]
     */
    fun setDecimalMode(mode: SeparatorMode) {
        // Exactly one of the two separator keys is visible after this call; the other is GONE, so
        // it takes no layout space.
        when (mode) {
            SeparatorMode.DECIMAL -> {
                decimalKey.visibility = VISIBLE
                doubleZeroKey.visibility = GONE
            }
            SeparatorMode.DOUBLE_ZERO -> {
                doubleZeroKey.visibility = VISIBLE
                decimalKey.visibility = GONE
            }
        }
    }

    /**
     * Swaps the icons and the click binding of the single action button. For example, BACK shows
     * only the primary icon, and a tap then emits KeypadKey.BACK instead of ADD.
     */
    fun setAction(action: KeypadAction) {
        when (action) {
            KeypadAction.BACK -> {
                primaryIcon.setImageDrawable(backDrawable)
                primaryIcon.visibility = VISIBLE
                secondaryIcon.visibility = GONE
                primaryIcon.contentDescription = context.getString(StringRes.backLabel)
                // setOnClickListener holds one listener, so this binding replaces whatever event
                // the button emitted before.
                bindKey(addButton, KeypadEvent(KeypadKey.BACK))
            }
            KeypadAction.ADD -> {
                primaryIcon.setImageDrawable(addToCartDrawable)
                secondaryIcon.setImageDrawable(addToCartPlusDrawable)
                primaryIcon.visibility = VISIBLE
                secondaryIcon.visibility = VISIBLE
                primaryIcon.contentDescription = context.getString(StringRes.addLabel)
                secondaryIcon.contentDescription = context.getString(StringRes.addLabel)
                bindKey(addButton, KeypadEvent(KeypadKey.ADD))
            }
            // NONE clears the icons but does not rebind the button, so the previous click binding
            // stays attached.
            KeypadAction.NONE -> {
                primaryIcon.setImageDrawable(null)
                secondaryIcon.setImageDrawable(null)
                primaryIcon.visibility = GONE
                secondaryIcon.visibility = GONE
            }
        }
        // INVISIBLE rather than GONE keeps the button's space, so the other keys do not shift when
        // the action is hidden.
        addButton.visibility = if (action == KeypadAction.NONE) INVISIBLE else VISIBLE
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and presses before any
     * call are dropped in notifyListener.
     */
    fun setListener(listener: KeypadListener) {
        this.listener = listener
    }

    /**
     * FrameLayout.setEnabled does not pass the state down to children, so each key's clickability
     * is set here by hand; super.setEnabled also updates the isEnabled value that bindKey reads.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        zeroKey.isClickable = enabled
        oneKey.isClickable = enabled
        twoKey.isClickable = enabled
        threeKey.isClickable = enabled
        fourKey.isClickable = enabled
        fiveKey.isClickable = enabled
        sixKey.isClickable = enabled
        sevenKey.isClickable = enabled
        eightKey.isClickable = enabled
        nineKey.isClickable = enabled
        addButton.isClickable = enabled
        decimalKey.isClickable = enabled
        doubleZeroKey.isClickable = enabled
    }

    /**
     * Chooses what the action button shows and emits; see setAction.
     */
    enum class KeypadAction {
        NONE,
        BACK,
        ADD
    }

    /**
     * Chooses which key fills the separator slot; see setDecimalMode.
     */
    enum class SeparatorMode {
        DECIMAL,
        DOUBLE_ZERO
    }

    /**
     * The action button contains the two icon views below; both are looked up inside it rather
     * than in the whole keypad.
     */
    private val addButton: View
    private val primaryIcon: ImageView
    private val secondaryIcon: ImageView
    private val decimalKey: View
    private val decimalText: TextView
    private val doubleZeroKey: View
    private val doubleZeroText: TextView
    private val zeroKey: View
    private val oneKey: View
    private val twoKey: View
    private val threeKey: View
    private val fourKey: View
    private val fiveKey: View
    private val sixKey: View
    private val sevenKey: View
    private val eightKey: View
    private val nineKey: View
    /**
     * Assigned in initDrawables, which init calls, so they are set before any public method can
     * run.
     */
    private lateinit var backDrawable: StateListDrawable
    private lateinit var addToCartDrawable: StateListDrawable
    private lateinit var addToCartPlusDrawable: StateListDrawable
    private var listener: KeypadListener? = null

    /**
     * Sets up the Drawables
     */
    private fun initDrawables() {
        // set up enabled versions of the icons
        val resources = resources
        // Each icon is created twice so the enabled and disabled copies can carry different tints;
        // mutate keeps a tint on one copy from reaching others that share the same drawable state,
        // and the !! throws if creation returns null.
        val add = VectorDrawableCompat.create(resources, DrawableRes.addIcon, context.theme)
        val addPlus = VectorDrawableCompat.create(resources, DrawableRes.addPlusIcon, context.theme)
        (add!!.mutate() as VectorDrawableCompat).setTint(
            ResourcesCompat.getColor(resources, ColorRes.primaryTint, context.theme)
        )
        (addPlus!!.mutate() as VectorDrawableCompat).setTint(
            ResourcesCompat.getColor(getResources(), ColorRes.primaryTint, context.theme)
        )

        // set up disabled versions of the icons
        val addDisabled = VectorDrawableCompat.create(getResources(), DrawableRes.addIcon, context.theme)
        val addPlusDisabled = VectorDrawableCompat.create(getResources(), DrawableRes.addPlusIcon, context.theme)
        (addDisabled!!.mutate() as VectorDrawableCompat).setTint(
            ResourcesCompat.getColor(resources, ColorRes.secondaryTint, context.theme)
        )
        (addPlusDisabled!!.mutate() as VectorDrawableCompat).setTint(
            ResourcesCompat.getColor(getResources(), ColorRes.secondaryTint, context.theme)
        )

        // now create two state drawables
        addToCartDrawable = StateListDrawable()
        addToCartPlusDrawable = StateListDrawable()
        // Each list holds one entry for enabled and one for not enabled, so every state matches
        // exactly one icon.
        addToCartDrawable.addState(intArrayOf(android.R.attr.state_enabled), add)
        addToCartPlusDrawable.addState(intArrayOf(android.R.attr.state_enabled), addPlus)
        addToCartDrawable.addState(intArrayOf(-android.R.attr.state_enabled), addDisabled)
        addToCartPlusDrawable.addState(intArrayOf(-android.R.attr.state_enabled), addPlusDisabled)

        // now same for the back button
        val backIconId = if (context.theme.isHighContrastEnabled) {
            // high contrast mode uses the high contrast drawable
            DrawableRes.backIconHighContrast
        } else {
            // not high contrast, use the regular drawable
            DrawableRes.backIcon
        }
        // back and backDisabled are two separate instances of the same resource; only backDisabled
        // is mutated before tinting.
        val back = VectorDrawableCompat.create(getResources(), backIconId, context.theme)
        val backDisabled = VectorDrawableCompat.create(getResources(), backIconId, context.theme)
        (backDisabled!!.mutate() as VectorDrawableCompat).setTint(
            ResourcesCompat.getColor(getResources(), ColorRes.secondaryTint, context.theme)
        )
        // In high contrast mode the enabled back icon takes its tint from the TintRes.appInfo
        // theme attribute rather than the primary tint color.
        if (context.theme.isHighContrastEnabled) {
            // in high contrast mode, tint with the color resolved from the theme attribute
            back?.setTint(context.theme.getColorAttr(TintRes.appInfo, 0))
        } else {
            // in normal mode, tint with the primary tint
            back?.setTint(ResourcesCompat.getColor(getResources(), ColorRes.primaryTint, context.theme))
        }
        backDrawable = StateListDrawable()
        backDrawable.addState(intArrayOf(android.R.attr.state_enabled), back)
        backDrawable.addState(intArrayOf(-android.R.attr.state_enabled), backDisabled)
        // Until setAction is called, the button shows the plain enabled ADD icons rather than the
        // state lists, and it emits ADD.
        primaryIcon.setImageDrawable(add)
        secondaryIcon.setImageDrawable(addPlus)
        addButton.contentDescription = context.getString(StringRes.addButtonLabel)
        bindKey(addButton, KeypadEvent(KeypadKey.ADD))
    }

    /**
     * The click goes through notifyListener, so the listener that is current at tap time gets the
     * event, even if it was set after binding. Clickability copies the view's current enabled
     * state, so a key bound while the keypad is disabled stays unclickable.
     */
    private fun bindKey(root: View, keyPad: KeypadEvent) {
        root.setOnClickListener { notifyListener(keyPad) }
        root.isClickable = isEnabled
    }

    private fun notifyListener(keyPad: KeypadEvent) {
        // Copied to a local so the null check and the call use the same reference.
        val listener = listener
        listener?.onKeypadEvent(keyPad)
    }

    /**
     * Inflation must come first, because every findViewById below relies on the inflated layout.
     * initDrawables must follow the icon lookups, since it sets images on those views.
     */
    init {
        inflate(context, LayoutRes.keypadLayout, this)
        addButton = findViewById(pm.ViewIds.addKey)
        primaryIcon = addButton.findViewById(pm.ViewIds.primaryIconId)
        secondaryIcon = addButton.findViewById(pm.ViewIds.secondaryIconId)
        decimalKey = findViewById(pm.ViewIds.decimalKey)
        decimalText = decimalKey.findViewById(pm.ViewIds.keyText)
        doubleZeroKey = findViewById(pm.ViewIds.doubleZeroKey)
        doubleZeroText = doubleZeroKey.findViewById(pm.ViewIds.keyText)
        zeroKey = findViewById(pm.ViewIds.zeroKey)
        oneKey = findViewById(pm.ViewIds.oneKey)
        twoKey = findViewById(pm.ViewIds.twoKey)
        threeKey = findViewById(pm.ViewIds.threeKey)
        fourKey = findViewById(pm.ViewIds.fourKey)
        fiveKey = findViewById(pm.ViewIds.fiveKey)
        sixKey = findViewById(pm.ViewIds.sixKey)
        sevenKey = findViewById(pm.ViewIds.sevenKey)
        eightKey = findViewById(pm.ViewIds.eightKey)
        nineKey = findViewById(pm.ViewIds.nineKey)
        // Each digit key gets its text, the same content description on both the label and the
        // key, and an event carrying its digit value as an Int.
        zeroKey.findViewById<TextView>(pm.ViewIds.keyText).text = "0"
        zeroKey.findViewById<TextView>(pm.ViewIds.keyText).contentDescription = "0"
        zeroKey.contentDescription = "0"
        bindKey(zeroKey, KeypadEvent(0))
        oneKey.findViewById<TextView>(pm.ViewIds.keyText).text = "1"
        oneKey.findViewById<TextView>(pm.ViewIds.keyText).contentDescription = "1"
        oneKey.contentDescription = "1"
        bindKey(oneKey, KeypadEvent(1))
        twoKey.findViewById<TextView>(pm.ViewIds.keyText).text = "2"
        twoKey.findViewById<TextView>(pm.ViewIds.keyText).contentDescription = "2"
        twoKey.contentDescription = "2"
        bindKey(twoKey, KeypadEvent(2))
        threeKey.findViewById<TextView>(pm.ViewIds.keyText).text = "3"
        threeKey.findViewById<TextView>(pm.ViewIds.keyText).contentDescription = "3"
        threeKey.contentDescription = "3"
        bindKey(threeKey, KeypadEvent(3))
        fourKey.findViewById<TextView>(pm.ViewIds.keyText).text = "4"
        fourKey.findViewById<TextView>(pm.ViewIds.keyText).contentDescription = "4"
        fourKey.contentDescription = "4"
        bindKey(fourKey, KeypadEvent(4))
        fiveKey.findViewById<TextView>(pm.ViewIds.keyText).text = "5"
        fiveKey.findViewById<TextView>(pm.ViewIds.keyText).contentDescription = "5"
        fiveKey.contentDescription = "5"
        bindKey(fiveKey, KeypadEvent(5))
        sixKey.findViewById<TextView>(pm.ViewIds.keyText).text = "6"
        sixKey.findViewById<TextView>(pm.ViewIds.keyText).contentDescription = "6"
        sixKey.contentDescription = "6"
        bindKey(sixKey, KeypadEvent(6))
        sevenKey.findViewById<TextView>(pm.ViewIds.keyText).text = "7"
        sevenKey.findViewById<TextView>(pm.ViewIds.keyText).contentDescription = "7"
        sevenKey.contentDescription = "7"
        bindKey(sevenKey, KeypadEvent(7))
        eightKey.findViewById<TextView>(pm.ViewIds.keyText).text = "8"
        eightKey.findViewById<TextView>(pm.ViewIds.keyText).contentDescription = "8"
        eightKey.contentDescription = "8"
        bindKey(eightKey, KeypadEvent(8))
        nineKey.findViewById<TextView>(pm.ViewIds.keyText).text = "9"
        nineKey.findViewById<TextView>(pm.ViewIds.keyText).contentDescription = "9"
        nineKey.contentDescription = "9"
        bindKey(nineKey, KeypadEvent(9))
        // Runs after the digit keys are bound, so by the time it rebinds the action button,
        // addButton and both icons are already assigned.
        initDrawables()
        // The separator comes from the default locale's currency format at construction time. For
        // example, Locale.US gives "." and Locale.GERMANY gives ",". A later locale change is not
        // picked up.
        decimalText.text = (NumberFormat.getCurrencyInstance(Locale.getDefault()) as DecimalFormat)
            .decimalFormatSymbols.decimalSeparator.toString()

        // manually padding so it fits nice
        val paint = decimalText.paint
        // ascent is negative and descent positive, so the sum is usually negative. For example,
        // ascent -28.0 and descent 7.0 give -21 after toInt truncates toward zero, and that
        // becomes the top padding.
        val padding = (paint.ascent() + paint.descent()).toInt()
        decimalText.setPadding(0, padding, 0, 0)
        bindKey(decimalKey, KeypadEvent(KeypadKey.DECIMAL))
        // The double-zero key shows a literal "00" but takes its spoken label from a string
        // resource.
        doubleZeroText.text = "00"
        doubleZeroKey.contentDescription = context.getString(StringRes.doubleZeroLabel)
        bindKey(doubleZeroKey, KeypadEvent(KeypadKey.DOUBLE_ZERO))
    }
}
