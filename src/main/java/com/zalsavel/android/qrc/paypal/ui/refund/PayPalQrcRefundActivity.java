/*
 * Runs a PayPal QRC refund on screen, driven by a PayPalQrcRefundViewModel that a lazy factory
 * builds from the launching intent's checkout UUID, optional amount, and payment and refund
 * reference ids. onCreate first stores a Canceled result, then subscribes render to the view
 * model's state, then shows a requirements fragment whose outcome goes back to the view model.
 * render then swaps the single content fragment between loading and refund screens. On Success or
 * Failed it replaces the stored result with a parcelable PayPalQrcRefundResult and finishes.
 */
package com.zalsavel.android.qrc.paypal.ui.refund;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;

import kotlin.Lazy;

import com.zalsavel.android.qrc.refund.RefundType;
import com.zalsavel.android.qrc.ui.refund.QrcRefundViewModel;

import failurereason.FailureReasonMapper;

import flow.FlowType;

import java.io.Serializable;
import java.util.UUID;

import loading.LoadingFragment;

import paypalrefund.PayPalQrcRefundFragment;
import paypalrefund.PayPalQrcRefundMapper;
import paypalrefund.PayPalQrcRefundViewModel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import requirements.Requirement;
import requirements.RequirementsFragment;

public final class PayPalQrcRefundActivity extends AppCompatActivity {

    /**
     * Keys of the result intent: EXTRA_PAYLOAD holds the PayPalQrcRefundResult and EXTRA_REQUEST
     * holds the launching intent's extras, so the caller gets its own request back alongside the
     * outcome.
     */
    private static final String EXTRA_PAYLOAD;
    private static final String EXTRA_REQUEST;

    static {
        new PayPalQrcRefundActivity.Companion((DefaultConstructorMarker) null);
        EXTRA_PAYLOAD = "RESULT_EXTRA_PAYLOAD";
        EXTRA_REQUEST = "RESULT_EXTRA_REQUEST";
    }

    private final Observer<QrcRefundViewModel.State> stateObserver = state -> forwardState(PayPalQrcRefundActivity.this, state);

    /**
     * An extra that is absent or is not a UUID counts as missing and throws. Since the factory
     * reads this on the first getViewModel call, the exception surfaces in onCreate.
     */
    private final UUID getCheckoutId() {
        Serializable checkoutId;
        Serializable checkoutIdExtra = getIntent().getSerializableExtra("KEY_QRC_CHECKOUT_ID");
        if (checkoutIdExtra instanceof UUID) {
            checkoutId = (UUID) checkoutIdExtra;
        } else {
            checkoutId = null;
        }
        if (checkoutId == null)
            throw new IllegalArgumentException("This field is mandatory");
        return (UUID) checkoutId;
    }

    // Long.MIN_VALUE marks a missing amount, which means a full refund
    private final Long readAmount(Intent intent, String key) {
        Long amount = intent.getLongExtra("KEY_QRC_AMOUNT", Long.MIN_VALUE);
        // Example: an amount extra of 1500 returns 1500, which getRefundType turns into
        // Partial(1500); with no extra the sentinel comes back, this returns null, and the refund
        // becomes Full.
        if (!(amount != Long.MIN_VALUE)) {
            return null;
        } else {
            return amount;
        }
    }

    private final String getPaymentReferenceId() {
        String paymentReferenceIdExtra = getIntent().getStringExtra("KEY_QRC_PAYMENT_REFERENCE_ID");
        if (paymentReferenceIdExtra == null)
            throw new IllegalArgumentException("This field is mandatory");
        return paymentReferenceIdExtra;
    }

    private final String getRefundReferenceId() {
        String refundReferenceIdExtra = getIntent().getStringExtra("KEY_QRC_REFUND_REFERENCE_ID");
        if (refundReferenceIdExtra == null)
            throw new IllegalArgumentException("This field is mandatory");
        return refundReferenceIdExtra;
    }

    private final RefundType getRefundType() {
        Long amount = readAmount(getIntent(), "KEY_QRC_AMOUNT");
        if (amount == null) {
            return RefundType.Full.INSTANCE;
        } else {
            return new RefundType.Partial(amount);
        }
    }

    private final PayPalQrcRefundViewModel getViewModel() {
        return (PayPalQrcRefundViewModel) viewModel.getValue();
    }

