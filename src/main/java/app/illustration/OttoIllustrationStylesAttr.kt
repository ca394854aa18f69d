/*
 * Reads three color resource ids from a styled attribute array once, at construction, then
 * recycles the array, which callers must not use again.
 */
package app.illustration

import analytics.AttrIds
import analytics.ColorRes
import android.content.res.TypedArray

data class OttoIllustrationStylesAttr(private val attrsTypedArray: TypedArray) {

    var firstResId: Int = ColorRes.defaultFirst
        private set

    var secondResId: Int = ColorRes.defaultSecond
        private set

    var thirdResId: Int = ColorRes.defaultThird
        private set

    init {
        // Each read falls back to the preset ColorRes id copied here when its attribute is not
        // set.
        val defaultFirstResId = firstResId
        val defaultSecondResId = secondResId
        val defaultThirdResId = thirdResId

        try {
            firstResId = attrsTypedArray.getResourceId(AttrIds.illustrationStyleFirst, defaultFirstResId)
            secondResId = attrsTypedArray.getResourceId(AttrIds.illustrationStyleSecond, defaultSecondResId)
            thirdResId = attrsTypedArray.getResourceId(AttrIds.illustrationStyleThird, defaultThirdResId)
        } finally {
            attrsTypedArray.recycle()
        }
    }
}
