/*
 * Button sizes as dimension resource ids for minimum height, text size and line height; DEFAULT is
 * the only entry.
 */
package app.ui.button

import androidx.annotation.DimenRes
import res.R

enum class ButtonSize(@DimenRes val minHeight: Int, @DimenRes val textSize: Int, @DimenRes val lineHeight: Int) {
    DEFAULT(R.dimen.button_min_height, R.dimen.button_text_size, R.dimen.button_line_height)
}
