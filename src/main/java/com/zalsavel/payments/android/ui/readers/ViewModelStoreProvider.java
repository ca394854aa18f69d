/*
 * Supplies the activity's view model store on demand, and serves as the store producer handed to
 * ViewModelLazy, which scopes the pair view model to that activity.
 */
package com.zalsavel.payments.android.ui.readers;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    public final ComponentActivity activity;

    public ViewModelStoreProvider(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewModelStore invoke() {
        // Fetched when invoked, not at construction, since the lazy view model resolves it only on
        // first use.
        return this.activity.getViewModelStore();
    }
}