    /**
     * The factory lambda reads the intent only when getValue is first called, which happens in
     * onCreate once the intent is attached. If this activity's ViewModelStore already holds a view
     * model, that one is reused and the factory is not called again.
     */
    private final Lazy viewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(PayPalQrcRefundViewModel.class),
            new ViewModelStoreProvider(this),
            () -> new PayPalQrcRefundViewModel.Factory(PayPalQrcRefundActivity.this, getCheckoutId(),
                    getRefundType(), getPaymentReferenceId(), getRefundReferenceId()));

    private String currentFragmentName = null;

    private final void showFragment(Fragment fragment) {
        // Matching on the simple class name skips replacing a fragment with another of the same
        // class; for example, Loading followed by Refunding keeps the LoadingFragment already
        // shown.
        if (Intrinsics.areEqual(currentFragmentName, fragment.getClass().getSimpleName())) {
            return;
        } else {
            // commitNow applies the replacement synchronously, and runOnCommit records the name
            // only after the commit, so the next showFragment compares against what is on screen.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .runOnCommit(() -> recordFragmentName(PayPalQrcRefundActivity.this, fragment))
                    .commitNow();
        }
    }

    private static final void recordFragmentName(PayPalQrcRefundActivity activity, Fragment fragment) {
        activity.currentFragmentName = fragment.getClass().getSimpleName();
    }

    private static final void forwardState(PayPalQrcRefundActivity activity, QrcRefundViewModel.State state) {
        activity.render(state);
    }

    private final void finishWithFailure(QrcRefundViewModel.State.Failed state) {
        setRefundResult((PayPalQrcRefundResult)
                new PayPalQrcRefundResult.Failed(FailureReasonMapper.toPayPalQrcRefundFailureReason(state.getReason())));
        finish();
    }

    private final void showRequirements() {
        // The listener is registered with this activity as lifecycle owner before the fragment is
        // shown, so a result posted under this key reaches onRequirementsResult.
        getSupportFragmentManager().setFragmentResultListener("RequirementsFragment:RESULT_TAG", this, (requestKey, result) ->
                onRequirementsResult(PayPalQrcRefundActivity.this, requestKey, result)
        );
        showFragment(
                new RequirementsFragment.Builder()
                        .addRequirement(Requirement.Authentication)
                        .addRequirement(Requirement.FineLocationPermission)
                        .addRequirement(Requirement.LocationEnabled)
                        .setFlow(FlowType.Payment)
                        .build()
        );
    }

    private static final void onRequirementsResult(PayPalQrcRefundActivity activity, String requestKey, Bundle result) {
        // Only code 1 counts as fulfilled; a missing code defaults to 0 and, like any other value,
        // reports the requirements as not fulfilled.
        int requirementsResult = result.getInt("RequirementsFragment:RESULT_EXTRA_CODE", 0);
        if (requirementsResult == 1) {
            activity.getViewModel().onRequirementsFulfilled();
        } else {
            activity.getViewModel().onRequirementsNotFulfilled();
        }
    }

    private final void finishWithSuccess(QrcRefundViewModel.State.Success state) {
        setRefundResult((PayPalQrcRefundResult)
                new PayPalQrcRefundResult.Completed(PayPalQrcRefundMapper.toPayPalQrcRefund(state.getRefund())));
        finish();
    }

    private final void setRefundResult(PayPalQrcRefundResult result) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PAYLOAD, result);
        intent.putExtra(EXTRA_REQUEST, getIntent().getExtras());
        // -1 is Activity.RESULT_OK, so Canceled and Failed outcomes are also returned as OK, and
        // callers must inspect the type of the EXTRA_PAYLOAD result.
        setResult(-1, intent);
    }

    private final void render(QrcRefundViewModel.State state) {
        // Loading and Refunding both map to LoadingFragment, so showFragment keeps one instance
        // across them. Invalid finishes with the Canceled result stored in onCreate still in
        // place.
        if (state instanceof QrcRefundViewModel.State.Initial) {
            return;
        } else if (state instanceof QrcRefundViewModel.State.Loading) {
            showFragment(new LoadingFragment());
        } else if (state instanceof QrcRefundViewModel.State.Ready) {
            showFragment(new PayPalQrcRefundFragment());
        } else if (state instanceof QrcRefundViewModel.State.Refunding) {
            showFragment(new LoadingFragment());
        } else if (state instanceof QrcRefundViewModel.State.Success) {
            finishWithSuccess((QrcRefundViewModel.State.Success) state);
        } else if (state instanceof QrcRefundViewModel.State.Failed) {
            finishWithFailure((QrcRefundViewModel.State.Failed) state);
        } else if (state instanceof QrcRefundViewModel.State.Invalid) {
            finish();
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Canceled is the result unless the refund reaches a final state
        setRefundResult((PayPalQrcRefundResult)
                new PayPalQrcRefundResult.Canceled());
        // This first getViewModel call builds the view model from the intent extras. Observing
        // before showRequirements means states emitted while the requirements run are rendered
        // too.
        getViewModel().getState().observe(this, stateObserver);
        showRequirements();
    }

}
