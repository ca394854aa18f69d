package com.zalsavel.android.qrc.paypal.ui.refund;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import ol.a_2;

import pl.o_2;
import pl.p_2;

/**
 * This supplies the activity's ViewModelStore to ViewModelLazy. The store is fetched on each call
 * rather than captured at construction.
 */
public final class ViewModelStoreProvider extends p_2<ViewModelStore> implements a_2<ViewModelStore> {
    public final ComponentActivity activity;

    @Override
    public final ViewModelStore a() {
        ViewModelStore viewModelStore = this.activity.getViewModelStore();
        o_2.d(viewModelStore, "viewModelStore");
        return viewModelStore;
    }

    public ViewModelStoreProvider(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }
}
