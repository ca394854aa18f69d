/*
 * Folds a set of referenced views into one accessibility node. Before layout, updatePreLayout
 * marks every referenced view and all its descendants as not important for accessibility, while
 * init makes the helper itself focusable and important, so screen readers stop on the helper
 * alone. When an accessibility event is populated for the helper, onPopulateAccessibilityEvent
 * replaces its text with the content descriptions, or self-populated text, of the referenced views
 * and their visible descendants. It walks them depth-first in id order.
 */
package com.torlatro.sdk.feature.cardreader.ui.custom

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import androidx.constraintlayout.widget.ConstraintHelper
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Groups the referenced views into a single accessibility node that announces their content.
 */
class ConstraintLayoutAccessibilityHelper(context: Context, attr: AttributeSet) :
    ConstraintHelper(context, attr) {

    /**
     * The helper has to be reachable by screen readers, because the views it gathers are hidden
     * from them by updatePreLayout.
     */
    init {
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        isFocusable = true
        // isScreenReaderFocusable exists only from API 28, so older versions rely on isFocusable
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            isScreenReaderFocusable = true
        }
    }

    /**
     * Recurses through the whole subtree. For a group with no children, the range 0..-1 is empty,
     * so the recursion stops there.
     */
    private fun hideFromAccessibility(view: View) {
        view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        if (view is ViewGroup)
            for (i in 0..(view.childCount - 1)) {
                val child = view.getChildAt(i)
                hideFromAccessibility(child)
            }
    }

    /**
     * Only visible children are walked, and an invisible child's whole subtree is skipped. Leaf
     * views add their own text. Nested groups contribute only through their children, never
     * through their own description.
     */
    private fun addChildrenToAccessibilityEvent(view: View, event: AccessibilityEvent) {
        if (view is ViewGroup) {
            for (i in 0..(view.childCount - 1)) {
                val viewG = view.getChildAt(i)
                if (viewG.visibility == View.VISIBLE) {
                    if (viewG !is ViewGroup) {
                        addViewToAccessibilityEvent(viewG, event)
                    } else {
                        addChildrenToAccessibilityEvent(viewG, event)
                    }
                }

            }
        }
    }

    /**
     * Adds view content descriptions to an accessibility event, or calls [View.onPopulateAccessibilityEvent].
     */
    private fun addViewToAccessibilityEvent(view: View?, event: AccessibilityEvent) {
        if (view == null) return

        // A content description takes priority, so the view's own onPopulateAccessibilityEvent is
        // not consulted when one is set.
        val cd = view.contentDescription
        if (cd != null) {
            event.text.add(cd)
            return
        }

        view.onPopulateAccessibilityEvent(event)
    }

    /**
     * Clears the accessibility event text and adds relevant child view descriptions.
     */
    override fun onPopulateAccessibilityEvent(event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(event)
        // Ids are resolved against the parent layout. Outside a ConstraintLayout this returns
        // before clearing, so the event keeps what super added.
        val parent = parent as? ConstraintLayout ?: return
        with(event) {
            text.clear()
            // The id array may hold unused trailing slots, which are zero
            for (id in mIds) {
                // This return leaves the whole method, not just the loop, so any ids after the
                // first zero are ignored.
                if (id == 0) return
                val view = parent.getViewById(id)
                addViewToAccessibilityEvent(view, event)
                // The referenced view's own text is added whatever its visibility. Only the
                // descent into its children requires it to be VISIBLE.
                if (view != null && view.visibility == VISIBLE) {
                    addChildrenToAccessibilityEvent(view, event)
                }
            }
        }
    }

    /**
     * Hides the referenced views and all their children from accessibility.
     */
    override fun updatePreLayout(container: ConstraintLayout) {
        super.updatePreLayout(container)

        // Applies ids given by reference names so that mIds is filled before it is iterated.
        mReferenceIds?.let { setIds(it) }

        mIds.forEach { referenceId ->
            val view = container.getViewById(referenceId)
            // Silences the referenced view itself. Its children are silenced one by one through
            // hideFromAccessibility.
            view?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            (view as? ViewGroup)?.let { viewGroup ->
                for (index in 0 until viewGroup.childCount) {
                    hideFromAccessibility(viewGroup.getChildAt(index))
                }
            }
        }
    }
}
