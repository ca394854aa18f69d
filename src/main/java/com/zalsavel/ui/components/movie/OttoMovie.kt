/*
 * Shows a looping Lottie animation picked from XML attributes or from setIllustration, and
 * recolors its layers from an IllustrationTheme. The constructor reads the OttoMovie styleable
 * into componentAttributes and then passes its productTier and colorScheme to setIllustration.
 * Each setIllustration call throws away the current child and builds a fresh LottieAnimationView.
 * It then registers color callbacks through bindColors and starts playback. The view keeps the
 * last animation, the style and the current animationView.
 */
package com.zalsavel.ui.components.movie

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import app.illustration.OttoIllustrationStylesAttr
import app.illustration.IllustrationTheme
import moviestyle.ColorCallback
import app.ui.style.IllustrationLayer
import app.ui.style.ProductTier as RawAnimation
import app.ui.style.StyledAttributes
import uikit.R
import analytics.AttrIds
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieProperty

class OttoMovie @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Last animation passed to setIllustration; null leaves the layout with no child.
     */
    private var animation: RawAnimation? = null
    private var style: IllustrationTheme = IllustrationTheme.DEFAULT
    private lateinit var componentAttributes: StyledAttributes
    /**
     * Replaced by each setIllustration call with a non-null animation; null until the first such
     * call.
     */
    private var animationView: LottieAnimationView? = null

    init {
        // Must run first, because componentAttributes is lateinit and applyComponentAttributes
        // reads it.
        readComponentAttributes(attrs)
        applyComponentAttributes()
    }

    @SuppressLint("CustomViewStyleable")
    private fun getIllustrationAttributes(style: IllustrationTheme): OttoIllustrationStylesAttr =
        OttoIllustrationStylesAttr(
            context.obtainStyledAttributes(
                style.styleRes,
                AttrIds.OttoIllustration
            )
        )

    // Gets attributes from xml
    private fun readComponentAttributes(attrs: AttributeSet?) {
        val attr = context.obtainStyledAttributes(attrs, R.styleable.OttoMovie)
        componentAttributes = StyledAttributes(attr)
    }

    // Applies the attributes read from xml to this component
    private fun applyComponentAttributes() {
        setIllustration(componentAttributes.productTier, componentAttributes.colorScheme)
    }

    private fun bindColors(style: IllustrationTheme) {
        val illustrationAttrs = getIllustrationAttributes(style)

        // The when is used as a value, so it must cover every IllustrationLayer; a new layer will
        // not compile until it gets a branch here.
        IllustrationLayer.values().forEach { layer ->
            val color = when (layer) {
                IllustrationLayer.FILL,
                IllustrationLayer.FILL2,
                IllustrationLayer.FILL3 -> illustrationAttrs.firstResId

                IllustrationLayer.OUTLINE_STROKE,
                IllustrationLayer.OUTLINE_STROKE2,
                IllustrationLayer.OUTLINE_STROKE3 -> illustrationAttrs.secondResId

                IllustrationLayer.SHADOW_FILL -> illustrationAttrs.thirdResId
            }

            // Each layer gets the same color for stroke, fill and drop shadow, so whichever of
            // these properties the layer draws picks it up. The safe calls make this a no-op when
            // no view exists.
            animationView?.addValueCallback(
                layer.keyPath,
                LottieProperty.STROKE_COLOR,
                ColorCallback(this, color)
            )
            animationView?.addValueCallback(
                layer.keyPath,
                LottieProperty.COLOR,
                ColorCallback(this, color)
            )
            animationView?.addValueCallback(
                layer.keyPath,
                LottieProperty.DROP_SHADOW_COLOR,
                ColorCallback(this, color)
            )
        }
    }

    fun setIllustration(animation: RawAnimation?, style: IllustrationTheme) {
        this.animation = animation
        this.style = style

        // Runs even when animation is null, so passing null clears the illustration.
        removeAllViews()

        animation?.let {
            animationView = LottieAnimationView(context).apply {
                repeatCount = LottieDrawable.INFINITE
                repeatMode = LottieDrawable.RESTART
                cancelAnimation()
                setAnimation(animation.rawResId)
                // Keeps the composition out of Lottie's composition cache.
                setCacheComposition(false)
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
            // Index 0 puts the animation before any other children.
            addView(animationView, 0)
            animationView?.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
            )
            // Must come after animationView is assigned, since the callbacks are added to that
            // view.
            bindColors(style)
            playIllustration()
        }
    }

    /**
     * Does nothing until setIllustration has built a view.
     */
    fun playIllustration() {
        animationView?.playAnimation()
    }
}
