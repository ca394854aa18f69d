/*
 * Draws one dot per ViewPager page, with optional left and right buttons that step through pages.
 * Init reads attributes, inflates the layout and then wires the buttons; setViewPager must be
 * called before any dots appear. On attach and on each page selection, the navigators are enabled
 * or disabled. The index then goes to OttoPagerIndicatorVisibleWindow, which decides each dot's
 * PagerDotState. Changed states are pushed to the dots, and the scroll view animates so the
 * window's first visible dot is at its left edge. Touches on the scroll view are swallowed, so
 * only animateScrollTo moves it.
 */
package com.zalsavel.ui.components.pagerindicator

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.HorizontalScrollView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.get
import androidx.viewpager.widget.ViewPager
import ui.ext.setVisible
import ui.pagerindicator.OttoPagerIndicatorAttributes
import ui.pagerindicator.OttoPagerIndicatorVisibleWindow
import ui.pagerindicator.PagerDotState
import kotlin.math.min
import uikit.R

class OttoPagerIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var viewPager: ViewPager? = null
    /**
     * Rebuilt by initDots on every setViewPager; holds the per-dot states and the visible window.
     */
    private var pageIndicatorState: OttoPagerIndicatorVisibleWindow? = null
    private var leftDescription: String? = null
    private var rightDescription: String? = null
    private var navigatorsHidden: Boolean = false
    /**
     * Defaults to 5, then is replaced by the dotCount attribute in applyAttributes.
     */
    private var maxVisibleDots = 5
    /**
     * Width of one dot slot. It serves both as each dot's square size and as the scroll distance
     * per dot index.
     */
    private var dotStepPx: Int = 0

    private var dotDiameter = resources.getDimensionPixelSize(R.dimen.dotsize)
    private var selectedDotDiameter = resources.getDimensionPixelSize(R.dimen.selected_dot_size)
    private var dotSpacing = resources.getDimensionPixelSize(R.dimen.spaceBetweenDotsSize)
    private var unselectedDotColor = ResourcesCompat.getColor(resources, R.color.selected_dot, context.theme)
    private var selectedDotColor = ResourcesCompat.getColor(resources, R.color.dot_inactive, context.theme)

    /**
     * -1 means nothing selected yet; setViewPager resets it so the new pager starts fresh.
     */
    private var selectedPosition = -1

    private lateinit var attributes: OttoPagerIndicatorAttributes

    /**
     * A single instance, so it can be removed from a previous pager before being added to a new
     * one.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            // no-op
        }

        override fun onPageSelected(position: Int) {
            viewPager?.adapter?.let {
                if (adapterCount < 0) {
                    return
                }
                // Buttons are updated before the dots, on every selection, even when the selected
                // dot has not changed.
                updateNavigatorEnabled(position, adapterCount)
                updateSelectedPosition(position)
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            // no-op
        }
    }

    /**
     * Looked up on every access, so these only work after inflateView has run.
     */
    val dotsContainer: LinearLayoutCompat
        get() = findViewById(R.id.page_indicator_dots_container)

    val scrollView: HorizontalScrollView
        get() = findViewById(R.id.page_indicator_dots_horizontal_scrollview)

    val leftNavigator: AppCompatImageButton
        get() = findViewById(R.id.page_indicator_navigator_left)

    val rightNavigator: AppCompatImageButton
        get() = findViewById(R.id.page_indicator_navigator_right)

    init {
        readAttributes(attrs)
        // Order matters: attributes are read first, but applying them touches the navigators and
        // scroll view, which exist only after inflation.
        inflateView(context)
        applyAttributes()
    }

    private fun inflateView(context: Context) {
        View.inflate(context, R.layout.indicator_layout, this)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val attr = context.obtainStyledAttributes(attrs, R.styleable.OttoPagerIndicator)
        attributes = OttoPagerIndicatorAttributes(attr)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchBlocking() {
        // Returning true consumes every touch, so the user cannot drag the dots out of place.
        scrollView.setOnTouchListener { _, _ -> true }
    }

    private fun setupLeftNavigator() {
        leftNavigator.setOnClickListener {
            navigate(isForward = false)
        }
    }

    private fun setupRightNavigator() {
        rightNavigator.setOnClickListener {
            navigate(isForward = true)
        }
    }

    private fun applyAttributes() {
        with(attributes) {
            maxVisibleDots = dotCount
            unselectedDotColor = selectedColor
            selectedDotColor = unselectedColor
            // The isLooping attribute hides both navigators when true.
            setNavigatorsHidden(isLooping)
            leftDescription = title
            rightDescription = subtitle
        }
        // With a total of 1, the slot is one selected diameter plus spacing on both sides. For
        // example, a 12 px diameter and 4 px spacing give 12 + 2*4 = 20 px.
        dotStepPx = calculateDotsWidth(
            1,
            maxVisibleDots,
            selectedDotDiameter,
            dotSpacing
        )
        setupTouchBlocking()
        setupLeftNavigator()
        setupRightNavigator()
        applyLeftDescription(leftDescription)
        applyRightDescription(rightDescription)
    }

    private fun navigate(isForward: Boolean) {
        // Setting currentItem makes the pager report the page to pageChangeListener, which then
        // updates the dots.
        viewPager?.apply {
            currentItem =
                nextPosition(
                    isForward = isForward,
                    currentPosition = currentItem,
                    pageCount = adapterCount
                )
        }
    }

    private fun animateScrollTo(nextScrollX: Int) {
        // The argument is a dot index, not pixels. With a 20 px step, index 3 scrolls to 60 px
        // after the time_to_delay_animation delay.
        val scrollToX = scrollXFor(nextPosition = nextScrollX)
        val scroller = ObjectAnimator.ofInt(scrollView, "scrollX", scrollToX)
        val scrollerSet = AnimatorSet()
        scrollerSet.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        scrollerSet.interpolator = AccelerateDecelerateInterpolator()
        scrollerSet.playTogether(scroller)
        scrollerSet.startDelay = resources.getInteger(R.integer.time_to_delay_animation).toLong()
        scrollerSet.start()
    }

    private fun updateDotsWidth() {
        // Sizes the scroll view to at most maxVisibleDots slots, so extra dots are clipped and
        // reached by scrolling. For example, 8 pages, 5 visible, 12 px and 4 px give 5*12 + 4*2*5
        // = 100 px.
        scrollView.layoutParams.let {
            it.width = calculateDotsWidth(
                totalCountDots = adapterCount,
                maxVisibleDots = maxVisibleDots,
                selectedDotDiameterPx = selectedDotDiameter,
                spacingBetweenDotsPx = dotSpacing
            )
            scrollView.layoutParams = it
        }
    }

    private fun updateNavigatorEnabled(position: Int, count: Int) {
        // Both buttons start enabled. Fewer than 2 pages disables both, the first page disables
        // left and the last page disables right.
        leftNavigator.isEnabled = true
        rightNavigator.isEnabled = true
        if (count < 2) {
            leftNavigator.isEnabled = false
            rightNavigator.isEnabled = false
            return
        }

        if (position == 0) {
            leftNavigator.isEnabled = false
            rightNavigator.isEnabled = true
        }
        if (position == count - 1) {
            leftNavigator.isEnabled = true
            rightNavigator.isEnabled = false
        }
    }

    private fun updateSelectedPosition(position: Int) {
        // Skips repeated selections of the same page, so no dot state or scroll animation
        // restarts.
        if (selectedPosition == position) {
            return
        }
        pageIndicatorState?.apply {
            selectDot(position)
        }
        pageIndicatorState?.apply {
            // Only dots whose state differs get setState, since each call cancels and restarts
            // that dot's animators.
            totalDots?.forEach { entry ->
                val dot = getDotAt(entry.key)
                if (dot != null && entry.value != dot.getState()) {
                    dot.setState(entry.value)
                }
            }
        }
        selectedPosition = position
        // Scrolls to index 0 when no window exists.
        animateScrollTo(nextScrollX = pageIndicatorState?.firstVisibleDotIndex ?: 0)
    }

    private fun calculateDotsWidth(
        totalCountDots: Int,
        maxVisibleDots: Int,
        selectedDotDiameterPx: Int,
        spacingBetweenDotsPx: Int
    ): Int {
        val dotsCount = min(totalCountDots, maxVisibleDots)
        // Each dot slot holds a selected diameter plus spacing on each side. With 3 dots, 12 px
        // and 4 px, that is 36 + 24 = 60 px.
        val totalSpacingWidth = spacingBetweenDotsPx * 2 * dotsCount
        val totalDotsWidth = selectedDotDiameterPx * dotsCount
        return totalDotsWidth + totalSpacingWidth
    }

    private fun initDots(count: Int, currentPosition: Int) {
        // Clears old dots and starts every page at NORMAL before the window assigns the real
        // states.
        dotsContainer.removeAllViews()
        val totalDots = mutableMapOf<Int, PagerDotState>()
        (0 until count).forEach {
            addDot(it)
            totalDots[it] = PagerDotState.NORMAL
        }
        // At attach, lastSelectedDotIndex is -1 because setViewPager reset selectedPosition.
        pageIndicatorState = OttoPagerIndicatorVisibleWindow(
            maxVisibleDots = maxVisibleDots,
            totalDots = totalDots,
            lastSelectedDotIndex = selectedPosition,
            currentSelectedDotIndex = currentPosition,
        )
        pageIndicatorState?.apply {
            this.totalDots?.forEach { entry ->
                getDotAt(entry.key)?.setState(entry.value)
            }
        }
        // Because of this, the onPageSelected call that follows in setViewPager only updates the
        // navigators; it does not reapply states or scroll.
        selectedPosition = currentPosition
    }

    private fun addDot(index: Int) {
        // The slot is dotStepPx square, while the inner circle uses dotDiameter. The colors take
        // effect the next time the dot builds a background.
        val dot = OttoPagerIndicatorDot(context)
        dot.setDotSize(dotStepPx)
        dot.setUnselectedColor(unselectedDotColor)
        dot.setSelectedColor(selectedDotColor)
        dot.setUnselectedDiameter(dotDiameter)
        dotsContainer.addView(dot, index)
    }

    private fun getDotAt(index: Int): OttoPagerIndicatorDot? =
        (dotsContainer[index] as? OttoPagerIndicatorDot)

    private fun nextPosition(isForward: Boolean, currentPosition: Int, pageCount: Int): Int =
        if (isForward) {
            if (currentPosition < pageCount) {
                currentPosition + 1
            } else {
                currentPosition
            }
        } else {
            if (currentPosition > 0) {
                currentPosition - 1
            } else {
                0
            }
        }

    private fun scrollXFor(nextPosition: Int): Int = dotStepPx * nextPosition

    private val adapterCount: Int
        get() = viewPager?.adapter?.count ?: 0

    fun getViewPager(): ViewPager? = viewPager

    /**
     * Also called from applyAttributes, which is why it may only run after inflation.
     */
    fun setNavigatorsHidden(value: Boolean) {
        navigatorsHidden = value
        leftNavigator.setVisible(!navigatorsHidden)
        rightNavigator.setVisible(!navigatorsHidden)
    }

    /**
     * Only stores the text; the button's contentDescription changes through applyLeftDescription.
     */
    fun setLeftDescription(description: String?) {
        leftDescription = description
    }

    fun setRightDescription(description: String?) {
        rightDescription = description
    }

    fun applyLeftDescription(description: String?) {
        leftNavigator.contentDescription = description
    }

    fun applyRightDescription(description: String?) {
        rightNavigator.contentDescription = description
    }

    fun setViewPager(viewPager: ViewPager) {
        // A pager without an adapter is ignored, and any previously attached pager stays.
        if (viewPager.adapter == null) {
            return
        }
        selectedPosition = -1
        // Detaches from the old pager first, so only one pager drives this view.
        this.viewPager?.removeOnPageChangeListener(pageChangeListener)
        this.viewPager = viewPager
        updateDotsWidth()
        // Dots are built only here, from the adapter count at this moment.
        initDots(adapterCount, viewPager.currentItem)
        // Removing before adding keeps the listener from being registered twice when the same
        // pager is attached again.
        viewPager.removeOnPageChangeListener(pageChangeListener)
        viewPager.addOnPageChangeListener(pageChangeListener)
        // Calls the listener directly to sync with the current page, since the pager does not
        // report it on attach.
        pageChangeListener.onPageSelected(viewPager.currentItem)
    }
}
