/*
 * Declares the drawable and string resources used to style a card reader.
 */
package ui.reader.style

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

interface ReaderStyle {
    @get:DrawableRes
    val iconRes: Int

    @get:StringRes
    val textRes: Int
}
