/*
 * Hosts the card reader pairing screens by observing the pair view model's state stream and, for
 * each state, swapping one fragment into the content area. The animation for each swap comes from
 * a fixed table of fragment pairs. showFragment skips the swap when a state maps to the fragment
 * already on screen, which it tracks by that fragment's class name, also used as its tag. Back
 * either finishes the activity, right after a successful bond when launched from payment, or sends
 * a Return intent to the view model so it picks the next state. The card reader feature is started
 * and stopped with the activity's visible lifecycle.
 */
package com.zalsavel.payments.android.ui.readers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Triple;

import kotlin.collections.CollectionsKt;

import java.util.Iterator;
import java.util.List;

import app.livedata.LiveDataKtKt;

import app.readers.settings.ReadersSettingsViewModel;
import com.torlatro.sdk.feature.cardreader.ui.CardReaderFeature;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import resources.R;

import app.cardreader.ui.BluetoothPromptFragment;
import app.cardreader.ui.FragmentTransitionsKt;
import app.cardreader.ui.PairViewModel;
import app.cardreader.ui.PairedReadersFragment;
import app.cardreader.ui.ReaderConfirmFragment;
import app.cardreader.ui.ReaderConnectFragment;
import app.cardreader.ui.ReaderConnectionFragment;
import app.cardreader.ui.ReaderInfoFragment;
import app.cardreader.ui.ReaderListFragment;
import app.cardreader.ui.ReaderScanFragment;
import app.cardreader.ui.ReaderStatusFragment;
import app.cardreader.ui.ReaderSupportFragment;

public final class CardReadersActivity extends AppCompatActivity {

    /**
     * Single shared factory; createIntent and external callers build launch intents through it.
     */
    public static final IntentFactory intentFactory = new IntentFactory();

    /**
     * Launches without the payment flag, so finishOnBack can never become true for this intent.
     */
    public static final Intent createIntent(Context context) {
        return intentFactory.newIntent(context);
    }

    /**
     * Both are resolved on first use rather than in the constructor, where the activity has no
     * intent or view model store yet.
     */
    private final Lazy<PairViewModel> viewModel;
    private final Lazy<Boolean> startedFromPayment;

    // (from fragment, to fragment, transit code) entries used when swapping screens
    private final List transitions;
    /**
     * Tag and class name of the fragment on screen; null until the first state arrives, so the
     * first state always shows a fragment.
     */
    private String currentFragmentName;

    /**
     * One observer instance, built in the constructor, forwards every delivered state to
     * handleState.
     */
    private final Observer<ReadersSettingsViewModel.State> stateObserver;

    // Set when back should leave the activity instead of going to the previous screen
    private boolean finishOnBack;

    // Returns the transit code for moving between the two fragments, 0 when none is defined
    private final int onGetTransition(Class<? extends Fragment> fromFragment, Class<? extends Fragment> toFragment) {
        // Holds the matching table entry, or null once the iterator runs out.
        Object result;
        // The first entry matching both classes wins. Pairs are directional: paired readers to the
        // reader list gives 4097, while the list back to paired readers gives 8194.
        Iterator iterator =
                this.transitions.iterator();
        while (true) {
            Object element;
            if (!iterator.hasNext()) {
                result = null;
                break;
            } else {
                element = iterator.next();
                Triple it = (Triple) element;
                // Classes are compared by equality, so a subclass of a listed fragment does not
                // match its parent's entry.
                if (Intrinsics.areEqual(it.getFirst(), fromFragment) && Intrinsics.areEqual(it
                        .getSecond(), toFragment)) {
                    result = element;
                    break;
                }
            }
        }
        // Any pair not listed, for example paired readers to the bond status, falls through to 0.
        Triple match = (Triple) result;
        int transition;
        if (match != null) {
            // The third element is the transit code stored as an Integer.
            Integer value = (Integer) match.getThird();
            if (value != null) {
                int intValue = value.intValue();
                transition = intValue;
                return transition;
            }
        }
        // 0 is FragmentTransaction's no-transition code.
        transition = 0;
        return transition;
    }

    private final void closeScreen() {
        this.finish();
    }

    /**
     * The factory runs only when the class differs from the one on screen, so repeated or grouped
     * states create no new fragment. The commit is synchronous, so currentFragmentName agrees with
     * the fragment manager before the next state is handled. Allowing state loss lets the swap go
     * through even after the activity's state was saved.
     */
    private final <T extends Fragment> void showFragment(Class<? extends T> fragmentClass, Function0<? extends T> fragmentFactory) {
        String fragmentName = fragmentClass.getName();
        if (!Intrinsics.areEqual(this.currentFragmentName, fragmentName)) {
            Fragment fragment = fragmentFactory.invoke();
            FragmentManager fm = this.getSupportFragmentManager();
            // The outgoing fragment is found by the tag stored on the previous swap and passed on
            // so the transition can be chosen.
            Fragment currentFragment = fm.findFragmentByTag(this.currentFragmentName);
            Context context = this.getApplicationContext();
            // The resolver calls back into onGetTransition with the outgoing and incoming fragment
            // classes.
            TransitionResolver transitionResolver = new TransitionResolver(this);
            FragmentTransitionsKt.beginTransition(fm, context, currentFragment, fragment, transitionResolver)
                    .replace(android.R.id.content, fragment, fragmentName).commitNowAllowingStateLoss();
            // Updated only after the commit, so a failed transaction leaves the old name in place.
            this.currentFragmentName = fragmentName;
        }

    }

