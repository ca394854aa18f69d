/*
 * Pairs a view with a float rectangle; equality compares both.
 */
package app.clickable

import android.graphics.RectF
import android.view.View

data class ClickableItem (val view: View, val rect: RectF)
