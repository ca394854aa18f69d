/*
 * Drives the PayPal QR code payment screen and turns its outcome into a Parcelable result. In
 * onCreate it observes the payment view model, forwarding each state to handleState from
 * PaymentActivity, and then shows a requirements fragment. A result code of 1 starts the payment;
 * any other code cancels it through the view model. The view model is built lazily by a local
 * factory provider that reads the checkout id, checkout and reference id from this activity. The
 * create*Result methods map cancellation, completion and failure to PayPalQrcPaymentResult
 * variants.
 */
package com.zalsavel.android.qrc.paypal.ui.payment;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;

import com.zalsavel.android.qrc.model.QrcCheckout;
import com.zalsavel.android.qrc.model.QrcPayment;
import com.zalsavel.android.qrc.ui.payment.PaymentActivity;

import paymenterrors.PaymentError;

import paymentflow.PaymentFragment;
import paymentflow.PaymentState;

import paypalpayment.PayPalQrcPaymentFragment;
import paypalpayment.PayPalQrcPaymentMapper;
import paypalpayment.PayPalQrcPaymentViewModel;

import requirements.Requirement;
import requirements.RequirementsFragment;

import usecase.UseCase;

import java.util.UUID;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class PayPalQrcPaymentActivity extends PaymentActivity {

    /**
     * Resolved on the first getViewModel call, which onCreate makes right after super.onCreate.
     * The instance is then kept in this activity's ViewModelStore.
     */
    private final Lazy viewModel;

    private final Observer<PaymentState> resultObserver;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public PayPalQrcPaymentActivity() {
        // Builds the view model factory from this activity's payment data
        final class FactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
            public FactoryProvider() {
                super(0);
            }

            @Override
            public final ViewModelProvider.Factory invoke() {
                // Runs only when the lazy view model is first resolved, so the checkout id,
                // checkout and reference id are read at that moment rather than during
                // construction.
                return new PayPalQrcPaymentViewModel.Factory(PayPalQrcPaymentActivity.this.getApplicationContext(),
                        PayPalQrcPaymentActivity.getPaymentUuid(PayPalQrcPaymentActivity.this),
                        PayPalQrcPaymentActivity.getPaymentCheckout(PayPalQrcPaymentActivity.this),
                        PayPalQrcPaymentActivity.getPaymentReference(PayPalQrcPaymentActivity.this));
            }
        }
        FactoryProvider factoryProvider = new FactoryProvider();
        viewModel = new ViewModelLazy<PayPalQrcPaymentViewModel>(
                Reflection.getOrCreateKotlinClass(PayPalQrcPaymentViewModel.class),
                new ViewModelStoreProvider(this),
                factoryProvider
        );
        resultObserver = new Observer<PaymentState>() {
            @Override
            public void onChanged(PaymentState state) {
                handleState(state);
            }
        };
    }

    /**
     * Static pass-throughs to inherited getters; FactoryProvider uses these three to gather the
     * payment data it hands to the factory.
     */
    public static final QrcCheckout getPaymentCheckout(PayPalQrcPaymentActivity activity) {
        return activity.getCheckout();
    }

    public static final UUID getPaymentUuid(PayPalQrcPaymentActivity activity) {
        return activity.getCheckoutId();
    }

    public static final String getPaymentReference(PayPalQrcPaymentActivity activity) {
        return activity.getReferenceId();
    }

    private final PayPalQrcPaymentViewModel getViewModel() {
        return (PayPalQrcPaymentViewModel) viewModel.getValue();
    }

    private final void startPayment() {
        getViewModel().start();
    }

    private final void checkRequirements() {
        // The listener is registered before the fragment is shown so its result is not missed.
        getSupportFragmentManager().setFragmentResultListener("RequirementsFragment:RESULT_TAG", this,
                (requestKey, bundle) -> onPaymentRequirementsResult(PayPalQrcPaymentActivity.this, requestKey, bundle));
        showFragment(new RequirementsFragment.Builder()
                .require(Requirement.Authentication)
                .require(Requirement.FineLocationPermission)
                .require(Requirement.LocationEnabled)
                .useCase(UseCase.Payment)
                .build());
    }

    // Starts the payment once all requirements are met, otherwise backs out
    private static final void onPaymentRequirementsResult(PayPalQrcPaymentActivity activity, String requestKey, Bundle bundle) {
        // A missing code defaults to 0, so the activity backs out, and backing out cancels the
        // payment through the view model.
        if (bundle.getInt("RequirementsFragment:RESULT_EXTRA_CODE", 0) == 1) {
            activity.startPayment();
        } else {
            activity.onBackWithoutFragments();
        }
    }

    @Override
    public PaymentFragment createContentFragment() {
        return new PayPalQrcPaymentFragment();
    }

    @Override
    public Parcelable createCancelledResult() {
        return new PayPalQrcPaymentResult.Canceled();
    }

    @Override
    public Parcelable createCompletedResult(QrcPayment payment) {
        String referenceId = getReferenceId();
        // A null reference id is passed as an empty string, so the mapper always receives a
        // non-null reference.
        return new PayPalQrcPaymentResult.Completed(PayPalQrcPaymentMapper.toPayment(payment, referenceId == null ? "" : referenceId));
    }

    @Override
    public Parcelable createFailedResult(PaymentError error) {
        // Both Canceled and Aborted become a Canceled result, so the receiver cannot tell them
        // apart. Any other error, including null (which areEqual treats as unequal), becomes
        // Failed with a reason from PayPalQrcPaymentMapper.
        return Intrinsics.areEqual(error, PaymentError.Canceled.INSTANCE) ? new PayPalQrcPaymentResult.Canceled()
                : Intrinsics.areEqual(error, PaymentError.Aborted.INSTANCE) ? new PayPalQrcPaymentResult.Canceled()
                : new PayPalQrcPaymentResult.Failed(PayPalQrcPaymentMapper.toFailureReason(error));
    }

    @Override
    public void onBackWithoutFragments() {
        // Cancellation goes through the view model instead of finishing directly. A failed
        // requirements check also ends up here.
        getViewModel().cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observing before checkRequirements ensures that states produced after start() reach
        // handleState.
        getViewModel().getState().observe(this, resultObserver);
        checkRequirements();
    }

    static {
        new Companion(null);
    }
}
