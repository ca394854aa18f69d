/*
 * A stamp view that inflates its own layout, fills its title, message and accessibility
 * descriptions from XML attributes, and plays a chain of animations. Init loads the view
 * animations, reads the attributes, inflates the children and then applies everything through
 * updateViews. The image gets a density-specific animated vector drawable. When that drawable's
 * animation ends, the title slides in if it has text. When the slide ends, the message is shown
 * only if it is non-empty. Child views are looked up on every property access, so they exist only
 * after inflation.
 */
package com.zalsavel.ui.components

import analytics.AttrIds
import analytics.DimenRes
import analytics.LayoutIds
import analytics.LayoutRes
import analytics.StringIds
import analytics.ViewIds
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Space
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import listeners.OnEndListener
import ui.ext.setVisible

class StampComponent @JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Values read once from XML attributes in init. Each is null when its attribute is not set.
    private var title: String? = null
    private var message: String? = null
    private var groupDescription: String? = null
    private var imageDescription: String? = null
    private var titleDescription: String? = null
    private var messageDescription: String? = null

    // Chosen by selectImageForDensity. If it is null, the image is cleared and no end callback is
    // registered.
    private var imageDrawable: AnimatedVectorDrawableCompat? = null

    private val fadeInAnimation: Animation
    private val slideInAnimation: Animation

    // Each access calls findViewById. Because the type is non-null, reading this before
    // inflateLayout has run would fail.
    private val extraSpace: Space
        get() = findViewById(ViewIds.extra_space)

    val groupView: ConstraintLayout
        get() = findViewById(ViewIds.stamp_groupView)

    val imageView: AppCompatImageView
        get() = findViewById(ViewIds.stamp_imageView)

    val messageView: AppCompatTextView
        get() = findViewById(ViewIds.stamp_message_textView)

    val titleView: AppCompatTextView
        get() = findViewById(ViewIds.stamp_title_textView)

    val onEndListener: OnEndListener?
        get() = null

    init {
        fadeInAnimation = AnimationUtils.loadAnimation(context, LayoutIds.fadeIn)
        slideInAnimation = AnimationUtils.loadAnimation(context, LayoutIds.slideIn)

        // Order matters here. Attributes must be read before updateViews applies them, and
        // inflation must come before updateViews because every view getter needs the inflated
        // children.
        readAttributes(attrs)
        inflateLayout(context)
        updateViews()
    }

    private fun startTitleAnimation() {
        slideInAnimation.setAnimationListener(
            object : Animation.AnimationListener {

                override fun onAnimationStart(animation: Animation) {}

                // The message's visibility is decided only once the title has finished sliding in.
                // As a result, the message never appears before the title.
                override fun onAnimationEnd(animation: Animation) {
                    messageView.setVisible(
                        messageView.text != null && messageView.text.isNotEmpty()
                    )
                    onEndListener
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })

        // The title is made visible right after its slide animation starts.
        titleView.startAnimation(slideInAnimation)
        titleView.setVisible(true)
    }

    private fun inflateLayout(context: Context) {
        // Passing this as the root attaches the inflated children directly to this layout.
        inflate(context, LayoutRes.stampComponent, this)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, AttrIds.StampComponent)
        try {
            title = typedArray.getString(AttrIds.stampTitle)
            message = typedArray.getString(AttrIds.stampMessage)

            groupDescription = typedArray.getString(AttrIds.stampGroupDescription)
            imageDescription = typedArray.getString(AttrIds.stampImageDescription)
            titleDescription = typedArray.getString(AttrIds.stampTitleDescription)
            messageDescription = typedArray.getString(AttrIds.stampMessageDescription)
        } finally {
            // The TypedArray is recycled in finally, so it is released even if a read throws.
            typedArray.recycle()
        }
    }

    private fun applyImageDrawable() {
        imageView.setImageDrawable(imageDrawable)
        // The title animation is triggered by the drawable's end callback. It is registered once
        // here, since updateViews runs only from init.
        imageDrawable?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable) {
                super.onAnimationEnd(drawable)
                animateTitleIfNotEmpty()
            }
        })

    }

    private fun updateViews() {
        selectImageForDensity()
        applyImageDrawable()
        setTitle(title)
        setMessage(message)
        setGroupContentDescription(groupDescription)
        setImageContentDescription(imageDescription)
        setTitleContentDescription(titleDescription)
        setMessageContentDescription(messageDescription)
    }

    // Low, medium and high density screens use a separate drawable and no extra bottom space.
    private fun selectImageForDensity() {
        val displayMetrics = resources.displayMetrics
        val densityDpi = displayMetrics.densityDpi
        // Only the exact low, medium and high values take the else branch. For example, 320 dpi
        // gets the full animation plus the bottom margin, and 240 dpi gets the low-density
        // drawable with margin 0. Any other value, such as 213, also takes the first branch.
        if (densityDpi != DisplayMetrics.DENSITY_LOW
            && densityDpi != DisplayMetrics.DENSITY_MEDIUM
            && densityDpi != DisplayMetrics.DENSITY_HIGH
        ) {
            imageDrawable = AnimatedVectorDrawableCompat.create(context, StringIds.stampAnimation)
            val bottomMarginSize = resources.getDimensionPixelSize(DimenRes.extraSpaceBottomMargin)
            setExtraSpaceBottomMargin(bottomMarginSize)
        } else {
            imageDrawable = AnimatedVectorDrawableCompat.create(context, StringIds.stampAnimationLowDensity)
            setExtraSpaceBottomMargin(0)
        }
    }

    private fun setExtraSpaceBottomMargin(bottomMargin: Int) {
        // The cast assumes the Space's parent uses margin-aware layout params. Reassigning the
        // params makes the new margin take effect.
        val layoutParams = extraSpace.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMargins(
            layoutParams.leftMargin,
            layoutParams.topMargin,
            layoutParams.rightMargin,
            bottomMargin
        )
        extraSpace.layoutParams = layoutParams
    }

    // Only the text changes here. Animation happens only through animateTitleIfNotEmpty.
    fun setTitle(title: String?) {
        titleView.text = title
    }

    fun animateTitleIfNotEmpty() {
        // Null or empty text skips the slide-in entirely. In that case the message's visibility is
        // never updated by the animation listener.
        if (titleView.text != null && titleView.text.isNotEmpty()) {
            startTitleAnimation()
        }
    }

    fun setGroupContentDescription(contentDescription: String?) {
        groupView.setContentDescription(contentDescription)
    }

    fun setImageContentDescription(contentDescription: String?) {
        imageView.setContentDescription(contentDescription)
    }

    fun setMessageContentDescription(contentDescription: String?) {
        messageView.setContentDescription(contentDescription)
    }

    fun setMessage(message: String?) {
        messageView.text = message
    }

    fun setTitleContentDescription(contentDescription: String?) {
        titleView.setContentDescription(contentDescription)
    }
}
