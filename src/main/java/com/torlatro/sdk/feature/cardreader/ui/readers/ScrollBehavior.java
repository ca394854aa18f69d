/*
 * An app bar behavior that can refuse a nested scroll at its start, based on the list it was built
 * with. It checks that list's layout manager and item count each time a scroll begins.
 */
package com.torlatro.sdk.feature.cardreader.ui.readers;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Lets the app bar react to nested scrolling only when the list uses a LinearLayoutManager
 * and has more than 2 items.
 */
public final class ScrollBehavior extends AppBarLayout.Behavior {
    /**
     * Read on every scroll start, so later adapter or manager changes take effect.
     */
    public final RecyclerView recyclerView;

    public ScrollBehavior(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null || !(layoutManager instanceof LinearLayoutManager))
            return false;
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // Two or fewer items refuse the scroll; with three items the decision passes to the
        // standard behavior.
        if (adapter == null || adapter.getItemCount() <= 2)
            return false;
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }
}
