/*
 * Context helpers that find the hosting AppCompatActivity and detect an enabled spoken-feedback
 * accessibility service.
 */
package ui.ext

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.content.ContextWrapper
import android.view.accessibility.AccessibilityManager
import androidx.appcompat.app.AppCompatActivity

/**
 * Unwraps ContextWrapper layers recursively and returns null once it reaches a context that is
 * neither an AppCompatActivity nor a wrapper.
 */
tailrec fun Context.findActivity(): AppCompatActivity? {
    return when (this) {
        is AppCompatActivity -> this
        is ContextWrapper -> this.baseContext.findActivity()
        else -> null
    }
}

fun Context.isAccessibilityServiceEnabled(): Boolean {
    val am = getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
    return am.isEnabled && am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN)
            .isNotEmpty()
}
