/*
 * Provides the activity's default ViewModelProvider.Factory on demand, as the function that a lazy
 * view-model holder calls when it needs a factory.
 */
package com.zalsavel.payments.android.ui.refunds;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelFactoryGetter
extends Lambda<ViewModelProvider.Factory>
implements Function0<ViewModelProvider.Factory> {
    public final ComponentActivity activity;

    public ViewModelFactoryGetter(ComponentActivity componentActivity) {
        super(0);
        this.activity = componentActivity;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        // Reads the factory at call time rather than at construction.
        return this.activity.getDefaultViewModelProviderFactory();
    }

}
