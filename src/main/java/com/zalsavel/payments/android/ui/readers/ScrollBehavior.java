/*
 * App bar behavior that decides at the start of every nested scroll whether the app bar takes
 * part. The RecyclerView is fixed at construction, but its layout manager and adapter are read
 * anew for each gesture, so a list that grows past the limit starts moving the app bar on its next
 * scroll.
 */
package com.zalsavel.payments.android.ui.readers;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public final class ScrollBehavior extends AppBarLayout.Behavior {
    private final RecyclerView recyclerView;

    // The app bar only reacts to scrolling when a linear list holds more than two items
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        boolean result;
        RecyclerView.LayoutManager layoutManager;
        if ((layoutManager = this.recyclerView.getLayoutManager()) instanceof LinearLayoutManager) {
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            // Example: with 2 items, or no adapter, this returns false and the app bar stays put;
            // with 3 items the superclass decides.
            if (adapter != null && adapter.getItemCount() > 2) {
                result = super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
                return result;
            }
        }

        result = false;
        return result;
    }

    /**
     * The given list is the one checked; it need not be the scroll target passed to
     * onStartNestedScroll.
     */
    public ScrollBehavior(RecyclerView recyclerView) {
        super();
        this.recyclerView = recyclerView;
    }
}
