/*
 * Calls a load callback once when a downward scroll nears the end of a RecyclerView, then blocks
 * further calls until itemsLoaded is invoked. onScrolled picks an end-of-list check by the layout
 * manager's type and, on a hit, sets the loading flag before calling load, so the owner must call
 * itemsLoaded once new items arrive or no later load ever fires.
 */
package com.fenvevo.base.common.ui

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Scroll listener for loading more items of the displayed list when we reach the end of it
 *
 *  @param loadMoreThreshold threshold to determine when it's time to load more items
 *  @param load callback function that triggers when it's time to load more items
 */
class LoadMoreListener(
    private val loadMoreThreshold: Int = 5,
    private val load: () -> Unit,
) : RecyclerView.OnScrollListener() {
    private var isLoading = false // To not trigger continuous load callback

    /**
     * The grid check ignores loadMoreThreshold: with 30 items it fires only once position 29 is
     * visible.
     */
    private fun shouldLoadMoreItems(lastVisibleItemPosition: Int, currentItemCount: Int) =
        !isLoading && lastVisibleItemPosition >= currentItemCount - 1

    /**
     * A list whose items all fit on screen never fires; with 20 items, 6 children and the first
     * visible at 10, 20 - 6 = 14 is at most 10 + 5 = 15, so it fires.
     */
    private fun shouldLoadMoreItems(
        currentItemCount: Int,
        visibleItemCount: Int,
        firstVisibleItemPosition: Int,
    ) =
        !isLoading &&
                currentItemCount > visibleItemCount &&
                currentItemCount - visibleItemCount <= firstVisibleItemPosition + loadMoreThreshold

    private fun RecyclerView.getGridLayoutManager() = layoutManager as GridLayoutManager

    private fun RecyclerView.getLinearLayoutManager() = layoutManager as LinearLayoutManager

    fun itemsLoaded() {
        isLoading = false
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // Scrolling downward
        if (dy > 0) {
            // GridLayoutManager extends LinearLayoutManager, so the grid branch must stay first or
            // grids would take the linear check; any other layout manager never loads.
            val shouldLoadMoreItems =
                when (recyclerView.layoutManager) {
                    is GridLayoutManager -> {
                        val lastVisibleItemPosition =
                            recyclerView.getGridLayoutManager().findLastVisibleItemPosition()

                        val currentItemCount =
                            recyclerView.getGridLayoutManager().itemCount

                        shouldLoadMoreItems(lastVisibleItemPosition, currentItemCount)
                    }
                    is LinearLayoutManager -> {
                        val currentItemCount =
                            recyclerView.getLinearLayoutManager().itemCount

                        val visibleItemCount = recyclerView.childCount

                        val firstVisibleItemPosition =
                            recyclerView.getLinearLayoutManager().findFirstVisibleItemPosition()

                        shouldLoadMoreItems(
                            currentItemCount,
                            visibleItemCount,
                            firstVisibleItemPosition,
                        )
                    }
                    else -> false
                }

            if (shouldLoadMoreItems) {
                isLoading = true
                load()
            }
        }
    }
}
