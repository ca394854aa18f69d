package com.fenvevo.designlib.circuitui.components

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.google.android.material.snackbar.Snackbar
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.utils.ViewUtils

object SumUpNotification {

    private fun createSnackbar(
        context: Context,
        dismissibleByUser: Boolean,
    ): Snackbar? {
        // Only an Activity context can supply a host: the first child of android.R.id.content,
        // used only when it is a ViewGroup. Any other context makes this return null, and
        // snackbar() then returns null too.
        val snackBarContainer = (context as? Activity)
            ?.findViewById<ViewGroup>(android.R.id.content)
            .takeIf { it != null }
            ?.getChildAt(0)
            .takeIf { it is ViewGroup } as? ViewGroup

        return snackBarContainer?.let { view ->
            val duration = when (dismissibleByUser) {
                // A user-dismissible snackbar stays until its dismiss button is tapped. Otherwise
                // it closes itself after the long timeout.
                true -> Snackbar.LENGTH_INDEFINITE
                false -> Snackbar.LENGTH_LONG
            }

            // The text is left empty because snackbar() removes the default message views and puts
            // the custom layout in their place.
            Snackbar.make(
                view,
                "",
                duration,
            )
        }
    }

    // Wraps the context in the fallback theme, or in the library theme when none is given
    private fun getFallbackContextWrapper(
        fallbackTheme: Resources.Theme?,
        context: Context,
    ): Context {
        return fallbackTheme?.let { ActionSetAmount.withTheme(context, it) }
            ?: ContextThemeWrapper(context, R.style.CircuitUITheme)
    }

    /**
     * With a null root, the layout_* attributes on the layout's root element are not applied by
     * LayoutInflater.
     */
    private fun getNotificationLayout(context: Context) =
        LayoutInflater.from(context)
            .inflate(
                R.layout.sumup_notification_toast,
                null,
            )

    /**
     * The background drawable must be a GradientDrawable, or this cast throws. Its stroke width
     * and colour come from the config's highlight colour.
     */
    private fun gradientDrawable(
        context: Context,
        config: SumUpToastConfig,
    ) = (
        ContextCompat.getDrawable(context, R.drawable.sumup_notification_toast_background) as GradientDrawable
        )
        .apply {
            setStroke(
                context.resources.getDimension(R.dimen.sumup_notification_toast_stroke_size).toInt(),
                ViewUtils.getColorFromAttr(context, config.style.highlightColorAttrRes),
            )
        }

    private fun View.showDescription(description: String?) {
        findViewById<TextView>(R.id.tv_notification_toast_description)?.apply {
            text = description
            isVisible = !description.isNullOrBlank()
        }
    }

    private fun View.showDismissButton(
        dismissibleByUser: Boolean,
        onDismissAction: (() -> Unit)?,
    ) {
        findViewById<AppCompatImageView>(R.id.iv_notification_toast_dismiss_icon)
            ?.apply {
                setOnClickListener { onDismissAction?.invoke() }
                isVisible = dismissibleByUser
            }
    }

    private fun View.showNotificationIcon(
        @DrawableRes notificationIcon: Int,
        @AttrRes highlightColorAttrRes: Int,
    ) {
        findViewById<AppCompatImageView>(R.id.iv_notification_toast_icon)?.apply {
            setImageResource(notificationIcon)
            setColorFilter(ViewUtils.getColorFromAttr(context, highlightColorAttrRes))
            isVisible = true
        }
    }

    private fun View.showTitle(title: String?) {
        findViewById<TextView>(R.id.tv_notification_toast_title)
            ?.apply {
                text = title
                isVisible = !title.isNullOrBlank()
            }
    }

    /**
     * Creates a [Snackbar] that can be displayed on the screen.
     * This function uses the [SumUpToastConfig] configuration to apply the style to the Snackbar
     * @param context The context to be used to create the Snackbar
     * @param config The [SumUpToastConfig] configuration to apply to the Snackbar
     * @return A [Snackbar] object that can be displayed on the screen
     */
    fun snackbar(
        context: Context,
        config: SumUpToastConfig,
    ): Snackbar? {
        val snackbar = createSnackbar(context, config.dismissibleByUser) ?: return null
        val toastLayout = getNotificationLayout(context) ?: return null

        // Add some margin to the bottom of the Snackbar
        val margin = context.resources.getDimension(R.dimen.sumup_snack_bar_margin_bottom)
        // This assumes the Material Snackbar root view is a SnackbarLayout.
        val snackBarLayout = snackbar.view as Snackbar.SnackbarLayout
        // The snackbar's own background is cleared so only the rounded custom background is
        // visible.
        snackbar.view.setBackgroundColor(Color.TRANSPARENT)
        snackBarLayout.setPadding(0, 0, 0, margin.toInt())
        // This drops the default message and action views, so the empty text given in
        // createSnackbar never shows.
        snackBarLayout.removeAllViews()
        snackBarLayout.addView(toastLayout, 0)

        toastLayout.run {
            showTitle(config.title?.toString())
            showDescription(config.description?.toString())
            showDismissButton(
                dismissibleByUser = config.dismissibleByUser,
                onDismissAction = { snackbar.dismiss() },
            )
            showNotificationIcon(
                config.style.notificationIcon,
                config.style.highlightColorAttrRes,
            )
            background = gradientDrawable(context, config)
        }

        return snackbar
    }

    /**
     * Creates a [Toast] that can be displayed on the screen.
     * This function uses the [SumUpToastConfig] configuration to apply the style to the Toast
     * @param context The context to be used to create the Toast
     * @param config The [SumUpToastConfig] configuration to apply to the Toast
     * @param fallbackTheme The fallback theme to be used if the inflation error occurs
     * @return A [Toast] object that can be displayed on the screen
     */
    fun toast(
        context: Context,
        config: SumUpToastConfig,
        fallbackTheme: Resources.Theme? = null,
    ): Toast {
        var toastContext = context
        // If inflating with the caller's theme fails, it is retried once with the fallback or
        // library theme. A second failure propagates.
        val toastLayout = try {
            getNotificationLayout(toastContext) ?: throw InflateException()
        } catch (exception: InflateException) {
            // The context is reassigned so that the background and the Toast resolve from the same
            // theme as the inflated layout.
            toastContext = getFallbackContextWrapper(fallbackTheme, context)
            getNotificationLayout(toastContext)!!
        }

        return toastLayout.apply {
            showTitle(title = config.title?.toString())
            showDescription(description = config.description?.toString())
            // Toasts get no dismiss button, so dismissibleByUser is ignored here.
            showNotificationIcon(
                notificationIcon = config.style.notificationIcon,
                highlightColorAttrRes = config.style.highlightColorAttrRes,
            )
            background = gradientDrawable(toastContext, config)
        }
            .run {
                Toast(toastContext).apply {
                    view = this@run
                    duration = Toast.LENGTH_LONG
                    val toastHorizontalGravity = Gravity.CENTER_HORIZONTAL
                    val toastVerticalGravity = Gravity.BOTTOM
                    val margin =
                        toastContext.resources.getDimension(R.dimen.sumup_simple_toast_margin_bottom).toInt()
                    // The toast sits centred at the bottom, and the margin dimension is applied as
                    // a vertical offset.
                    setGravity(toastHorizontalGravity or toastVerticalGravity, 0, margin)
                }
            }
    }
}
