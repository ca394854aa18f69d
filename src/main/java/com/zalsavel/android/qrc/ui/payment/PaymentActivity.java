/*
 * Hosts a QR code payment flow. Subclasses supply the content fragment and the back behaviour, and
 * handleState routes each payment state either to a fragment swap or to finishing with a result.
 * onCreate records a cancelled result before anything else, and each later terminal state
 * overwrites it through setPaymentResult. The currentFragmentClass field links showFragment, which
 * uses it to skip redundant replacements, and handleFailed, which uses it to detect the processing
 * screen. The checkout, checkout id and reference id are read from the launching intent's extras.
 */
package com.zalsavel.android.qrc.ui.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalsavel.android.qrc.model.QrcCheckout;
import com.zalsavel.android.qrc.model.QrcPayment;

import d9.R;

import kotlin.collections.CollectionsKt;

import gk.ProcessingFragment;

import i9.PaymentFragment;
import i9.PaymentState;

import f9.PaymentError;

import java.io.Serializable;
import java.util.Iterator;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

/**
 * To be implemented by any activity that requires support for QR code payment flow.
 */
public abstract class PaymentActivity extends AppCompatActivity {
    /**
     * Class name of the fragment last placed by showFragment, or null before the first one; other
     * fragment changes do not update it.
     */
    private String currentFragmentClass;

    static {
        new Companion();
    }

    /**
     * Keeps only the topmost fragment's view important for accessibility and hides the
     * views of the fragments below it.
     */
    private static final void updateFragmentAccessibility(PaymentActivity activity) {
        // Reversed so the most recently added fragment comes first and is treated as the top one.
        Iterator iterator = CollectionsKt.reversed(activity.getSupportFragmentManager().getFragments()).iterator();
        boolean isTopFragment = true;
        while (iterator.hasNext()) {
            Fragment next = (Fragment) iterator.next();
            View view = next.getView();
            // A fragment without a view is skipped and does not use up the top slot, so the next
            // fragment with a view becomes the top.
            if (view == null) {
                continue;
            }
            // 0 is IMPORTANT_FOR_ACCESSIBILITY_AUTO and 4 is
            // IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS. For fragments [A, B, C] where C has
            // no view, B stays auto and A is hidden along with its descendants.
            int importance = 0;
            if (isTopFragment) {
                isTopFragment = false;
            } else {
                importance = 4;
            }
            view.setImportantForAccessibility(importance);
        }
    }

    public Parcelable createCancelledResult() {
        return new QrcPaymentResult.Cancelled();
    }

    public Parcelable createCompletedResult(QrcPayment payment) {
        return new QrcPaymentResult.Completed(payment);
    }

    public Parcelable createFailedResult(PaymentError error) {
        return new QrcPaymentResult.Failed();
    }

    /**
     * Called every time the initial fragment is shown and after a non-closing failure on the
     * processing screen, so it should return a new instance; that instance is dropped if a
     * fragment of the same class is already shown.
     */
    public abstract PaymentFragment createContentFragment();

    public final QrcCheckout getCheckout() {
        // A missing checkout extra throws, so callers must launch the activity with it.
        QrcCheckout qrcCheckout = (QrcCheckout)this.getIntent().getParcelableExtra("KEY_QRC_CHECKOUT");
        if (qrcCheckout == null) {
            throw new IllegalArgumentException("This field is mandatory");
        } else {
            return qrcCheckout;
        }
    }

    public final UUID getCheckoutId() {
        final Serializable serializableExtra = this.getIntent().getSerializableExtra("KEY_QRC_CHECKOUT_ID");
        final UUID uuid;
        // A value under this key that is not a UUID is treated like a missing one and throws.
        if (serializableExtra instanceof UUID) {
            uuid = (UUID)serializableExtra;
        } else {
            uuid = null;
        }
        if (uuid == null) {
            throw new IllegalArgumentException("This field is mandatory");
        } else {
            return uuid;
        }
    }

    public final String getReferenceId() {
        // Optional; returns null when the extra is absent.
        return this.getIntent().getStringExtra("KEY_QRC_REFERENCE_ID");
    }

