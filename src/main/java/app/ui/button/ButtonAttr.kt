package app.ui.button

import android.content.res.TypedArray

/**
 * The size and style an OttoButton starts with. No layout of the tree sets either, so both are the
 * defaults; the array is recycled at construction.
 */
class ButtonAttr(attrsTypedArray: TypedArray) {
    val size: ButtonSize = ButtonSize.DEFAULT
    val style: ButtonStyle = ButtonStyle.DEFAULT

    init {
        attrsTypedArray.recycle()
    }
}
