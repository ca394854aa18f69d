/*
 * Wraps an activity so that, when invoked, it returns that activity's default view model factory,
 * for use as a factory source in lazy view model lookup.
 */
package com.zalsavel.android.qrc.paypal.ui.activation;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DefaultFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {

    public final ComponentActivity activity;

    @Override
    public final ViewModelProvider.Factory invoke() {
        return this.activity.getDefaultViewModelProviderFactory();
    }

    public DefaultFactoryProvider(ComponentActivity activity) {
        // An arity of 0 matches Function0.
        super(0);
        this.activity = activity;
    }
}
