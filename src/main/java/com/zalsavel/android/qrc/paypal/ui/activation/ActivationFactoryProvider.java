/*
 * Supplies the view model factory for the PayPal QR code activation screen as a no-argument Kotlin
 * function shared through one static instance. Each invoke builds a new
 * PayPalQrcActivationViewModel.Factory.
 */
package com.zalsavel.android.qrc.paypal.ui.activation;

import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import paypalactivation.PayPalQrcActivationViewModel;

public final class ActivationFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    public static final ActivationFactoryProvider INSTANCE = new ActivationFactoryProvider();

    @Override
    public final ViewModelProvider.Factory invoke() {
        return new PayPalQrcActivationViewModel.Factory();
    }

    public ActivationFactoryProvider() {
        // An arity of 0 matches Function0, because invoke takes no arguments.
        super(0);
    }
}
