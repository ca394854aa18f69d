/*
 * Each style holds resource ids in constructor order: stroke colour, background tint, ripple
 * colour, stroke width, icon tint and text colour.
 */
package app.ui.button

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import res.R

/**
 * The colours of an OttoButton; the inline styles draw no background and are underlined.
 */
enum class ButtonStyle(
    @ColorRes val strokeColorRes: Int,
    @ColorRes val backgroundTintRes: Int,
    @ColorRes val rippleColorRes: Int,
    @DimenRes val strokeWidthRes: Int,
    @ColorRes val iconTintRes: Int,
    @ColorRes val textColorRes: Int,
) {
    /**
     * DEFAULT uses one colour for both stroke and background tint, and one for both icon and text.
     */
    DEFAULT(R.color.button_background, R.color.button_background, R.color.button_ripple, R.dimen.button_stroke_width, R.color.button_text, R.color.button_text),
    /**
     * INLINE_DESTRUCTIVE differs from INLINE only in the colour of its icon and text.
     */
    INLINE(android.R.color.transparent, android.R.color.transparent, R.color.button_ripple, R.dimen.button_stroke_width, R.color.button_inline_text, R.color.button_inline_text),
    INLINE_DESTRUCTIVE(android.R.color.transparent, android.R.color.transparent, R.color.button_ripple, R.dimen.button_stroke_width, R.color.button_destructive_text, R.color.button_destructive_text),
}
