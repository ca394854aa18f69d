/*
 * True only when the system font scale exceeds 1.0, for example 1.15.
 */
package accessibility

import android.content.Context

internal fun Context.isLargeFontScale() =
    resources.configuration.fontScale > 1.0f
