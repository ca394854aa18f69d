/*
 * Shorthand setters for a view's visibility: gone, invisible or visible.
 */
package com.fenvevo.designlib.circuitui.extensions

import android.view.View

fun View.gone() { visibility = View.GONE }

fun View.invisible() { visibility = View.INVISIBLE }

fun View.visible() { visibility = View.VISIBLE }
