/*
 * Pairs a view with its RectF bounds as one immutable value.
 */
package app.ui.theming

import android.graphics.RectF
import android.view.View

internal data class ClickableItem(val view: View, val rect: RectF)