    /**
     * Static bridge that lets TransitionResolver reach the private lookup.
     */
    public static final int onGetTransition(CardReadersActivity activity, Class<? extends Fragment> fromFragment, Class<? extends Fragment> toFragment) {
        return activity.onGetTransition(fromFragment, toFragment);
    }

    /**
     * False when the launch intent carries no ARG_STARTED_FROM_PAYMENT extra.
     */
    private final boolean isStartedFromPayment() {
        return (Boolean) this.startedFromPayment.getValue();
    }

    private final PairViewModel getViewModel() {
        return (PairViewModel) this.viewModel.getValue();
    }

    /**
     * Several states share one fragment: the two instruction states, the bonding states, the two
     * code confirmations, and the bond results. Moving between states in one group keeps the current
     * screen. A state not listed here changes no screen but still resets finishOnBack.
     */
    private static final void handleState(CardReadersActivity activity, ReadersSettingsViewModel.State state) {
        if (state instanceof ReadersSettingsViewModel.State.BluetoothDisabled) {
            activity.showFragment(BluetoothPromptFragment.class, BluetoothPromptFragment.Companion::newInstance);
        } else if (state instanceof ReadersSettingsViewModel.State.Readers) {
            activity.showFragment(PairedReadersFragment.class, PairedReadersFragment.Companion::create);
        } else if (state instanceof ReadersSettingsViewModel.State.ReaderInfo) {
            activity.showFragment(ReaderListFragment.class, ReaderListFragment.Companion::newInstance);
        } else if (state instanceof ReadersSettingsViewModel.State.SelectModel) {
            activity.showFragment(ReaderInfoFragment.class, ReaderInfoFragment.Companion::createFragment);
        } else if (state instanceof ReadersSettingsViewModel.State.ShowPowerOnInstructions) {
            activity.showFragment(ReaderConnectionFragment.class, ReaderConnectionFragment.Factory::create);
        } else if (state instanceof ReadersSettingsViewModel.State.ShowPairingModeInstructions) {
            activity.showFragment(ReaderConnectionFragment.class, ReaderConnectionFragment.Factory::create);
        } else if (state instanceof ReadersSettingsViewModel.State.Scanning) {
            activity.showFragment(ReaderScanFragment.class, ReaderScanFragment.Companion::newInstance);
        } else if (state instanceof ReadersSettingsViewModel.State.Bonding) {
            activity.showFragment(ReaderConnectFragment.class, ReaderConnectFragment.Factory::create);
        } else if (state instanceof ReadersSettingsViewModel.State.AdvertisingStopNeeded) {
            activity.showFragment(ReaderConnectFragment.class, ReaderConnectFragment.Factory::create);
        } else if (state instanceof ReadersSettingsViewModel.State.ConfirmCode) {
            activity.showFragment(ReaderConfirmFragment.class, ReaderConfirmFragment.Factory::createFragment);
        } else if (state instanceof ReadersSettingsViewModel.State.ConfirmCodeOnReader) {
            activity.showFragment(ReaderConfirmFragment.class, ReaderConfirmFragment.Factory::createFragment);
        } else if (state instanceof ReadersSettingsViewModel.State.FinalizingBonding) {
            activity.showFragment(ReaderConnectFragment.class, ReaderConnectFragment.Factory::create);
        } else if (state instanceof ReadersSettingsViewModel.State.BondSuccess) {
            activity.showFragment(ReaderStatusFragment.class, ReaderStatusFragment.Companion::createFragment);
        } else if (state instanceof ReadersSettingsViewModel.State.BondFailed) {
            activity.showFragment(ReaderStatusFragment.class, ReaderStatusFragment.Companion::createFragment);
        } else if (state instanceof ReadersSettingsViewModel.State.Info) {
            activity.showFragment(ReaderSupportFragment.class, ReaderSupportFragment.Companion::createFragment);
        } else if (state instanceof ReadersSettingsViewModel.State.Invalid) {
            // Invalid finishes the activity; finishOnBack is still recomputed below, to false.
            activity.closeScreen();
        }

        // Example: launched with the payment flag, BondSuccess sets this to true, so back finishes
        // the activity. Any later state, BondFailed included, sets it back to false.
        activity.finishOnBack = activity.isStartedFromPayment() && state instanceof ReadersSettingsViewModel.State.BondSuccess;
    }

