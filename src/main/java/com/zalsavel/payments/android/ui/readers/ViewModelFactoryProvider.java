/*
 * Supplies the activity's default view model factory on demand, and serves as the factory producer
 * handed to ViewModelLazy in CardReadersActivity.
 */
package com.zalsavel.payments.android.ui.readers;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class ViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    public final ComponentActivity activity;

    public ViewModelFactoryProvider(ComponentActivity activity) {
        // Arity 0, matching Function0.
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        // Read on each call rather than stored, so nothing is fetched before the activity is
        // ready.
        return this.activity.getDefaultViewModelProviderFactory();
    }
}
