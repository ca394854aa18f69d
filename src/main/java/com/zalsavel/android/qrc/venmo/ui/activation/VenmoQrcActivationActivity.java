/*
 * Activation screen that holds the activation flow back until a requirements check passes. An
 * ActivationViewModel is created lazily in the activity's ViewModelStore, and its ActivationEvent
 * values are forwarded to the inherited handleEvent. In onCreate the activity first starts
 * observing that state. It then registers for the requirements fragment's result and shows a
 * fragment that asks for authentication, fine location permission and enabled location. A result
 * code of 1 calls onRequirementsGranted on the view model, and any other code finishes the
 * activity.
 */
package com.zalsavel.android.qrc.venmo.ui.activation;

import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;

import activation.ActivationEvent;
import activation.Fragment;

import com.zalsavel.android.qrc.ui.activation.QrcActivationActivity;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Reflection;

import requirements.Requirement;
import requirements.RequirementsRequest;

import scenario.Scenario;

import venmoactivation.ActivationFragment;
import venmoactivation.ActivationViewModel;
import venmoactivation.Initializer;

public class VenmoQrcActivationActivity extends QrcActivationActivity {

	private final Observer<ActivationEvent> stateObserver;
	private final Lazy<ActivationViewModel> viewModel;

	public VenmoQrcActivationActivity() {
		super();
		Function0<ViewModelProvider.Factory> factoryProvider = VenmoQrcActivationActivity$FactoryProvider.instance;
		// The shared factory provider is preferred, and the activity's default factory is only
		// wrapped when that instance is null.
		Function0<ViewModelProvider.Factory> factoryProducer = factoryProvider == null ? new VenmoQrcActivationActivity$DefaultFactoryProvider(this) : factoryProvider;
		// Nothing is created here: the store and factory functions run on the first getValue,
		// which happens in onCreate after the activity is attached.
		viewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(ActivationViewModel.class), new VenmoQrcActivationActivity$ViewModelStoreProvider(this), factoryProducer);
		stateObserver = event -> dispatchState(VenmoQrcActivationActivity.this, event);
		// Runs once per activity instance, before onCreate.
		Initializer.initialize();
	}

	private ActivationViewModel getViewModel() {
		return (ActivationViewModel) viewModel.getValue();
	}

	 private static final void dispatchState(VenmoQrcActivationActivity activity, ActivationEvent state) {
		 activity.handleEvent(state);
	 }

	private final void setupRequirements() {

		VenmoQrcActivationActivity activity = VenmoQrcActivationActivity.this;
		// Registered before the requirements fragment is shown, so the result has a listener
		// waiting; it is tied to this activity's lifecycle, so results are only delivered while it
		// is started.
		getSupportFragmentManager().setFragmentResultListener("RequirementsFragment:RESULT_TAG", this, (requestKey, bundle) -> onRequirementsResult(activity, requestKey, bundle));

		replaceFragment(new RequirementsRequest.Builder()
				.require(Requirement.Authentication)
				.require(Requirement.FineLocationPermission)
				.require(Requirement.LocationEnabled)
				.scenario(Scenario.Payment)
				.build());
	}

	private static final void onRequirementsResult(VenmoQrcActivationActivity activity, String requestKey, Bundle bundle) {

		// A missing code reads as 0, so it takes the finish branch just like a refused check.
		int result = bundle.getInt("RequirementsFragment:RESULT_EXTRA_CODE", 0);

		if (result == 1) {
			activity.getViewModel().onRequirementsGranted();
		}
		else {
			activity.finish();
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getViewModel().getState().observe(this, stateObserver);
		setupRequirements();
	}

	@Override
	public Fragment createContentFragment() {
		return new ActivationFragment();
	}

	static {
		new Companion(null);
	}

	public static final class Companion {

		private Companion() {
		}

		public Companion(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}
	}
}
