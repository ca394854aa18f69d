/*
 * Builds a list of screen-space touch regions from the views under this view's parent, then reads
 * out the view under a moving finger to assist voice-over. On every draw, the parent's tree is
 * walked again, and each clickable or described view whose top is at or below this view's y is
 * registered. Touch events first feed a gesture detector with long-press disabled, then update
 * focus tracking. Once the finger leaves the touch slop around its anchor, the first visible
 * region under it is highlighted, given haptic feedback, and its content description goes to a
 * lazily located speech delegate.
 */
package com.torlatro.sdk.feature.tipping.ui.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import app.cardreader.feedback.SpeechDelegate
import locator.ServiceKey
import locator.ServiceLocator
import app.ui.theming.ClickableItem
import app.ui.theming.SeeingImpairedTapListener
import kotlin.math.abs

/**
 * View for supporting touching & speaking content to improve voice over experience
 */
class SeeingImpairedHelperView : View {
    private var touchSlop: Int = 0
    private lateinit var gestureDetector: GestureDetector
    private val regions: ArrayList<ClickableItem> = arrayListOf()
    /**
     * Resolved from the service locator only on the first announce.
     */
    private val store: SpeechDelegate by lazy { ServiceLocator.get(ServiceKey(SpeechDelegate::class.java), null) }
    private val gestureListener = SeeingImpairedTapListener(this)

    private var startX = 0f
    private var startY = 0f
    private var isTracking = false

    /**
     * Set to the last region entered, and cleared when the finger is over no visible region.
     */
    internal var highlightedView: View? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initHelper(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initHelper(context)
    }

    /**
     * A view qualifies if it is clickable or has a non-empty content description, and its screen
     * top is at least this view's y. Returning true tells collectViews not to descend into its
     * children.
     */
    private fun registerView(view: View): Boolean {
        if (view == this) return false

        if (!view.isClickable) {
            if (view.contentDescription.isNullOrEmpty()) return false
        }

        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return if (location[1] >= y) {
            val left = location[0].toFloat()
            val top = location[1].toFloat()
            val rectF = RectF(left, top, left + view.width, top + view.height)
            regions += ClickableItem(view, rectF)
            true
        } else {
            false
        }
    }

    /**
     * Depth-first walk, so a registered ViewGroup's rect stands for its whole subtree, and
     * unregistered groups are searched child by child.
     */
    private fun collectViews(view: View) {
        if (!registerView(view)) {
            if (view is ViewGroup) {
                for (child in 0 until view.childCount) {
                    collectViews(view.getChildAt(child))
                }
            }
        }
    }

    private fun initHelper(context: Context) {
        gestureDetector = GestureDetector(context, gestureListener).apply {
            setIsLongpressEnabled(false)
        }

        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    private fun onActionDown(event: MotionEvent): Boolean {
        // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view, and the
        // start point anchors the slop check.
        isTracking = true
        startX = event.rawX
        startY = event.rawY

        focusAt(event.rawX, event.rawY)
        return true
    }

    private fun onActionMove(event: MotionEvent): Boolean {
        if (!isTracking) return false

        focusAt(event.rawX, event.rawY)
        return false
    }

    private fun onPointerDown(event: MotionEvent): Boolean {
        // An extra finger pauses focus tracking until it lifts.
        if (event.pointerCount > 1) {
            isTracking = false
        }
        return false
    }

    private fun onPointerUp(event: MotionEvent): Boolean {
        // A pointer-up with two pointers leaves one finger down, so tracking resumes.
        if (event.pointerCount == 2) {
            isTracking = true
        }
        return false
    }

    private fun onActionUp(): Boolean {
        isTracking = false
        return false
    }

    private fun focusAt(x: Float, y: Float) {
        // Both axes must stay inside the slop to skip. With slop 8 and anchor (100,100), a move to
        // (105,103) is ignored, but (110,100) proceeds.
        if ((abs(startX - x) < touchSlop) && (abs(startY - y) < touchSlop)) return

        // Where rects overlap, the earliest registered visible region wins.
        val item = regions.firstOrNull { it.rect.contains(x, y) && it.view.visibility == VISIBLE }
        if (item == null) {
            highlightedView = null
            return
        }

        if (item.view != highlightedView) {
            highlightedView = item.view
            // Re-anchoring at the switch point means the next highlight change needs another
            // slop-sized move.
            startX = x
            startY = y

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                performHapticFeedback(
                    HapticFeedbackConstants.CONTEXT_CLICK,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING or HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                )
            }

            if (!item.view.contentDescription.isNullOrEmpty()) {
                announce(item.view.id.toLong(), item.view.contentDescription.toString())
            }
        }
    }

    /**
     * Hands [content] of the view with [id] to the speech delegate.
     */
    fun announce(id: Long, content: String) {
        store.announce(id, content)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val viewGroup = parent
        // Rebuild the touch regions from scratch on every draw
        regions.clear()
        // The parent must be a ViewGroup or this cast throws.
        collectViews(viewGroup as ViewGroup)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return false
        // The detector sees every event before the action switch, and its result does not affect
        // the returned value.
        gestureDetector.onTouchEvent(event)
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> onActionDown(event)
            MotionEvent.ACTION_POINTER_DOWN -> onPointerDown(event)
            MotionEvent.ACTION_POINTER_UP -> onPointerUp(event)
            MotionEvent.ACTION_UP -> onActionUp()
            MotionEvent.ACTION_MOVE -> onActionMove(event)
            else -> false
        }
    }
}
