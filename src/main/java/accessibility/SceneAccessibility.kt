package accessibility

import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.ViewCompat

/**
 * Lets screen readers treat a freshly entered scene part as one focusable unit and moves their
 * focus to it, so its instructions are read out.
 */
fun View.setupAccessibility() {
    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
    ViewCompat.setScreenReaderFocusable(this, true)
    sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
}

/**
 * Tells screen readers that this view's content or visibility changed, so they read it again.
 */
fun View.refreshAccessibility() {
    sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
}
