package insets

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Pads the view by the system bars' insets on the chosen sides, on top of the padding it already
 * has, so its content is not drawn under the status or navigation bar. With [consume] the insets
 * stop here and do not reach the view's children.
 */
fun View.applySystemInsets(
    top: Boolean = false,
    bottom: Boolean = false,
    consume: Boolean = false,
) {
    val initialTop = paddingTop
    val initialBottom = paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(
            view.paddingLeft,
            if (top) initialTop + bars.top else view.paddingTop,
            view.paddingRight,
            if (bottom) initialBottom + bars.bottom else view.paddingBottom,
        )
        if (consume) WindowInsetsCompat.CONSUMED else windowInsets
    }
    ViewCompat.requestApplyInsets(this)
}