    public final void handleState(PaymentState state2) {
        // All in-progress states lead to the content fragment, and because showFragment skips a
        // same-class replace, repeated states leave the screen unchanged.
        if (!(state2 instanceof PaymentState.Started || state2 instanceof PaymentState.Processing || state2 instanceof PaymentState.Waiting || state2 instanceof PaymentState.Idle)) {
            if (state2 instanceof PaymentState.Failed) {
                this.handleFailed((PaymentState.Failed)state2);
            } else if (state2 instanceof PaymentState.Completed) {
                this.handleCompleted((PaymentState.Completed)state2);
            } else if (state2 instanceof PaymentState.Close) {
                this.handleClose();
            } else if (state2 instanceof PaymentState.Other) {
                // Other states need no action.
            }
        } else {
            this.showInitialFragment();
        }
    }

    public abstract void onBackWithoutFragments();

    @Override
    public void onBackPressed() {
        // Pops only entries pushed by other transactions, because showFragment never adds its
        // transaction to the back stack.
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            this.getSupportFragmentManager().popBackStack();
        } else {
            this.onBackWithoutFragments();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default result is set first, so leaving before any terminal state reports a
        // cancellation.
        setPaymentResult(this.createCancelledResult(), new QrcPaymentResult.Cancelled());
        if (this.getResources().getBoolean(R.bool.lockPortrait)) {
            // 1 is SCREEN_ORIENTATION_PORTRAIT.
            this.setRequestedOrientation(1);
        }

        final Intent intent = this.getIntent();
        if (intent != null) {
            // Lets the extras rebuild QrcCheckout when getCheckout later calls getParcelableExtra.
            final ClassLoader classLoader = QrcCheckout.class.getClassLoader();
            intent.setExtrasClassLoader(classLoader);
        }
        final PaymentActivity activity = this;
        // After every back stack change, recompute which fragment view is exposed to accessibility
        // services.
        this.getSupportFragmentManager().addOnBackStackChangedListener(() -> updateFragmentAccessibility(activity));
    }

    private final void handleCompleted(PaymentState.Completed state) {
        this.setPaymentResult(this.createCompletedResult(state.getPayment()), new QrcPaymentResult.Completed(state.getPayment()));
        this.finish();
    }

    private final void handleClose() {
        this.finish();
    }

    private final void handleFailed(PaymentState.Failed state) {
        // The failure is recorded even when the activity stays open, so a later exit without
        // another terminal state still reports it.
        this.setPaymentResult(this.createFailedResult(state.getError()),new QrcPaymentResult.Failed());
        if (state.shouldClose()) {
            this.finish();
        } else {
            // The content fragment is restored only when the processing screen is showing; on any
            // other screen the failure leaves the view unchanged.
            if (Intrinsics.areEqual(this.currentFragmentClass, ProcessingFragment.class.getName())) {
                this.showFragment(this.createContentFragment());
            }
        }
    }

    public final void showFragment(Fragment fragment) {
        final String name = fragment.getClass().getName();
        if (!Intrinsics.areEqual(this.currentFragmentClass, name)) {
            this.currentFragmentClass = name;
            // commitNow applies the replacement synchronously, so the shown fragment matches
            // currentFragmentClass as soon as this returns.
            this.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        }
    }

    private final void showInitialFragment() {
        this.showFragment(this.createContentFragment());
    }

    private final void setPaymentResult(Parcelable result, QrcPaymentResult payload) {
        final Intent intent = new Intent();
        intent.putExtra("KEY_PAYMENT_RESULT", result);
        intent.putExtra("RESULT_EXTRA_PAYLOAD_QRC", payload);
        // Returns the launching intent's extras to the caller along with both forms of the result.
        intent.putExtra("RESULT_EXTRA_REQUEST", this.getIntent().getExtras());
        // -1 is RESULT_OK, so every outcome, including a cancellation, is reported this way and is
        // told apart only by the extras.
        this.setResult(-1, intent);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
