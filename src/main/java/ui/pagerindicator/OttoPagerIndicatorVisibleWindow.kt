/*
 * Tracks which pager dots are shown when there are more pages than maxVisibleDots, sliding a
 * window of indexes as the selection moves. totalDots maps each index to a PagerDotState.
 * selectDot moves the window, and then updateDotStates marks the dots: the selected dot is
 * SELECTED, window ends that are not the list's ends are EDGE, the rest of the window is NORMAL
 * and everything else is HIDDEN.
 */
package ui.pagerindicator

import kotlin.math.max
import kotlin.math.min

internal data class OttoPagerIndicatorVisibleWindow(
    private var maxVisibleDots: Int = 0,
    // Map of index -> dot state
    var totalDots: MutableMap<Int, PagerDotState> = mutableMapOf(),
    private var lastSelectedDotIndex: Int = 0,
    private var lastVisibleDotsIndexes: ArrayList<Int> = ArrayList(),
    private var currentSelectedDotIndex: Int = 0,
    private var currentVisibleDotsIndexes: ArrayList<Int> = ArrayList()
) {
    init {
        recalculateWindow()
    }

    private fun recalculateWindow() {
        // When the selection is at or past the last slot, the window ends one past it, clamped to
        // the last dot. For example, with 10 dots, 5 visible and selection 6, the end is min(7, 9)
        // = 7, giving indexes 3 to 7.
        val isScrollingForward = currentSelectedDotIndex >= maxVisibleDots - 1

        // Recalculate windowing logic
        if (isScrollingForward) {
            val endInclusive = min(currentSelectedDotIndex + 1, totalDots.size - 1)
            val startInclusive = endInclusive - maxVisibleDots + 1
            setVisibleRange(startInclusive, endInclusive)
        } else {
            setVisibleRange(0, maxVisibleDots - 1)
        }
        updateDotStates()
    }

    private fun updateDotStates() {
        totalDots.entries.forEach { (key) ->
            when {
                // Mark selected index
                key == currentSelectedDotIndex -> totalDots[key] = PagerDotState.SELECTED

                // First visible index that is not first is an Edge
                key == currentVisibleDotsIndexes.first() && currentVisibleDotsIndexes.first() != 0 ->
                    totalDots[key] = PagerDotState.EDGE

                // Last visible index that is not last is an Edge
                key == currentVisibleDotsIndexes.last() && currentVisibleDotsIndexes.last() != totalDots.size - 1 ->
                    totalDots[key] = PagerDotState.EDGE

                // Visible window indexes should be Normal
                key in currentVisibleDotsIndexes.first()..currentVisibleDotsIndexes.last() -> {
                    totalDots[key] = PagerDotState.NORMAL
                }

                // Every other index is Hidden
                else -> totalDots[key] = PagerDotState.HIDDEN
            }
        }
    }

    private fun setVisibleRange(firstVisibleIndex: Int, lastVisibleIndex: Int) {
        currentVisibleDotsIndexes.clear()
        if (firstVisibleIndex <= lastVisibleIndex) {
            for (i in firstVisibleIndex..lastVisibleIndex) {
                currentVisibleDotsIndexes.add(i)
            }
        }
        // After this line, lastVisibleDotsIndexes points to the same list as
        // currentVisibleDotsIndexes, so both names see every later clear and add.
        lastVisibleDotsIndexes = currentVisibleDotsIndexes
    }

    val firstVisibleDotIndex: Int
        get() = max(0, currentVisibleDotsIndexes.first())

    fun selectDot(index: Int) {
        currentSelectedDotIndex = index
        // Selecting the window's last dot shifts the window forward, unless it is the final dot.
        // For example, with 10 dots, 5 visible and window 0 to 4, selecting 4 gives end 5 and
        // window 1 to 5.
        val isScrollingForward = index != totalDots.size - 1 && index == lastVisibleDotsIndexes.last()
        val isScrollingBackward = index != 0 && index == lastVisibleDotsIndexes.first()

        if (isScrollingForward || (currentSelectedDotIndex > lastVisibleDotsIndexes.last())) {
            val endInclusive = min(index + 1, totalDots.size - 1)
            val startInclusive = endInclusive - maxVisibleDots + 1
            setVisibleRange(startInclusive, endInclusive)
        } else if (isScrollingBackward || (currentSelectedDotIndex < lastVisibleDotsIndexes.first())) {
            // Backward moves keep one dot before the selection, clamped at 0.
            val startInclusive = max(index - 1, 0)
            val endInclusive = startInclusive + maxVisibleDots - 1
            setVisibleRange(startInclusive, endInclusive)
        }
        updateDotStates()
        lastSelectedDotIndex = currentSelectedDotIndex
    }
}
