/*
 * Shows a looping animated vector spinner in one of three sizes above an optional description
 * line. Construction reads the styled attributes into fields, inflates the layout, then passes
 * those fields through the same public setters that callers use at runtime. setSpinnerSize builds
 * a new drawable for the size, resizes the image view and starts the drawable only when the system
 * animator scale is non-zero. SpinnerCallback restarts the drawable each time it ends, so it loops
 * until detaching from the window unregisters the callback and stops it.
 */
package com.zalsavel.ui.components.loader

import analytics.R
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.provider.Settings
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import spinner.SpinnerSize
import ui.ext.setVisible

/**
 * Loader component with a small, medium or large spinner and an optional description.
 */
class OttoLoaderComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    /**
     * Filled by readAttributes and read once by applyAttributes; later setter calls do not write
     * back into these fields.
     */
    private var text: String? = null
    private var descriptionContentDescription: String? = null
    private var spinnerContentDescription: String? = null

    private var spinnerSize: SpinnerSize = SpinnerSize.SIZE_SMALL

    // Drawable used to animate loading spinner
    private var spinnerDrawable: AnimatedVectorDrawableCompat? = null

    /**
     * Must stay above the init block, because Kotlin runs property initializers and init blocks in
     * order. Moved below it, this callback would still be null when init reaches setSpinnerSize,
     * and a spinnerDrawable initializer below init would reset the new drawable to null.
     */
    private val spinnerCallback: Animatable2Compat.AnimationCallback = SpinnerCallback()

    /**
     * The setters called by applyAttributes look their views up by id, so inflateLayout must run
     * before it.
     */
    init {
        readAttributes(attrs)
        inflateLayout(context)
        applyAttributes()
    }

    /**
     * A missing setting defaults to 1.0 and counts as enabled; only a scale of exactly 0 disables
     * the spinner animation.
     */
    private val isAnimationEnabled: Boolean
        get() = Settings.Global.getFloat(
            context.contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f
        ) != 0.0f

    private fun inflateLayout(context: Context) {
        View.inflate(context, R.layout.loader_component, this)
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val obtainStyledAttr = context.obtainStyledAttributes(attrs, R.styleable.OttoLoaderComponent)
        try {
            text = obtainStyledAttr.getString(R.styleable.OttoLoaderComponent_ol_text)
            // An unset attribute falls back to SIZE_SMALL's value, so the spinner is small by
            // default.
            spinnerSize = SpinnerSize.fromValue(
                obtainStyledAttr.getInt(
                    R.styleable.OttoLoaderComponent_ol_spinnerSize, SpinnerSize.SIZE_SMALL.value
                )
            )
            descriptionContentDescription =
                obtainStyledAttr.getString(R.styleable.OttoLoaderComponent_ol_descriptionContentDescription)
            spinnerContentDescription =
                obtainStyledAttr.getString(R.styleable.OttoLoaderComponent_ol_spinnerContentDescription)
        } finally {
            obtainStyledAttr.recycle()
        }
    }

    private fun applyAttributes() {
        setDescriptionText(text)
        setSpinnerSize(spinnerSize)
        setSpinnerContentDescription(spinnerContentDescription)
        setDescriptionContentDescription(descriptionContentDescription)
    }

    /**
     * Searched by id on every access, so it only resolves after inflateLayout.
     */
    val descriptionView: TextView
        get() = findViewById<TextView>(R.id.loader_description_textview)

    val spinnerView: ImageView
        get() = findViewById<ImageView>(R.id.loader_spinner_imageview)

    fun setDescriptionContentDescription(contentDescription: String?) {
        descriptionView.contentDescription = contentDescription
    }

    fun setDescriptionText(text: String?) {
        descriptionView.text = text

        // Null or empty text hides the view, so setDescriptionText("") removes the line.
        descriptionView.setVisible(!text.isNullOrEmpty())
    }

    fun setSpinnerContentDescription(contentDescription: String?) {
        spinnerView.contentDescription = contentDescription
    }

    fun setSpinnerSize(spinnerSizes: SpinnerSize) {
        val newSpinnerSize: Int

        // Any value other than the three sizes leaves newSpinnerSize at 0, which collapses the
        // view and keeps the previous drawable.
        when (spinnerSizes) {
            SpinnerSize.SIZE_SMALL -> {
                newSpinnerSize = resources.getDimensionPixelSize(R.dimen.otto_loader_small)
                spinnerDrawable = AnimatedVectorDrawableCompat.create(context, R.drawable.otto_loader_small)
            }
            SpinnerSize.SIZE_MEDIUM -> {
                newSpinnerSize = resources.getDimensionPixelSize(R.dimen.otto_loader_medium)
                spinnerDrawable = AnimatedVectorDrawableCompat.create(context, R.drawable.otto_loader_medium)
            }
            SpinnerSize.SIZE_LARGE -> {
                newSpinnerSize = resources.getDimensionPixelSize(R.dimen.otto_loader_large)
                spinnerDrawable = AnimatedVectorDrawableCompat.create(context, R.drawable.otto_loader_large)
            }
            else -> newSpinnerSize = 0
        }

        spinnerView.setImageDrawable(spinnerDrawable)

        // With animations off, the drawable shows its first frame and the callback is never
        // registered, so nothing loops.
        if (isAnimationEnabled) {
            spinnerDrawable?.let {
                it.registerAnimationCallback(spinnerCallback)
                it.start()
            }
        }

        // Both sides get the same pixel value. For example, a 48 px dimension gives a 48 × 48
        // spinner. The params are changed in place, so requestLayout is needed for the new size to
        // take effect.
        spinnerView.layoutParams.width = newSpinnerSize
        spinnerView.layoutParams.height = newSpinnerSize
        spinnerView.requestLayout()
    }

    /**
     * Reads spinnerDrawable when the callback fires, so it restarts whichever drawable the
     * component holds at that moment.
     */
    private inner class SpinnerCallback : Animatable2Compat.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable?) {
            super.onAnimationEnd(drawable)
            // Restarts the spinner so it loops; below API 25 the restart is posted to the view
            if (Build.VERSION.SDK_INT >= 25) {
                spinnerDrawable?.start()
            } else {
                spinnerView.post {
                    spinnerDrawable?.start()
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        spinnerDrawable?.let {
            it.unregisterAnimationCallback(spinnerCallback)
            it.stop()
        }
    }
}
