/*
 * The toast inflates its layout into itself and starts with the action hidden, the title and
 * description empty and hidden, and the Neutral style. setToastStyle turns the style's theme
 * attribute into one colour and uses it both to tint the icon and for the container's stroke.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.databinding.SumupNotificationToastBinding
import com.fenvevo.designlib.circuitui.models.SumUpNotificationToastStyle
import com.fenvevo.designlib.circuitui.utils.ViewUtils

/**
 * An in-layout notification toast: an icon and an outline in the colour of its style, a title,
 * a description and an optional dismiss icon.
 */
class SumUpNotificationToast @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val binding = SumupNotificationToastBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding.tvNotificationToastAction.isVisible = false
        setTitle(null)
        setDescription(null)
        setToastStyle(SumUpNotificationToastStyle.Neutral)
    }

    fun setToastStyle(style: SumUpNotificationToastStyle) {
        val highlight = ViewUtils.getColorFromAttr(context, style.highlightColorAttrRes)
        binding.ivNotificationToastIcon.setImageResource(style.notificationIcon)
        binding.ivNotificationToastIcon.setColorFilter(highlight)
        // mutate gives this toast its own drawable state, so changing the stroke does not recolour
        // other toasts that use the same resource. The resource must be a GradientDrawable, or the
        // cast throws.
        binding.notificationToastContainer.background =
            (ContextCompat.getDrawable(context, R.drawable.sumup_notification_toast_background)!!.mutate() as GradientDrawable)
                .apply { setStroke(resources.getDimensionPixelSize(R.dimen.sumup_notification_toast_stroke_size), highlight) }
    }

    fun setTitle(title: String?) {
        binding.tvNotificationToastTitle.text = title
        // A blank title such as "  " is still set as the text, but the view is hidden;
        // setDescription follows the same rule.
        binding.tvNotificationToastTitle.isVisible = !title.isNullOrBlank()
    }

    fun setDescription(description: String?) {
        binding.tvNotificationToastDescription.text = description
        binding.tvNotificationToastDescription.isVisible = !description.isNullOrBlank()
    }

    fun setDismissIconVisibility(isVisible: Boolean) {
        binding.ivNotificationToastDismissIcon.isVisible = isVisible
    }

    /**
     * Each call replaces the earlier listener; whether the icon is shown at all is set separately
     * by setDismissIconVisibility.
     */
    fun setOnDismissClickedListener(listener: () -> Unit) {
        binding.ivNotificationToastDismissIcon.setOnClickListener { listener() }
    }
}
