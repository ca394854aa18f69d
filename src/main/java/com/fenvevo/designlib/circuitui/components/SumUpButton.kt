/*
 * At construction the button reads its type from XML and passes it to setType. setType stores the
 * type and pushes its background, text colour and icon colour to SumUpButtonBase, and textColorRes
 * follows whatever type is current.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SumUpButtonType
import com.fenvevo.designlib.circuitui.models.getButtonTypeFromIndex

/**
 * The Circuit UI button. Its [SumUpButtonType] (the sumupButtonType attribute, PRIMARY unless set)
 * chooses the background and the text colour.
 */
class SumUpButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SumUpButtonBase(context, attrs) {

    var type: SumUpButtonType = SumUpButtonType.PRIMARY
        private set

    override val textColorRes: Int
        get() = type.textColorRes

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.SumUpButton)
        try {
            setType(getButtonTypeFromIndex(attributes.getInt(R.styleable.SumUpButton_sumupButtonType, 0)))
        } finally {
            // Recycling in finally frees the TypedArray even when setType throws.
            attributes.recycle()
        }
    }

    fun setType(type: SumUpButtonType) {
        this.type = type
        updateBackground(type.backgroundDrawableRes)
        // The icon takes the text colour, so the icon and the label always match.
        updateTextColor(type.textColorRes)
        updateIconColor(type.textColorRes)
    }
}
