package ui.ext

import android.os.Build
import android.view.View

/**
 * Marks the view's content as sensitive, so screen sharing and recording hide it (Android 15 and
 * later; earlier versions have no such flag and the view is left as it is).
 */
fun protectSensitiveView(view: View) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        view.contentSensitivity = View.CONTENT_SENSITIVITY_SENSITIVE
    }
}

/**
 * Undoes protectSensitiveView: the view's content is shown again when the screen is shared.
 */
fun unprotectSensitiveView(view: View) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        view.contentSensitivity = View.CONTENT_SENSITIVITY_NOT_SENSITIVE
    }
}
