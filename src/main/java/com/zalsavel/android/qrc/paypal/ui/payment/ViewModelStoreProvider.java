/*
 * Supplies an activity's ViewModelStore on demand as a no-argument function, which the payment
 * activity's ViewModelLazy uses as its store source. If the activity returns a null store, invoke
 * throws with a message naming viewModelStore instead of returning null.
 */
package com.zalsavel.android.qrc.paypal.ui.payment;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {

    public final ComponentActivity activity;

    @Override
    public final ViewModelStore invoke() {
        ViewModelStore viewModelStore = this.activity.getViewModelStore();
        Intrinsics.checkNotNullExpressionValue(viewModelStore, "viewModelStore");
        return viewModelStore;
    }

    public ViewModelStoreProvider(ComponentActivity activity) {
        // An arity of 0 matches Function0.
        super(0);
        this.activity = activity;
    }
}
