/*
 * Supplies the activation activity's own default ViewModelProvider.Factory as a zero-argument
 * Kotlin function, so ViewModelLazy can ask for it when it first builds the view model.
 */
package com.zalsavel.android.qrc.venmo.ui.activation;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class VenmoQrcActivationActivity$DefaultFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {

   public final ComponentActivity activity;


   public VenmoQrcActivationActivity$DefaultFactoryProvider(ComponentActivity activity) {
      // Arity 0 matches Function0, whose invoke takes no arguments.
      super(0);
      this.activity = activity;
   }

   @Override
   public final ViewModelProvider.Factory invoke() {
      return this.activity.getDefaultViewModelProviderFactory();
   }
}
