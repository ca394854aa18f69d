/*
 * Groups the views referenced by a ConstraintLayout helper into one accessibility node. The helper
 * itself is made focusable for screen readers. Before each layout, the referenced views and all
 * their descendants are marked not important for accessibility. When the helper populates an
 * accessibility event, its text is replaced with text gathered from those views, taken from
 * content descriptions or from each view's own populated text, walking visible descendants
 * recursively.
 */
package com.zalsavel.payments.android.ui.custom;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class ConstraintLayoutAccessibilityHelper extends ConstraintHelper {

    public ConstraintLayoutAccessibilityHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // setScreenReaderFocusable exists from API 28 (P); older versions fall back to plain
        // focusability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setScreenReaderFocusable(true);
        } else {
            setFocusable(true);
        }
    }

    /**
     * A content description takes precedence; otherwise the view's own
     * onPopulateAccessibilityEvent adds its text, and a null view adds nothing.
     */
    private final void appendViewText(View view, AccessibilityEvent accessibilityEvent) {
        if (view == null) return;
        CharSequence contentDescription = view.getContentDescription();
        if (contentDescription != null) {
            accessibilityEvent.getText().add(contentDescription);
        } else {
            view.onPopulateAccessibilityEvent(accessibilityEvent);
        }
    }

    /**
     * Marks the view and, depth-first, every descendant as not important.
     */
    private final void setChildrenNotImportant(View view) {
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ViewGroup viewGroup = view instanceof ViewGroup ? (ViewGroup) view : null;
        if (viewGroup != null) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                setChildrenNotImportant(childAt);
            }
        }
    }

    /**
     * Only visible children are visited, and nested groups are recursed into rather than appended,
     * so text comes from visible leaf views; a hidden group hides its whole subtree.
     */
    private final void collectChildText(View view, AccessibilityEvent accessibilityEvent) {
        ViewGroup viewGroup = view instanceof ViewGroup ? (ViewGroup) view : null;
        if (viewGroup != null) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt.getVisibility() == View.VISIBLE) {
                    ViewGroup childViewGroup = childAt instanceof ViewGroup ? (ViewGroup) childAt : null;
                    if (childViewGroup == null) {
                        appendViewText(childAt, accessibilityEvent);
                    } else {
                        collectChildText(childAt, accessibilityEvent);
                    }
                }
            }
        }
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        ConstraintLayout constraintLayout = getParent() instanceof ConstraintLayout ? (ConstraintLayout) getParent() : null;
        if (constraintLayout == null) return;
        // Clears the text added by super, so the event carries only the referenced views' text.
        event.getText().clear();
        for (int i : mIds) {
            // An id of 0 ends collection, and any ids after it are not read.
            if (i == 0) return;
            View childView = constraintLayout.getViewById(i);
            appendViewText(childView, event);
            // A hidden referenced view still adds its own text above, but its children are
            // skipped.
            if (childView != null && childView.getVisibility() == View.VISIBLE) {
                collectChildText(childView, event);
            }
        }
    }

    @Override
    public void updatePreLayout(ConstraintLayout container) {
        super.updatePreLayout(container);
        String str = mReferenceIds;
        if (str != null) {
            setIds(str);
        }
        for (int i : mIds) {
            View v = container.getViewById(i);
            if (v != null) {
                // The referenced view and its descendants lose importance, leaving this helper as
                // the single node that speaks for the group.
                v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            ViewGroup viewGroup = v instanceof ViewGroup ? (ViewGroup) v : null;
            if (viewGroup != null) {
                int childCount = viewGroup.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    View child = viewGroup.getChildAt(j);
                    setChildrenNotImportant(child);
                }
            }
        }
    }
}
