/*
 * Extends the material bottom sheet behaviour with a lock flag. While the flag is set, every touch
 * and nested-scroll callback overridden here skips the superclass and reports no interest, so the
 * user can't drag or fling the sheet. Both the untyped and the typed nested-scroll overloads are
 * overridden, so neither dispatch route reaches the superclass while locked.
 */
package com.zalsavel.ui.components.modal

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The nullable context is force-unwrapped, so a null context throws a NullPointerException during
 * construction.
 */
class LockableBottomSheetBehavior<V : View>(context: Context?, attrs: AttributeSet?) : BottomSheetBehavior<V>(context!!, attrs) {
    private var isLocked = false
    /**
     * Applies from the next event on. Only gestures that reach these overrides are blocked;
     * inherited state changes made in code are untouched by this class.
     */
    fun setLocked(locked: Boolean) {
        isLocked = locked
    }

    /**
     * Returning false while locked means the behaviour never claims the gesture, leaving touches
     * to the child.
     */
    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        return if (!isLocked) {
            super.onInterceptTouchEvent(parent, child, event)
        } else false
    }

    override fun onNestedPreFling(coordinatorLayout: CoordinatorLayout, child: V, target: View, velocityX: Float, velocityY: Float): Boolean {
        return if (!isLocked) {
            super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY)
        } else false
    }

    /**
     * While locked, consumed is left untouched, so the inner scrolling view receives the whole dy
     * instead of the sheet moving first.
     */
    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, dx: Int, dy: Int, consumed: IntArray) {
        if (!isLocked) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed)
        }
    }

    /**
     * Refusing the start means the coordinator sends this behaviour no further nested-scroll calls
     * for that gesture.
     */
    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View, target: View, nestedScrollAxes: Int): Boolean {
        return if (!isLocked) {
            super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes)
        } else false
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View) {
        if (!isLocked) {
            super.onStopNestedScroll(coordinatorLayout, child, target)
        }
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        return if (!isLocked) {
            super.onTouchEvent(parent, child, event)
        } else false
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (!isLocked) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        }
    }

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        return if (!isLocked) {
            super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)
        } else false
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, type: Int) {
        if (!isLocked) {
            super.onStopNestedScroll(coordinatorLayout, child, target, type)
        }
    }

}
