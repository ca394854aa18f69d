/*
 * Holds one shared zero-argument function that builds a new ActivationViewModel.Factory on each
 * call; the activation activity passes it to its lazy view model as the factory producer.
 */
package com.zalsavel.android.qrc.venmo.ui.activation;

import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import venmoactivation.ActivationViewModel;

public final class VenmoQrcActivationActivity$FactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {

   public static final VenmoQrcActivationActivity$FactoryProvider instance;


   public VenmoQrcActivationActivity$FactoryProvider() {
      super(0);
   }

   static {
      // Created once when the class loads and shared by every activation activity.
      instance = new VenmoQrcActivationActivity$FactoryProvider();
   }

   @Override
   public final ViewModelProvider.Factory invoke() {
            return new ActivationViewModel.Factory();
    }
}
