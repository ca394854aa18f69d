package com.torlatro.sdk.feature.cardreader.models.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewParent
import app.clickable.AccessibilityDoubleTapListener
import app.clickable.ClickableItem
import app.cardreader.feedback.SpeechDelegate
import kotlin.math.abs
import locator.ServiceKey
import locator.ServiceLocator

/**
 * Invisible overlay that collects clickable or described views under its nearest View ancestor
 * and, as a finger moves over them, gives haptic feedback and announces their content
 * descriptions.
 */
internal class AccessibilityHelperView : View {

    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : super(
        context,
        attrs
    ) {
        initialize(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initialize(context)
    }

    private var touchSlop: Int = 0
    private var isTracking = false
    private var isHovering = false
    private lateinit var gestureDetector: GestureDetector

    // Read and written by the gesture listener as well
    internal var hoveredView: View? = null
    private val clickableTargets = mutableListOf<ClickableItem>()
    private var needsRefresh = true

    private var downX = -1f
    private var downY = -1f

    // Lazily resolved service that announces content descriptions
    private val service: SpeechDelegate by lazy {
        // Resolved on first announcement; the cast throws if the locator returns null or another
        // type.
        ServiceLocator.get(ServiceKey(SpeechDelegate::class.java), null) as SpeechDelegate
    }

    // Gesture listener
    private val gestureListener = AccessibilityDoubleTapListener(this)

    // Draws nothing; the view is an invisible touch overlay
    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {
    }

    /**
     * Initializes the gesture detector and the touch slop.
     */
    private fun initialize(context: Context) {
        gestureDetector = GestureDetector(context, gestureListener).apply {
            // Long press is off so that resting a finger while exploring does not trigger it.
            setIsLongpressEnabled(false)
        }
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    /**
     * Collects a clickable or described view and its bounds.
     */
    private fun collectTarget(view: View): Boolean {
        // reject
        if (view == this) {
            return false
        }
        // check whether we must always pick up the view
        if (!view.isClickable) {
            // A non-clickable view counts only with a non-empty content description; otherwise the
            // caller searches its children instead.
            view.contentDescription?.takeIf { it.isNotEmpty() } ?: return false
        }
        // get the bounds
        val rect = RectF(
            view.left.toFloat(),
            view.top.toFloat(),
            view.right.toFloat(),
            view.bottom.toFloat()
        )
        // get the matrix and align to the bounds
        mapRectToRoot(view, rect)
        // store result
        clickableTargets += ClickableItem(
            view,
            rect
        )
        // here we have had a view
        return true
    }

    /**
     * Collects all clickable view from the tree root
     */
    private fun collectTargets(view: View) {
        // accept and go deep
        if (!collectTarget(view)) {
            // Children of a collected view are never visited, so a clickable container covers its
            // whole area.
            if (view is ViewGroup && view.childCount > 0) {
                val list = mutableListOf<View>()
                list.addChildrenSortedByZ(view)
                // Children added last come first, so updateHoveredTarget's firstOrNull prefers
                // them where bounds overlap.
                list.asReversed().forEach {
                    collectTargets(it)
                }
            }
        }
    }

    private fun MutableList<View>.addChildrenSortedByZ(parent: ViewGroup) {
        val count = parent.childCount
        if (count == 1) {
            add(
                parent.getChildAt(
                    0
                )
            )
            return
        }
        for (i in 0 until count) {
            val child = parent.getChildAt(i)
            val childZ = child.z
            var j = i
            // The strict comparison keeps children with equal z in index order.
            while (j > 0 && this[j - 1].z > childZ) {
                j--
            }
            add(
                j,
                child
            )
        }
    }


    /**
     * Maps view's bounds to the coordinates of this view's parent
     */
    private fun mapRectToRoot(view: View, rect: RectF) {
        // map by view's matrix
        view.matrix.mapRect(rect)
        // traverse and navigate up
        var parent: ViewParent? = view.parent
        // Child-to-parent steps stop at this view's parent. Example: left 10 in a parent at left
        // 100 scrolled by 20 maps to 10 - 20 + 100 = 90.
        while (parent is View && parent != this.parent) {
            val parentView: View = parent as View
            rect.offset(
                -parentView.scrollX.toFloat(),
                -parentView.scrollY.toFloat()
            )
            parentView.matrix.mapRect(rect)
            rect.offset(
                parentView.left.toFloat(),
                parentView.top.toFloat()
            )
            parent = parentView.parent
        }
    }

    /**
     * Touch started
     */
    private fun onActionDown(event: MotionEvent): Boolean {
        // Dirty
        if (needsRefresh) {
            // clear previous
            clickableTargets.clear()
            // find first view
            var start: ViewParent? = parent
            // Skips non-View parents; the overlay itself is then rejected during collection.
            while (start != null && start !is View) {
                start = start.parent
            }
            // get all views
            if (null != start) {
                collectTargets(start as View)
            }
            // request a redraw
            postInvalidate()
            // reset
            needsRefresh = false
        }
        isTracking = true
        isHovering = true
        updateHoveredTarget(
            event.x,
            event.y
        )
        // The down point anchors the touch-slop check.
        downX = event.x
        downY = event.y
        // Claiming the down event is what makes the later events of the gesture arrive here.
        return true
    }

    /**
     * Touch moved
     */
    private fun onActionMove(event: MotionEvent): Boolean {
        if (!isTracking) {
            return false
        }
        updateHoveredTarget(
            event.x,
            event.y
        )
        return false
    }

    /**
     * Another pointer went down
     */
    private fun onMultiTouchStart(event: MotionEvent): Boolean {
        // check count
        if (event.pointerCount > 1) {
            // A second finger pauses hover tracking.
            isTracking = false
        }
        return false
    }

    /**
     * A non-primary pointer went up
     */
    private fun onPointerUp(event: MotionEvent): Boolean {
        // check count
        if (event.pointerCount == 2) {
            // A count of 2 on pointer-up means one finger remains, so tracking resumes.
            isTracking = true
            isHovering = false
        }
        return false
    }

    /**
     * Touch ended
     */
    private fun onActionUp(motionEvent: MotionEvent): Boolean {
        isTracking = false
        return false
    }

    /**
     * Updates the hovered target
     */
    @SuppressLint("InlinedApi")
    private fun updateHoveredTarget(x: Float, y: Float) {
        // Skip on slight changes
        if (
            abs(downX - x) < touchSlop &&
            abs(downY - y) < touchSlop) {
            // Example: with touchSlop 8 and anchor (100,100), (105,103) is ignored but (109,100)
            // is handled.
            return
        }
        // find maching view
        val found = clickableTargets.firstOrNull { it.rect.contains(x, y) && it.view.visibility == View.VISIBLE }
        // exit hovering reset target
        if (found == null && isHovering) {
            // The target is cleared only while isHovering is set.
            isHovering = false
            hoveredView = null
            return
        }
        // new hovering
        if (found != null && found.view != hoveredView) {
            // record the new target
            hoveredView = found.view
            // With isHovering cleared, a later move over empty space keeps hoveredView.
            isHovering = false
            // coords
            downX = x
            downY = y

            if (found.view.isClickable) {
                // These flags give feedback even if the view or the system has haptics turned off.
                performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING or HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
            }

            // read out if possible
            found.view.contentDescription?.takeIf { it.isNotEmpty() }?.let {
                service.announce(found.view.id.toLong(), it)
            }

        }
    }

    /**
     * Marks the targets for re-collection after a layout pass.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Targets go stale after layout and are rebuilt on the next down event.
        needsRefresh = true
    }

    /**
     * Feeds the gesture detector and dispatches the event by its masked action.
     * @param event The motion event.
     * @return
     *  True only for the initial down event.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (null == event) {
            return false
        }
        // Every event reaches the detector first so the double-tap listener sees the whole
        // sequence.
        gestureDetector.onTouchEvent(event)

        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> onActionDown(event)
            MotionEvent.ACTION_MOVE -> onActionMove(event)
            MotionEvent.ACTION_POINTER_DOWN -> { onMultiTouchStart(event) }
            MotionEvent.ACTION_UP -> onActionUp(event)
            MotionEvent.ACTION_POINTER_UP -> onPointerUp(event)
            else -> { false }
        }
    }
}
