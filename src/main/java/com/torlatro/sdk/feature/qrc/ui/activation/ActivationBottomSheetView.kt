/*
 * Wraps content in a bottom sheet. Callers add views to its scroll area or its container, and a
 * toggle button flips the sheet between expanded and collapsed. The BottomSheetBehavior is looked
 * up only in onAttachedToWindow, so the toggle must not be clicked before the view is attached.
 * Sliding the sheet fades the drag indicator and shadow, scrolling cross-fades the divider with
 * its shadow, and reaching the expanded state notifies a callback bound to a lifecycle.
 */
package com.torlatro.sdk.feature.qrc.ui.activation

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torlatro.sdk.feature.qrc.ui.observer.runOnDestroy
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import res.DimenResources
import res.IdResources
import res.LayoutResources

/**
 * A wrapper view for a bottom sheet layout.
 */
class ActivationBottomSheetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Interface definition for a callback to be invoked upon the expansion of the bottom sheet.
     */
    fun interface ExpandCallback {

        /**
         * Gets called when the bottom sheet reaches the expanded state.
         */
        fun onExpanded()
    }

    private var callback: ExpandCallback? = null

    private lateinit var scrollView: NestedScrollView
    private lateinit var bottomSheetContainer: ViewGroup

    private lateinit var bottomSheetShadow: View
    private lateinit var bottomSheetDividerShadow: View

    private lateinit var bottomSheetDivider: View
    private lateinit var bottomSheetDragIndicator: View
    private lateinit var bottomSheetHandle: View

    private lateinit var toggleButton: View

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {

        private val interpolator = FastOutSlowInInterpolator()

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Only STATE_EXPANDED is forwarded; every other state is ignored.
            when (newState) {
                BottomSheetBehavior.STATE_EXPANDED -> {
                    callback?.onExpanded()
                }
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // Maps slideOffset 1 (expanded) to 0 and 0 (collapsed) to 1, clamped to 0..1. For
            // example, 0.25 gives 0.75 before interpolation, and a negative offset such as -0.5
            // gives 1.5, which clamps to 1. The indicator and shadow therefore fade out as the
            // sheet opens.
            val scaledValue = max(0f, min(1f, abs(slideOffset - 1)))
            val offset = interpolator.getInterpolation(scaledValue)

            bottomSheetDragIndicator.alpha = offset
            bottomSheetShadow.alpha = offset
        }
    }

    private val scrollListener =
        object : NestedScrollView.OnScrollChangeListener {

            private val interpolator = FastOutSlowInInterpolator()
            // 40 dp converted to pixels with the system display density, for example 120 at a
            // density of 3.0.
            private val threshold =
                (Resources.getSystem().displayMetrics.density * 40f).toInt()

            override fun onScrollChange(
                v: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int,
            ) {
                // Scroll progress across the first 40 dp, capped at 1. For example, scrollY 60
                // with a threshold of 120 gives 0.5 before interpolation, and scrolling beyond 120
                // stays at 1.
                val scaledValue = max(0f, min(1f, abs(scrollY.toFloat() / threshold)))
                val offset = interpolator.getInterpolation(scaledValue)

                bottomSheetDividerShadow.alpha = offset
                // The two alphas always add up to 1, so the divider fades out exactly as its
                // shadow fades in.
                bottomSheetDivider.alpha = 1 - offset
            }
        }

    init {
        View.inflate(context, LayoutResources.activationBottomSheet, this)

        bottomSheetContainer = findViewById(IdResources.sheetContainer)

        bottomSheetShadow = findViewById(IdResources.sheetShadow)
        bottomSheetDivider = findViewById(IdResources.sheetDivider)
        bottomSheetDividerShadow = findViewById(IdResources.sheetDividerShadow)
        bottomSheetDragIndicator = findViewById(IdResources.sheetDragIndicator)
        bottomSheetHandle = findViewById(IdResources.sheetHandle)

        toggleButton = findViewById(IdResources.sheetToggle)

        scrollView = findViewById(IdResources.sheetScrollView)

        scrollView.setOnScrollChangeListener(scrollListener)

        toggleButton.setOnClickListener {
            onToggleClick()
        }
    }

    /**
     * The destroy hook clears the callback only if it is still this one, so destroying an older
     * owner does not remove a newer callback.
     */
    fun bindCallback(owner: LifecycleOwner, callback: ExpandCallback) {
        owner.lifecycle.runOnDestroy {
            if (this.callback === callback) this.callback = null
        }

        this.callback = callback
    }

    private fun onToggleClick() {
        // Any state other than expanded, including collapsed or a settling state, goes to
        // expanded.
        bottomSheetBehavior.state = when (bottomSheetBehavior.state) {
            BottomSheetBehavior.STATE_EXPANDED -> BottomSheetBehavior.STATE_COLLAPSED
            else -> BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Adds the [view] to the scrollable content of the sheet.
     *
     * @param view Non-null the inner view to put into the scroll view.
     */
    fun addScrollContent(view: View) {
        scrollView.addView(view)
    }

    /**
     * Adds the [view] to the sheet's container.
     */
    fun addSheetContent(view: View) {
        bottomSheetContainer.addView(view)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // BottomSheetBehavior.from throws unless this view's layout params carry a
        // BottomSheetBehavior, so the parent has to provide one.
        bottomSheetBehavior = BottomSheetBehavior.from<View>(this).apply {
            // The peek height comes from a dimension resource, converted to whole pixels.
            peekHeight = resources.getDimensionPixelSize(DimenResources.peekHeight)
            addBottomSheetCallback(bottomSheetCallback)
        }
    }
}
