/*
 * Maps each reader model and color to the drawable and string resource ids that ReaderStyle asks
 * for, with one singleton object per variant, so callers pick an object and read iconRes and
 * textRes.
 */
package ui.reader.style

import com.cyridor.dispatch.R

/** The picture and the name shown for each reader model and color. */
object MirivoV1Style : ReaderStyle {
    override val iconRes: Int get() = R.drawable.reader_confirm
    override val textRes: Int get() = R.string.reader_name_mirivo_v1
}

/**
 * The three V2 colors differ only in their idle front drawable, and all of them share the V2 name
 * string.
 */
object MirivoV2DefaultStyle : ReaderStyle {
    override val iconRes: Int get() = R.drawable.reader_idle_front_white
    override val textRes: Int get() = R.string.reader_name_mirivo_v2
}

object MirivoV2BlackStyle : ReaderStyle {
    override val iconRes: Int get() = R.drawable.reader_idle_front_black
    override val textRes: Int get() = R.string.reader_name_mirivo_v2
}

object MirivoV2OceanStyle : ReaderStyle {
    override val iconRes: Int get() = R.drawable.reader_idle_front_ocean
    override val textRes: Int get() = R.string.reader_name_mirivo_v2
}

/**
 * Uses the same reader_confirm drawable as the V1 style, but shows the touch model's name.
 */
object MirivoTouchV1Style : ReaderStyle {
    override val iconRes: Int get() = R.drawable.reader_confirm
    override val textRes: Int get() = R.string.reader_name_mirivo_touch_v1
}

object MirivoV3DefaultStyle : ReaderStyle {
    override val iconRes: Int get() = R.drawable.reader_confirm_mirivo_v3
    override val textRes: Int get() = R.string.reader_name_mirivo_v3
}

/**
 * Unlike the default V3 style, the black one shows an overlay drawable instead of the confirm
 * picture.
 */
object MirivoV3BlackStyle : ReaderStyle {
    override val iconRes: Int get() = R.drawable.reader_overlay_mirivo_v3_black
    override val textRes: Int get() = R.string.reader_name_mirivo_v3
}
