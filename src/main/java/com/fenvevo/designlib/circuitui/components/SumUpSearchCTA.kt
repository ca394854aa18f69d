/*
 * Shows a search call-to-action layout whose label text is read once at construction from the
 * sumupLabel attribute of the SumUpSearchCTA styleable.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.Nullable
import com.fenvevo.designlib.circuitui.R

@Suppress("StringLiteralDuplication")
class SumUpSearchCTA @JvmOverloads constructor(
    context: Context,
    @Nullable attributes: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : FrameLayout(context, attributes, defStyleAttr) {
    init {
        inflate(context, R.layout.sumup_search_cta, this)
        val attrs: TypedArray = context.theme.obtainStyledAttributes(
            attributes,
            R.styleable.SumUpSearchCTA,
            defStyleAttr,
            0
        )
        // If the attribute is not defined, getString returns null and the label is left empty;
        // recycle in finally releases the TypedArray even if the lookup throws.
        try {
            findViewById<TextView>(R.id.tv_search).text =
                attrs.getString(R.styleable.SumUpSearchCTA_sumupLabel)
        } finally {
            attrs.recycle()
        }
    }
}
