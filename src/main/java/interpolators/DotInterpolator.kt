package interpolators

import android.view.animation.Interpolator
import kotlin.math.PI
import kotlin.math.cos

/**
 * Plays a pager dot animation backwards with the accelerate-decelerate curve, so the animator
 * that grows or shrinks a dot also brings it back: 0 gives the end value and 1 the start value.
 */
class DotInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float =
        (cos((2f - input) * PI) / 2.0 + 0.5).toFloat()
}
