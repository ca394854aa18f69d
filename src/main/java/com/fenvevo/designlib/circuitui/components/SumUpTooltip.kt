/*
 * Builds and shows a tooltip with the Balloon library, anchored beside another view. The public
 * show call turns a SumUpTooltipArrowPosition into three things through the private helpers: the
 * edge that carries the arrow, the arrow's spot along that edge, and the margins. It then builds a
 * new Balloon from the sumup_tooltip layout and fills in that layout's title, description, icon
 * and dismiss button. Last, the private show overload picks the side of the anchor to place it on.
 * The balloon lives in one lateinit field, which the public show assigns before the overload reads
 * it.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner

import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SumUpTooltipArrowPosition
import com.fenvevo.designlib.circuitui.utils.ViewUtils

class SumUpTooltip @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * Reassigned on every public show call, so this field only ever holds the latest balloon;
     * reading it before the first call throws UninitializedPropertyAccessException.
     */
    private lateinit var balloon: Balloon

    /**
     * Reduces the twelve positions to the edge of the balloon that carries the arrow, for example
     * every TOP_* position maps to TOP.
     */
    private fun getArrowOrientation(arrowPosition: SumUpTooltipArrowPosition): ArrowOrientation =
        when (arrowPosition) {
            SumUpTooltipArrowPosition.TOP_LEFT -> ArrowOrientation.TOP
            SumUpTooltipArrowPosition.TOP_CENTER -> ArrowOrientation.TOP
            SumUpTooltipArrowPosition.TOP_RIGHT -> ArrowOrientation.TOP
            SumUpTooltipArrowPosition.RIGHT_TOP -> ArrowOrientation.END
            SumUpTooltipArrowPosition.RIGHT_CENTER -> ArrowOrientation.END
            SumUpTooltipArrowPosition.RIGHT_BOTTOM -> ArrowOrientation.END
            SumUpTooltipArrowPosition.BOTTOM_LEFT -> ArrowOrientation.BOTTOM
            SumUpTooltipArrowPosition.BOTTOM_CENTER -> ArrowOrientation.BOTTOM
            SumUpTooltipArrowPosition.BOTTOM_RIGHT -> ArrowOrientation.BOTTOM
            SumUpTooltipArrowPosition.LEFT_TOP -> ArrowOrientation.START
            SumUpTooltipArrowPosition.LEFT_CENTER -> ArrowOrientation.START
            SumUpTooltipArrowPosition.LEFT_BOTTOM -> ArrowOrientation.START
        }

    /**
     * Gives the arrow's place along its edge as a fraction of the balloon's size, since the arrow
     * is aligned to the balloon; for example, TOP_LEFT gives 0.075, about 15 from the left edge of
     * a balloon 200 wide. Side positions use 0.25 and 0.75 instead of 0.075 and 0.925.
     */
    private fun getArrowPosition(arrowPosition: SumUpTooltipArrowPosition): Float =
        when (arrowPosition) {
            SumUpTooltipArrowPosition.TOP_LEFT -> 0.075F
            SumUpTooltipArrowPosition.TOP_CENTER -> 0.5F
            SumUpTooltipArrowPosition.TOP_RIGHT -> 0.925F
            SumUpTooltipArrowPosition.RIGHT_TOP -> 0.25F
            SumUpTooltipArrowPosition.RIGHT_CENTER -> 0.5F
            SumUpTooltipArrowPosition.RIGHT_BOTTOM -> 0.75F
            SumUpTooltipArrowPosition.BOTTOM_LEFT -> 0.075F
            SumUpTooltipArrowPosition.BOTTOM_CENTER -> 0.5F
            SumUpTooltipArrowPosition.BOTTOM_RIGHT -> 0.925F
            SumUpTooltipArrowPosition.LEFT_TOP -> 0.25F
            SumUpTooltipArrowPosition.LEFT_CENTER -> 0.5F
            SumUpTooltipArrowPosition.LEFT_BOTTOM -> 0.75F
        }

    /**
     * Sets a margin of 20 on every side except the one with the arrow, which gets 0; for example,
     * RIGHT_CENTER maps to END, so the right margin is 0 and top, bottom and left are 20.
     */
    private fun setTooltipMargin(builder: Balloon.Builder, arrowPosition: SumUpTooltipArrowPosition) {
        builder.setMarginTop(if (getArrowOrientation(arrowPosition) == ArrowOrientation.TOP) 0 else 20)
        builder.setMarginRight(if (getArrowOrientation(arrowPosition) == ArrowOrientation.END) 0 else 20)
        builder.setMarginBottom(if (getArrowOrientation(arrowPosition) == ArrowOrientation.BOTTOM) 0 else 20)
        builder.setMarginLeft(if (getArrowOrientation(arrowPosition) == ArrowOrientation.START) 0 else 20)
    }

    /**
     * Builds a fresh balloon on each call, so the settings from a previous call do not carry over.
     * When height is null, Int.MIN_VALUE is passed through to the builder.
     */
    @Suppress("LongParameterList", "CyclomaticComplexMethod", "LongMethod")
    fun show(
        anchorView: View,
        arrowPosition: SumUpTooltipArrowPosition,
        @StringRes headline: Int? = null,
        @StringRes subHeadline: Int,
        @DrawableRes headlineIcon: Int? = null,
        lifecycleOwner: LifecycleOwner?,
        sharedPreferencesKey: String? = null,
        showCounts: Int = 1,
        xOffset: Int = 0,
        yOffset: Int = 0,
        width: Int,
        height: Int? = null,
        dismissWhenTouchOutside: Boolean = false,
        onDismissButtonClicked: (() -> Unit)? = null,
        onTouchOutsideClicked: (() -> Unit)? = null,
        hasDismissButton: Boolean = true,
        autoDismissDuration: Long? = null
    ) {
        // The Balloon is built from this view's context; the lifecycle owner is also registered,
        // so the balloon is dismissed when that owner pauses.
        balloon = Balloon.Builder(context)
            .setLayout(R.layout.sumup_tooltip)
            .setWidth(width)
            .setHeight(height ?: Int.MIN_VALUE)
            .setArrowOrientation(getArrowOrientation(arrowPosition))
            .setArrowPositionRules(ArrowPositionRules.ALIGN_BALLOON)
            .setArrowPosition(getArrowPosition(arrowPosition))
            .setArrowSize(10)
            .setCornerRadius(8f)
            .setArrowElevation(0)
            .setElevation(0)
            .setOverlayPadding(0f)
            .setPadding(0)
            .apply { setTooltipMargin(this, arrowPosition) }
            .setBalloonAnimation(BalloonAnimation.NONE)
            .setLifecycleOwner(lifecycleOwner)
            .setDismissWhenLifecycleOnPause(true)
            .apply {
                // An auto-dismiss time is set only when one is given; otherwise the builder keeps
                // its own default.
                autoDismissDuration?.let {
                    setAutoDismissDuration(it)
                }
            }
            .apply {
                // A non-null outside-touch callback forces dismiss-on-outside-touch on and ignores
                // dismissWhenTouchOutside; only without that callback does the flag decide.
                if (onTouchOutsideClicked != null) {
                    setOnBalloonOutsideTouchListener { _, _ -> onTouchOutsideClicked() }
                    setDismissWhenTouchOutside(true)
                } else {
                    setDismissWhenTouchOutside(dismissWhenTouchOutside)
                }
            }
            .apply {
                // The show limit and preference name are set only together, so showCounts has no
                // effect unless a key is given.
                if (sharedPreferencesKey != null) {
                    setShowCounts(showCounts)
                    setPreferenceName(sharedPreferencesKey)
                }
            }
            .build()

        // The content view is the inflated sumup_tooltip layout, so every id looked up below must
        // exist in that layout.
        val balloonView = balloon.getContentView()
        val descriptionText = balloonView.findViewById<TextView>(R.id.tooltip_description)
        descriptionText.setText(subHeadline)

        val titleText = balloonView.findViewById<TextView>(R.id.tooltip_title)
        // The title is shown only when a headline resource is given.
        ViewUtils.run { titleText.visible(headline != null) }
        if (headline != null) {
            titleText.setText(headline)
        } else {
            // Remove margins around description element
            val params: ViewGroup.MarginLayoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // New LayoutParams replace the description's params from the layout XML outright, so
            // any constraints set there are dropped along with the margins.
            params.setMargins(0, 0, 0, 0)
            descriptionText.layoutParams = params
        }

        val dismissButton = balloonView.findViewById<AppCompatImageView>(R.id.tooltip_dismiss)
        ViewUtils.run { dismissButton.visible(hasDismissButton) }
        // The button's listener captures this particular balloon, so it dismisses the right one
        // even if a later show call replaces the field.
        val shownBalloon = balloon
        // The caller's callback runs before the dismiss, and the listener is attached even when
        // the button is hidden.
        dismissButton.setOnClickListener {
            onDismissButtonClicked?.invoke()
            shownBalloon.dismiss()
        }

        // The icon is made visible only when a drawable is given; otherwise it keeps whatever
        // visibility the layout gives it.
        if (headlineIcon != null) {
            val imageView = balloonView.findViewById<AppCompatImageView>(R.id.tooltip_title_icon)
            imageView.setImageResource(headlineIcon)
            imageView.visibility = View.VISIBLE
        }

        val tooltipSteps = balloonView.findViewById<TextView>(R.id.tooltip_steps)

        val tooltipNext = balloonView.findViewById<TextView>(R.id.tooltip_next)
        // The underline flag is ORed in, so the paint flags already set on the view are kept.
        tooltipNext.paintFlags = tooltipNext.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // This overload runs only after the balloon field is assigned above, which is the order it
        // depends on.
        show(anchorView, arrowPosition, xOffset, yOffset)
    }

    /**
     * Places the balloon on the side of the anchor opposite its arrow edge, so the arrow points at
     * the anchor; for example, TOP_* shows it below the anchor and RIGHT_* shows it to the
     * anchor's left. The offsets are passed on unchanged.
     */
    private fun show(
        anchorView: View,
        arrowPosition: SumUpTooltipArrowPosition,
        xOffset: Int,
        yOffset: Int
    ) {
        when (arrowPosition) {
            SumUpTooltipArrowPosition.TOP_LEFT -> balloon.showAlignBottom(anchorView, xOffset, yOffset)
            SumUpTooltipArrowPosition.TOP_CENTER -> balloon.showAlignBottom(anchorView, xOffset, yOffset)
            SumUpTooltipArrowPosition.TOP_RIGHT -> balloon.showAlignBottom(anchorView, xOffset, yOffset)
            SumUpTooltipArrowPosition.RIGHT_TOP -> balloon.showAlignLeft(anchorView, xOffset, yOffset)
            SumUpTooltipArrowPosition.RIGHT_CENTER -> balloon.showAlignLeft(anchorView, xOffset, yOffset)
            SumUpTooltipArrowPosition.RIGHT_BOTTOM -> balloon.showAlignLeft(anchorView, xOffset, yOffset)
            SumUpTooltipArrowPosition.BOTTOM_LEFT -> balloon.showAlignTop(anchorView, xOffset, yOffset)
            SumUpTooltipArrowPosition.BOTTOM_CENTER -> balloon.showAlignTop(anchorView, xOffset, yOffset)
            SumUpTooltipArrowPosition.BOTTOM_RIGHT -> balloon.showAlignTop(anchorView, xOffset, yOffset)
            SumUpTooltipArrowPosition.LEFT_TOP -> balloon.showAlignRight(anchorView, xOffset, yOffset)
            SumUpTooltipArrowPosition.LEFT_CENTER -> balloon.showAlignRight(anchorView, xOffset, yOffset)
            SumUpTooltipArrowPosition.LEFT_BOTTOM -> balloon.showAlignRight(anchorView, xOffset, yOffset)
        }
    }
}
