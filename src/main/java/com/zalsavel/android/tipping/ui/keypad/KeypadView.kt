/*
 * Builds a numeric keypad from an inflated layout: digit keys 0 to 9, a double-zero key, a decimal
 * key labelled with the default locale's currency decimal separator, and an add key. Each key view
 * gets a click listener bound to a fixed KeypadKey, which goes to keypadListener when one is set.
 * initDrawables prepares tinted enabled and disabled icon variants and state lists. setEnabled
 * toggles the clickability of every key so that a disabled keypad ignores taps.
 */
package com.zalsavel.android.tipping.ui.keypad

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
import keytypes.KeyType
import tipping.R
import keypadinput.KeypadKey
import keypadinput.KeypadListener

/**
 * Key labels are set from literal strings, which this lint check would otherwise flag.
 */
@SuppressLint("SetTextI18n")
class KeypadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val addToCartIcon: ImageView
    lateinit private var addToCartDrawable: StateListDrawable

    private val addToCartPlusIcon: ImageView
    lateinit private var addToCartPlusDrawable: StateListDrawable

    lateinit private var backDrawable: StateListDrawable

    /**
     * Receives each key click; while it is null, clicks are dropped.
     */
    var keypadListener: KeypadListener? = null

    private val addButton: View
    private val decimalKey: View
    private val doubleZeroKey: View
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
     * Order matters here: views are looked up only after inflation, and initDrawables runs after
     * addToCartIcon and addToCartPlusIcon are assigned, because it sets their images and binds the
     * add key.
     */
    init {
        inflate(context, R.layout.view_keypad, this)
        addButton = findViewById(R.id.keypad_add)
        addToCartIcon = addButton.findViewById(R.id.add_to_cart_icon)
        addToCartPlusIcon = addButton.findViewById(R.id.add_to_cart_plus_icon)
        decimalKey = findViewById(R.id.keypad_decimal)
        val decimalLabel = decimalKey.findViewById<TextView>(R.id.key_label)
        doubleZeroKey = findViewById(R.id.keypad_double_zero)
        val doubleZeroLabel = doubleZeroKey.findViewById<TextView>(R.id.key_label)
        zeroKey = findViewById(R.id.keypad_0)
        oneKey = findViewById(R.id.keypad_1)
        twoKey = findViewById(R.id.keypad_2)
        threeKey = findViewById(R.id.keypad_3)
        fourKey = findViewById(R.id.keypad_4)
        fiveKey = findViewById(R.id.keypad_5)
        sixKey = findViewById(R.id.keypad_6)
        sevenKey = findViewById(R.id.keypad_7)
        eightKey = findViewById(R.id.keypad_8)
        nineKey = findViewById(R.id.keypad_9)


        // Every digit key uses the key_label id, so each label is looked up inside its own key
        // view and given that key's digit.
        val zeroLabel = zeroKey.findViewById<TextView>(R.id.key_label)
        zeroLabel.text = "0"
        bindKey(zeroKey, KeypadKey(0))
        val oneLabel = oneKey.findViewById<TextView>(R.id.key_label)
        oneLabel.text = "1"
        bindKey(oneKey, KeypadKey(1))
        val twoLabel = twoKey.findViewById<TextView>(R.id.key_label)
        twoLabel.text = "2"
        bindKey(twoKey, KeypadKey(2))
        val threeLabel = threeKey.findViewById<TextView>(R.id.key_label)
        threeLabel.text = "3"
        bindKey(threeKey, KeypadKey(3))
        val fourLabel = fourKey.findViewById<TextView>(R.id.key_label)
        fourLabel.text = "4"
        bindKey(fourKey, KeypadKey(4))
        val fiveLabel = fiveKey.findViewById<TextView>(R.id.key_label)
        fiveLabel.text = "5"
        bindKey(fiveKey, KeypadKey(5))
        val sixLabel = sixKey.findViewById<TextView>(R.id.key_label)
        sixLabel.text = "6"
        bindKey(sixKey, KeypadKey(6))
        val sevenLabel = sevenKey.findViewById<TextView>(R.id.key_label)
        sevenLabel.text = "7"
        bindKey(sevenKey, KeypadKey(7))
        val eightLabel = eightKey.findViewById<TextView>(R.id.key_label)
        eightLabel.text = "8"
        bindKey(eightKey, KeypadKey(8))
        val nineLabel = nineKey.findViewById<TextView>(R.id.key_label)
        nineLabel.text = "9"
        bindKey(nineKey, KeypadKey(9))

        initDrawables()

        // The separator follows the default locale, for example "." for Locale.US and "," for
        // Locale.GERMANY; the cast expects the currency format to be a DecimalFormat.
        val format = NumberFormat.getCurrencyInstance(Locale.getDefault())
        decimalLabel.text = (format as DecimalFormat).decimalFormatSymbols.decimalSeparator.toString()
        // Ascent is negative, so the top padding is usually negative: an ascent of -30 and a
        // descent of 8 give -22 px, which shifts the label's content upward.
        decimalLabel.setPadding(0, (decimalLabel.paint.ascent() + decimalLabel.paint.descent()).toInt(), 0, 0)
        bindKey(decimalKey, KeypadKey(KeyType.DECIMAL))

        doubleZeroLabel.text = "00"
        bindKey(doubleZeroKey, KeypadKey(KeyType.DOUBLE_ZERO))
    }

    /**
     * mutate gives each drawable its own state, so tinting one copy does not recolour others
     * loaded from the same resource; that is why the enabled and disabled variants are separate
     * instances.
     */
    private fun initDrawables() {
        val plusEnabled = VectorDrawableCompat.create(
                resources,
                R.drawable.ic_keypad_plus, context.theme
        )
        val addIconEnabled = VectorDrawableCompat.create(
                resources, R.drawable.ic_keypad_add,
                context.theme
        )

        (plusEnabled!!.mutate() as VectorDrawableCompat).setTint(
                ResourcesCompat.getColor(
                        resources,
                        R.color.keypad_icon_enabled,
                        context.theme
                )
        )
        (addIconEnabled!!.mutate() as VectorDrawableCompat).setTint(
                ResourcesCompat.getColor(
                        resources,
                        R.color.keypad_icon_enabled,
                        context.theme
                )
        )

        val plusDisabled = VectorDrawableCompat.create(
                resources, R.drawable.ic_keypad_plus,
                context.theme
        )
        val addIconDisabled = VectorDrawableCompat.create(
                resources, R.drawable.ic_keypad_add,
                context.theme
        )

        (plusDisabled!!.mutate() as VectorDrawableCompat).setTint(
                ResourcesCompat.getColor(
                        resources,
                        R.color.keypad_icon_disabled,
                        context.theme
                )
        )
        (addIconDisabled!!.mutate() as VectorDrawableCompat).setTint(
                ResourcesCompat.getColor(
                        resources,
                        R.color.keypad_icon_disabled,
                        context.theme
                )
        )

        // A StateListDrawable shows the first entry whose state set matches the view's state, and
        // -state_enabled matches a disabled view.
        addToCartDrawable = StateListDrawable()
        addToCartPlusDrawable = StateListDrawable()

        addToCartDrawable.addState(intArrayOf(android.R.attr.state_enabled), plusEnabled)
        addToCartPlusDrawable.addState(intArrayOf(android.R.attr.state_enabled), plusEnabled)
        addToCartDrawable.addState(intArrayOf(-android.R.attr.state_enabled), plusDisabled)
        addToCartPlusDrawable.addState(intArrayOf(android.R.attr.state_enabled), addIconDisabled)

        // The enabled delete icon is left untinted, so it keeps its resource colour.
        val deleteIconEnabled = VectorDrawableCompat.create(
                resources, R.drawable.ic_keypad_delete,
                context.theme
        )

        val deleteIconDisabled = VectorDrawableCompat.create(
                resources, R.drawable.ic_keypad_delete,
                context.theme
        )

        (deleteIconDisabled!!.mutate() as VectorDrawableCompat).setTint(
                ResourcesCompat.getColor(
                        resources,
                        R.color.keypad_icon_disabled,
                        context.theme
                )
        )

        backDrawable = StateListDrawable()
        backDrawable.addState(intArrayOf(android.R.attr.state_enabled), deleteIconEnabled)
        backDrawable.addState(intArrayOf(-android.R.attr.state_enabled), deleteIconDisabled)

        // The icons are given the tinted enabled drawables directly, not through a state list.
        addToCartIcon.setImageDrawable(plusEnabled)

        addToCartPlusIcon.setImageDrawable(addIconEnabled)
        bindKey(addButton, KeypadKey(KeyType.ADD))
    }

    /**
     * Every click on this view sends the same KeypadKey captured here.
     */
    private fun bindKey(
            view: View,
            key: KeypadKey
    ) {
        view.setOnClickListener { notifyKeyClicked(key, it) }
    }

    /**
     * The clicked view is not passed on; only the key reaches the listener.
     */
    private fun notifyKeyClicked(
            key: KeypadKey,
            view: View?
    ) {
        keypadListener?.onKeyClicked(key)
    }

    /**
     * super.setEnabled changes only this container, so each key's clickable flag is set as well;
     * while it is false, the key views do not treat taps as clicks. A later setOnClickListener on
     * a key would make that key clickable again.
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
}
