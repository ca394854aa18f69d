/*
 * Stacks notification toasts vertically, showing at most three at once and queueing later configs
 * that are not already queued. Each config becomes a toast whose tag holds that config, which is
 * how isOnUI finds what is already displayed. New toasts are inserted at index 0 and slide up from
 * half the screen height. Removal slides a toast back down, detaches it, then shows one queued
 * config. Toasts of any style other than Alert schedule their own removal after five seconds.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SumUpNotificationToastStyle
import com.fenvevo.designlib.circuitui.utils.ViewUtils
import java.util.ArrayDeque
import java.util.Queue
import java.util.concurrent.TimeUnit

internal class StackOfToastsLayout @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributes, defStyleAttr) {

    /**
     * Comes from the system display, not this view's size, and is the off-screen offset for both
     * animations, e.g. a 1920 px tall screen gives 960f.
     */
    private val halfOfScreen = Resources.getSystem().displayMetrics.heightPixels / 2f
    private val waitingQueue: Queue<SumUpToastConfig> = ArrayDeque()

    init {
        orientation = VERTICAL
        showDividers = SHOW_DIVIDER_MIDDLE
        // The divider only spaces the toasts apart: it is sized by the padding dimension and
        // painted in the transparent token colour.
        dividerDrawable = ShapeDrawable().apply {
            shape = RectShape()
            intrinsicHeight = resources.getDimensionPixelSize(R.dimen.sumup_notification_toast_vertical_padding)
            intrinsicWidth = resources.getDimensionPixelSize(R.dimen.sumup_notification_toast_vertical_padding)
            paint.color = ViewUtils.getColorFromAttr(context, R.attr.circuitUi_tokens_background_Transparent)
        }
    }

    fun submitNotifications(configs: Iterable<SumUpToastConfig>) = configs.forEach(::submitNotification)

    fun submitNotification(config: SumUpToastConfig) {
        // A config that is already displayed is ignored, so resubmitting it has no effect.
        if (!config.isOnUI()) {
            // At most three toasts are shown at once; the rest wait in the queue
            if (this.childCount < 3) addToast(config) else {
                // With three shown, a fourth waits here; each removal then promotes one, so the
                // count goes 3, 2, 3.
                if (!waitingQueue.contains(config)) waitingQueue.add(config)
            }
        }
    }

    private fun addToast(config: SumUpToastConfig) {
        val newToast = config.fromConfig()
        addView(newToast, 0)
        newToast.playAddAnimation()
    }

    private fun SumUpToastConfig.fromConfig() = SumUpNotificationToast(this@StackOfToastsLayout.context).apply {
        // The tag carries the config so isOnUI can compare configs against the displayed children.
        tag = this@fromConfig
        setToastStyle(this@fromConfig.style)
        this@fromConfig.title?.toString()?.let(::setTitle)
        this@fromConfig.description?.toString()?.let(::setDescription)
        setDismissIconVisibility(this@fromConfig.dismissibleByUser)
        // Both the dismiss click and the timer call removeToast; its parent check keeps a second
        // call from removing the view or polling the queue again.
        setOnDismissClickedListener { removeToast() }
        if (this@fromConfig.style != SumUpNotificationToastStyle.Alert) {
            // Alert toasts have no timer and stay until they are dismissed.
            this@StackOfToastsLayout.postDelayed({ removeToast() }, TimeUnit.SECONDS.toMillis(5))
        }
    }

    /**
     * Casts every child's tag to SumUpToastConfig, so this relies on children being added only
     * through addToast.
     */
    private fun SumUpToastConfig.isOnUI() = children.map { child -> child.tag as SumUpToastConfig }.contains(this)

    private fun SumUpNotificationToast.playAddAnimation() {
        translationY = halfOfScreen
        animate().translationY(0f).start()
    }

    private fun processWaitingQueue() {
        waitingQueue.poll()?.let(::addToast)
    }

    private val ViewGroup.children: Sequence<View>
        get() = object : Sequence<View> {
            override fun iterator() = this@children.iterator()
        }

    private fun ViewGroup.iterator() = object : MutableIterator<View> {
        private var index: Int = 0

        override fun hasNext() = index < childCount
        // Decrements first so that the child returned by the last next() is removed, and the
        // following next() returns the child that shifted into its slot.
        override fun remove() = removeViewAt(--index)
        // getChildAt returns null out of range, which is turned into an exception.
        override fun next() = getChildAt(index++) ?: throw IndexOutOfBoundsException("Index: $index, Size: $childCount")
    }

    private fun SumUpNotificationToast.removeToast() {
        animate()
            .translationY(halfOfScreen)
            .withEndAction {
                // The view is removed and the queue advanced only if the toast is still attached
                // here.
                if (parent == this@StackOfToastsLayout) {
                    this@StackOfToastsLayout.removeView(this)
                    processWaitingQueue()
                }
            }
            .start()
    }
}
