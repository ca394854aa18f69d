/*
 * Payment screen that starts a payment once the same authentication and location requirements as
 * activation are met. Its PaymentViewModel is built lazily from the activity's ViewModelStore and
 * from a factory fed with the application context plus the checkout id, checkout and checkout
 * reference of the inherited PaymentActivity. PaymentState values from the view model go to the
 * inherited handleState. onCreate begins observing that state and then shows the requirements
 * fragment. Result code 1 calls start on the view model, and any other code goes through
 * onBackWithoutFragments to the view model's onBack.
 */
package com.zalsavel.android.qrc.venmo.ui.payment;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;

import com.zalsavel.android.qrc.ui.payment.PaymentActivity;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import payment.PaymentFragment;
import payment.PaymentState;

import requirements.Requirement;
import requirements.RequirementsRequest;

import scenario.Scenario;

import venmopayment.PaymentViewModel;
import venmopayment.VenmoPaymentFragment;

public class VenmoQrcPaymentActivity extends PaymentActivity {

	private final Observer<PaymentState> stateObserver;
	private final Lazy<PaymentViewModel> viewModel;

	@Override
	public PaymentFragment createContentFragment() {
		return new VenmoPaymentFragment();
	}

	@Override
	public void onBackWithoutFragments() {
		getViewModel().onBack();
	}

	public VenmoQrcPaymentActivity() {

		PaymentFactoryProvider factoryProvider = new PaymentFactoryProvider();
		// The factory producer reads the checkout data from this activity when it is invoked,
		// which is at the first getViewModel call in onCreate, not here in the constructor.
		viewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(PaymentViewModel.class), new VenmoQrcPaymentActivity$ViewModelStoreProvider(this), factoryProvider);
		stateObserver = (state) -> dispatchState(this, state);
	}

	private PaymentViewModel getViewModel() {
		return (PaymentViewModel) viewModel.getValue();
	}

	private static final void dispatchState(VenmoQrcPaymentActivity activity, PaymentState state) {
		activity.handleState(state);
	}

	@Override public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Observation starts before the requirements check, so states caused by startPayment reach
		// handleState.
		getViewModel().getState().observe(this, stateObserver);
		setupRequirements();
	}

	private final void startPayment() {
		getViewModel().start();
	}

	private final void setupRequirements() {

		VenmoQrcPaymentActivity activity = VenmoQrcPaymentActivity.this;
		// The listener goes in before showFragment so the requirements result has a receiver, and
		// it is bound to this activity's lifecycle.
		getSupportFragmentManager().setFragmentResultListener("RequirementsFragment:RESULT_TAG", this, (requestKey, bundle) -> onRequirementsResult(activity, requestKey, bundle));

		showFragment(new RequirementsRequest.Builder()
				.require(Requirement.Authentication)
				.require(Requirement.FineLocationPermission)
				.require(Requirement.LocationEnabled)
				.scenario(Scenario.Payment)
				.build());
	}

	private static final void onRequirementsResult(VenmoQrcPaymentActivity activity, String requestKey, Bundle bundle) {

		// A missing code defaults to 0, which is treated as refusal.
		int result = bundle.getInt("RequirementsFragment:RESULT_EXTRA_CODE", 0);

		if (result == 1) {
			activity.startPayment();
		}
		else {
			activity.onBackWithoutFragments();
		}
	}

	/**
	 * An inner, non-static class, so invoke can read the enclosing activity's context and checkout
	 * getters.
	 */
	private final class PaymentFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {

		PaymentFactoryProvider() {
			super(0);
		}

		@Override public ViewModelProvider.Factory invoke() {
			// The application context is used because the view model can outlive this activity
			// instance across configuration changes.
			Context context = getApplicationContext();

			return new PaymentViewModel.Factory(context, getCheckoutId(), getCheckout(), getCheckoutRef());
		}
	}

}
