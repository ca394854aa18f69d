package moviestyle

import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.airbnb.lottie.value.LottieFrameInfo
import com.airbnb.lottie.value.LottieValueCallback

/**
 * Gives an animation layer the colour [colorRes] resolves to in [view]'s context, looked up on
 * each frame so a theme change shows at once.
 */
class ColorCallback(
    private val view: View,
    @ColorRes private val colorRes: Int,
) : LottieValueCallback<Int>() {

    override fun getValue(frameInfo: LottieFrameInfo<Int>): Int =
        ContextCompat.getColor(view.context, colorRes)
}