    /**
     * super is never called, so the default back handling is skipped; leaving happens only through
     * finishOnBack or a state that closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (this.finishOnBack) {
            this.finish();
        } else {
            this.getViewModel().dispatch(ReadersSettingsViewModel.Intent.Return.INSTANCE);
        }

    }

    @Override
    @SuppressLint({"SourceLockedOrientationActivity"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A boolean resource decides whether the screen is locked to portrait.
        if (this.getResources().getBoolean(R.bool.lock_portrait)) {
            // 1 is portrait
            this.setRequestedOrientation(1);
        }

        // Bound to the activity's lifecycle, so states arrive only while it is started. In a
        // recreated activity currentFragmentName starts null, so the latest state replaces the
        // restored fragment with a new instance.
        LiveDataKtKt.toLiveData(this.getViewModel().getState()).observe(this, this.stateObserver);
        // Starts the pairing flow, once per view model; the list opens without app-link data.
        this.getViewModel().submitDirectPair(null);
    }

    /** The card reader feature's services (its Bluetooth, readers and location) run while the list is shown, as on the SDK's activity. */
    @Override
    protected void onStart() {
        super.onStart();
        // Started on each onStart and stopped in onStop before super, keeping the feature active
        // only while the activity is visible.
        CardReaderFeature.CardReaderPaymentsFeature.INSTANCE.start();
    }

    @Override
    protected void onStop() {
        CardReaderFeature.CardReaderPaymentsFeature.INSTANCE.stop();
        super.onStop();
    }

    public CardReadersActivity() {
        // The view model lives in the activity's view model store and is built with its default
        // factory, so it outlives configuration changes while the activity instance does not.
        this.viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(PairViewModel.class), new ViewModelStoreProvider(this), new ViewModelFactoryProvider(this));
        this.startedFromPayment = LazyKt.lazy(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                // The key must match the one written by IntentFactory.newIntentWithPayment.
                return CardReadersActivity.this.getIntent().getBooleanExtra("ARG_STARTED_FROM_PAYMENT", false);
            }
        });
        CardReadersActivity activity = this;
        // Captures this activity so the lambda can call the static handleState.
        this.stateObserver = state -> CardReadersActivity.handleState(activity, state);

        // 4097 opens a screen, 8194 closes one
        this.transitions = CollectionsKt.listOf(new Triple[]{new Triple(PairedReadersFragment.class, ReaderListFragment.class, 4097), new Triple(ReaderListFragment.class, PairedReadersFragment.class, 8194), new Triple(ReaderListFragment.class, ReaderInfoFragment.class, 8194), new Triple(PairedReadersFragment.class, ReaderInfoFragment.class, 4097), new Triple(ReaderInfoFragment.class, PairedReadersFragment.class, 8194), new Triple(ReaderInfoFragment.class, ReaderConnectionFragment.class, 4097), new Triple(ReaderConnectionFragment.class, ReaderInfoFragment.class, 8194), new Triple(ReaderInfoFragment.class, ReaderScanFragment.class, 4097), new Triple(ReaderScanFragment.class, ReaderInfoFragment.class, 8194), new Triple(ReaderConnectFragment.class, ReaderScanFragment.class, 8194), new Triple(ReaderStatusFragment.class, ReaderScanFragment.class, 8194), new Triple(ReaderStatusFragment.class, ReaderInfoFragment.class, 8194), new Triple(ReaderStatusFragment.class, PairedReadersFragment.class, 8194), new Triple(PairedReadersFragment.class, BluetoothPromptFragment.class, 4097), new Triple(BluetoothPromptFragment.class, PairedReadersFragment.class, 8194), new Triple(ReaderListFragment.class, BluetoothPromptFragment.class, 4097), new Triple(BluetoothPromptFragment.class, ReaderListFragment.class, 8194), new Triple(ReaderScanFragment.class, BluetoothPromptFragment.class, 4097), new Triple(BluetoothPromptFragment.class, ReaderScanFragment.class, 8194), new Triple(ReaderScanFragment.class, ReaderSupportFragment.class, 4097), new Triple(ReaderSupportFragment.class, ReaderScanFragment.class, 8194)});
    }

    /**
     * The private constructor leaves the static intentFactory as the only instance.
     */
    public static final class IntentFactory {
        public final Intent newIntent(Context context) {
            return this.newIntentWithPayment(context, false);
        }

        /**
         * Passing true lets back finish the activity straight after a successful bond instead of
         * returning to an earlier screen.
         */
        public final Intent newIntentWithPayment(Context context, boolean waitForPayment) {
            return (new Intent(context, CardReadersActivity.class)).putExtra("ARG_STARTED_FROM_PAYMENT", waitForPayment);
        }

        private IntentFactory() {
        }
    }
}
