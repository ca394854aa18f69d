/*
 * Drives the PayPal QR code activation screen. On creation it applies the app theme, starts
 * observing the activation view model's state, and then shows a requirements fragment. When that
 * fragment reports back, a code of 1 triggers activation through the view model and any other code
 * closes the activity. Each state change is passed to handleEvent from the base activity, and the
 * view model is created lazily in this activity's ViewModelStore.
 */
package com.zalsavel.android.qrc.paypal.ui.activation;

import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;

import activationflow.ActivationEvent;
import activationflow.ActivationFragment;

import com.zalsavel.android.qrc.ui.activation.QrcActivationActivity;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

import paypalactivation.PayPalQrcActivationFragment;
import paypalactivation.PayPalQrcActivationModule;
import paypalactivation.PayPalQrcActivationViewModel;

import requirements.Requirement;
import requirements.RequirementsFragment;

import theme.Styles;

import usecase.UseCase;

public final class PayPalQrcActivationActivity extends QrcActivationActivity {

    /**
     * Resolved on the first getViewModel call and kept in this activity's ViewModelStore, so the
     * same instance survives configuration changes.
     */
    private final Lazy viewModel = new ViewModelLazy<PayPalQrcActivationViewModel>(
            Reflection.getOrCreateKotlinClass(PayPalQrcActivationViewModel.class),
            new ViewModelStoreProvider(this),
            ActivationFactoryProvider.INSTANCE == null ? new DefaultFactoryProvider(this) : ActivationFactoryProvider.INSTANCE
    );

    /**
     * Held in a field so that one observer instance is registered in onCreate.
     */
    private final Observer<ActivationEvent> resultObserver;

    public PayPalQrcActivationActivity() {
        resultObserver = new Observer<ActivationEvent>() {
            @Override
            public void onChanged(ActivationEvent result) {
                handleEvent(result);
            }
        };
        // Runs when the activity is constructed, before onCreate first resolves the view model.
        PayPalQrcActivationModule.init();
    }

    private final PayPalQrcActivationViewModel getViewModel() {
        return (PayPalQrcActivationViewModel) viewModel.getValue();
    }

    private final void showRequirements() {
        // The listener is registered before the fragment is shown so its result is not missed, and
        // it is tied to this activity's lifecycle.
        getSupportFragmentManager().setFragmentResultListener("RequirementsFragment:RESULT_TAG", this,
                (requestKey, bundle) -> onRequirementsResult(PayPalQrcActivationActivity.this, requestKey, bundle));
        replaceFragment(new RequirementsFragment.Builder()
                .require(Requirement.Authentication)
                .require(Requirement.FineLocationPermission)
                .require(Requirement.LocationEnabled)
                .useCase(UseCase.Payment)
                .build());
    }

    // Activates once all requirements are met, otherwise closes the screen
    private static final void onRequirementsResult(PayPalQrcActivationActivity activity, String requestKey, Bundle bundle) {
        // A missing code defaults to 0 and is treated as failure.
        if (bundle.getInt("RequirementsFragment:RESULT_EXTRA_CODE", 0) == 1) {
            activity.getViewModel().activate();
        } else {
            activity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Styles.appTheme);
        // Observing before showRequirements ensures that state emitted by activate() reaches
        // handleEvent.
        getViewModel().getState().observe(this, resultObserver);
        showRequirements();
    }

    @Override
    public ActivationFragment createContentFragment() {
        return new PayPalQrcActivationFragment();
    }
}
