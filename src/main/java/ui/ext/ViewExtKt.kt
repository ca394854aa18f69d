/*
 * Helpers for View, Button and Context covering touch targets, underline flags, child state,
 * selectable backgrounds and visibility. The two touch-target functions post their work, so the
 * hit rect is read on a later pass of the UI thread rather than during the call. They set or clear
 * the parent's TouchDelegate. A parent holds only one delegate, so a second child that expands its
 * target replaces the first child's delegate.
 */
package ui.ext

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcelable
import android.util.SparseArray
import android.util.TypedValue
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.children

fun Context.dpToPx(value: Int): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics)
}

fun View.removeAccessibleTouchTarget() {
    post {
        removeTouchDelegate()
    }
}

private fun View.removeTouchDelegate() {
    val parent = parent as? View ?: return
    // Clears whatever delegate the parent holds, even one that was set for another child.
    parent.touchDelegate = null
}

fun Button.resetPaintFlags() {
    // Clears only the underline bit and keeps all other paint flags.
    paintFlags = paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
}

fun ViewGroup.restoreChildStates(childViewStates: SparseArray<Parcelable>) {
    this.children.forEach { it.restoreHierarchyState(childViewStates) }
}

fun ViewGroup.saveChildStates(): SparseArray<Parcelable> {
    val childViewStates = SparseArray<Parcelable>()
    this.children.forEach { it.saveHierarchyState(childViewStates) }
    return childViewStates
}

fun View.setAccessibleTouchTarget() {
    post {
        expandTouchTarget()
    }
}

private fun View.expandTouchTarget() {
    val bounds = Rect()
    getHitRect(bounds)
    context.dpToPx(48).let { minHitAreaSize ->
        if (minHitAreaSize > bounds.bottom - bounds.top) {
            // Adds half the shortfall plus one pixel to each side. For example, 48 dp at density 2
            // is 96 px; a view 40 px tall grows by 29 px on each side and ends up 98 px tall.
            val additionalHeight = ((minHitAreaSize - (bounds.bottom - bounds.top)) / 2.0f).toInt() + 1
            bounds.top -= additionalHeight
            bounds.bottom += additionalHeight
        }

        if (minHitAreaSize > bounds.right - bounds.left) {
            val additionalWidth = ((minHitAreaSize - (bounds.right - bounds.left)) / 2.0f).toInt() + 1
            bounds.left -= additionalWidth
            bounds.right += additionalWidth
        }
    }

    val parent = parent as? View ?: return
    parent.touchDelegate = TouchDelegate(bounds, this)
}

fun View.setSelectableBackground() {
    val typedValue = TypedValue()
    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
    setBackgroundResource(typedValue.resourceId)
}

fun Button.underline() {
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

fun View.setVisible(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}
