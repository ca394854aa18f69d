/*
 * Helpers that make Android views speak to screen readers. announce sends a raw announcement
 * event, while announceView and announceTextView either speak text for a view that already has
 * focus or move focus so the service reads the view. hideFromAccessibility removes a whole subtree
 * from accessibility, and setAccessibilityConfig installs a delegate driven by an
 * AccessibilityConfig.
 */
package accessibility

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.TextView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

internal fun AccessibilityManager.announce(text: String) {
    // The guard is needed because AccessibilityManager.sendAccessibilityEvent throws
    // IllegalStateException when accessibility is off.
    if (isEnabled) {
        @Suppress("DEPRECATION")
        val event = AccessibilityEvent.obtain()
        event.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
        event.text.add(text)
        sendAccessibilityEvent(event)
    }
}

/**
 * Recursion marks this view and every descendant as not important, so the whole subtree drops out
 * of the accessibility tree.
 */
internal fun View.hideFromAccessibility() {
    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    (this as? ViewGroup)
        ?.let { v ->
            for (i in 0 until v.childCount) {
                v.getChildAt(i).hideFromAccessibility()
            }
        }
}

fun Context.getAccessibilityManager(): AccessibilityManager {
    return getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
}

/**
 * The explicit announcement wins, then a non-empty content description. If both are missing or
 * empty, the view takes the focus branch even when it already has focus.
 */
fun View.announceView(announcement: String? = null, isImportant: Boolean = false) {
    val manager = context.getAccessibilityManager()

    if (!manager.isEnabled) return

    // Interrupting first stops current speech, so this announcement is not queued behind it.
    if (isImportant)
        manager.interrupt()

    val text = announcement ?: contentDescription?.takeIf { it.isNotEmpty() }?.toString()

    // A view that already has accessibility focus gets its text spoken directly. Any other view is
    // given focus and sent a focused event, so the service reads it.
    if (isAccessibilityFocused && text != null) {
        manager.announce(text)
    } else {
        requestFocus()
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }
}

fun TextView.announceTextView(isImportant: Boolean = false) {
    val manager = context.getAccessibilityManager()

    if (!manager.isEnabled) return

    if (isImportant)
        manager.interrupt()

    // A focused text view always has something to speak, because the text fallback is never null;
    // empty text gives an empty announcement.
    if (isAccessibilityFocused) {
        // For text views we announce the content description, if there is one, or the text written
        // on that view.
        val text = contentDescription?.takeIf { it.isNotEmpty() }?.toString() ?: text.toString()
        manager.announce(text)
    } else {
        requestFocus()
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }
}

/**
 * The block runs once on a fresh config that the delegate captures. Setting the delegate replaces
 * any earlier one on this view.
 */
fun View.setAccessibilityConfig(block: AccessibilityConfig.() -> Unit) {
    val config = AccessibilityConfig().apply(block)
    ViewCompat.setAccessibilityDelegate(
        this,
        object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityEvent(
                host: View,
                event: AccessibilityEvent,
            ) {
                super.onInitializeAccessibilityEvent(host, event)
                event?.apply {
                    config.className?.let { className = it }
                    // action runs every time a focus event is initialized for this view, not just
                    // once.
                    if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                        config.action?.invoke()
                    }
                }
            }

            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info?.apply {
                    config.className?.let { setClassName(it) }
                    // A null checked leaves the node's default. true adds ACTION_CLEAR_SELECTION
                    // and false removes it.
                    config.checked
                        ?.also {
                            setChecked(it)
                            if (it) {
                                addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLEAR_SELECTION)
                            } else {
                                removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLEAR_SELECTION)
                            }
                        }
                }
            }
        },
    )
}

// Inserts a space after every character of the content.
fun View.setSpacedContentDescription(content: String) =
    content.takeIf { it.isNotEmpty() }?.let {
        // Regex "." does not match line breaks. For example, "12" becomes "1 2 ", with a trailing
        // space, and empty content leaves the description unchanged.
        contentDescription = Regex(".").replace(content, "\$0 ")
    }
