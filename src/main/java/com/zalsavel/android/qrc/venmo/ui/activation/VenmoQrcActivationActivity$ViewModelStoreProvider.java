/*
 * Hands the activation activity's ViewModelStore to ViewModelLazy as a zero-argument function, so
 * the view model lives in that activity's store and is kept there across configuration changes.
 */
package com.zalsavel.android.qrc.venmo.ui.activation;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class VenmoQrcActivationActivity$ViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {

   public final ComponentActivity activity;


   public VenmoQrcActivationActivity$ViewModelStoreProvider(ComponentActivity activity) {
      super(0);
      this.activity = activity;
   }

   @Override
   public final ViewModelStore invoke() {
      ViewModelStore viewModelStore = this.activity.getViewModelStore();
      // Throws if the store comes back null, rather than passing null on to ViewModelLazy.
      Intrinsics.checkNotNullExpressionValue(viewModelStore, "viewModelStore");
      return viewModelStore;
   }
}
