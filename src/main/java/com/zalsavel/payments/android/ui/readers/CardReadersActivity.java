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

import livedata.LiveDataConversions;

import model.CardReaders;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import resources.R;

import screens.BranchDetailFragment;
import screens.BranchExtraFragment;
import screens.BranchFragment;
import screens.CardReadersViewModel;
import screens.DeepDetailFragment;
import screens.DetailResultFragment;
import screens.EntryFragment;
import screens.FragmentTransitions;
import screens.OverlayFragment;
import screens.ResultFragment;
import screens.SideFragment;
import screens.StandaloneFragment;

/**
 * Shows one fragment per view-model state in the content area and finishes when the state is
 * Closed. Back handling depends on the last state seen.
 */
public final class CardReadersActivity extends AppCompatActivity {

    public static final IntentFactory intentFactory = new IntentFactory();

    public static final Intent createIntent(Context context) {
        return intentFactory.newIntent(context);
    }

    private final Lazy<CardReadersViewModel> viewModel;
    private final Lazy<Boolean> startedFromPayment;

    // (from fragment, to fragment, transit code) entries used when swapping screens
    private final List transitions;
    /**
     * Class name of the fragment now shown. It is null until the first state has been handled.
     */
    private String currentFragmentName;

    private final Observer<CardReaders.State> stateObserver;

    // Set when back should leave the activity instead of going to the previous screen
    private boolean finishOnBack;

    // Returns the transit code for moving between the two fragments, 0 when none is defined
    private final int onGetTransition(Class<? extends Fragment> fromFragment, Class<? extends Fragment> toFragment) {
        Object result;
        // The first entry matching both classes wins. Pairs are directional: Entry to Side gives
        // 4097, while Side to Entry gives 8194.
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
                if (Intrinsics.areEqual(it.d(), fromFragment) && Intrinsics.areEqual(it
                        .e(), toFragment)) {
                    result = element;
                    break;
                }
            }
        }
        // Any pair not listed, for example Entry to Result, falls through to 0.
        Triple match = (Triple) result;
        int transition;
        if (match != null) {
            Integer value = (Integer) match.f();
            // A matching entry with a null code also yields 0.
            if (value != null) {
                int intValue = value.intValue();
                transition = intValue;
                return transition;
            }
        }
        transition = 0;
        return transition;
    }

    private final void closeScreen() {
        this.finish();
    }

    /**
     * Swaps fragments only when the class changes. The factory is called after this check, so a
     * repeated state of the same class creates no new instance and leaves the shown screen
     * untouched.
     */
    private final <T extends Fragment> void showFragment(Class<? extends T> fragmentClass, Function0<? extends T> fragmentFactory) {
        String fragmentName = fragmentClass.getName();
        if (!Intrinsics.areEqual(this.currentFragmentName, fragmentName)) {
            Fragment fragment = fragmentFactory.invoke();
            FragmentManager fm = this.getSupportFragmentManager();
            // currentFragmentName still holds the previous name here, because it is only updated
            // after the transaction is built.
            Fragment currentFragment = fm.k0(this.currentFragmentName);
            Context context = this.getApplicationContext();
            // The resolver calls back into onGetTransition, so the transitions table picks the
            // animation for this from/to pair.
            TransitionResolver transitionResolver = new TransitionResolver(this);
            FragmentTransitions.beginTransition(fm, context, currentFragment, fragment, transitionResolver)
                    .t(android.R.id.content, fragment, fragmentName).m();
            this.currentFragmentName = fragmentName;
        }

    }

    /**
     * Static bridge that lets TransitionResolver reach the private lookup.
     */
    public static final int onGetTransition(CardReadersActivity activity, Class<? extends Fragment> fromFragment, Class<? extends Fragment> toFragment) {
        return activity.onGetTransition(fromFragment, toFragment);
    }

    private final boolean isStartedFromPayment() {
        return (Boolean) this.startedFromPayment.getValue();
    }

    private final CardReadersViewModel getViewModel() {
        return (CardReadersViewModel) this.viewModel.getValue();
    }

    /**
     * Several states share one fragment: BranchExtra and BranchExtraReopened, the DetailResult
     * variants, Standalone, and Result. Moving between states in one group keeps the current
     * screen. A state not listed here changes no screen but still resets finishOnBack.
     */
    private static final void handleState(CardReadersActivity activity, CardReaders.State state) {
        if (state instanceof CardReaders.State.Overlay) {
            activity.showFragment(OverlayFragment.class, OverlayFragment.Companion::newInstance);
        } else if (state instanceof CardReaders.State.Entry) {
            activity.showFragment(EntryFragment.class, EntryFragment.Companion::newInstance);
        } else if (state instanceof CardReaders.State.Side) {
            activity.showFragment(SideFragment.class, SideFragment.Companion::newInstance);
        } else if (state instanceof CardReaders.State.Branch) {
            activity.showFragment(BranchFragment.class, BranchFragment.Companion::newInstance);
        } else if (state instanceof CardReaders.State.BranchExtra) {
            activity.showFragment(BranchExtraFragment.class, BranchExtraFragment.Companion::newInstance);
        } else if (state instanceof CardReaders.State.BranchExtraReopened) {
            activity.showFragment(BranchExtraFragment.class, BranchExtraFragment.Companion::newInstance);
        } else if (state instanceof CardReaders.State.BranchDetail) {
            activity.showFragment(BranchDetailFragment.class, BranchDetailFragment.Companion::newInstance);
        } else if (state instanceof CardReaders.State.DetailResult) {
            activity.showFragment(DetailResultFragment.class, DetailResultFragment.Companion::newInstance);
        } else if (state instanceof CardReaders.State.DetailResultStarted) {
            activity.showFragment(DetailResultFragment.class, DetailResultFragment.Companion::newInstance);
        } else if (state instanceof CardReaders.State.Standalone) {
            activity.showFragment(StandaloneFragment.class, StandaloneFragment.Companion::newInstance);
        } else if (state instanceof CardReaders.State.StandaloneReopened) {
            activity.showFragment(StandaloneFragment.class, StandaloneFragment.Companion::newInstance);
        } else if (state instanceof CardReaders.State.DetailResultReopened) {
            activity.showFragment(DetailResultFragment.class, DetailResultFragment.Companion::newInstance);
        } else if (state instanceof CardReaders.State.Result) {
            activity.showFragment(ResultFragment.class, ResultFragment.Companion::newInstance);
        } else if (state instanceof CardReaders.State.ResultReopened) {
            activity.showFragment(ResultFragment.class, ResultFragment.Companion::newInstance);
        } else if (state instanceof CardReaders.State.DeepDetail) {
            activity.showFragment(DeepDetailFragment.class, DeepDetailFragment.Companion::newInstance);
        } else if (state instanceof CardReaders.State.Closed) {
            // Closed finishes the activity without swapping fragments.
            activity.closeScreen();
        }

        // This is recomputed on every state. Back leaves the activity only while the state is
        // Result, not ResultReopened, and only when the activity was opened with the payment flag.
        // Any later state clears it.
        activity.finishOnBack = activity.isStartedFromPayment() && state instanceof CardReaders.State.Result;
    }

    @Override
    public void onBackPressed() {
        if (this.finishOnBack) {
            this.finish();
        } else {
            // Otherwise the view model decides the previous state, and the activity stays open
            // unless it later receives Closed.
            this.getViewModel().onAction(CardReaders.Action.BackPressed.INSTANCE);
        }

    }

    @Override
    @SuppressLint({"SourceLockedOrientationActivity"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The orientation is locked only where the resource flag is set.
        if (this.getResources().getBoolean(R.bool.lock_portrait)) {
            // 1 is portrait
            this.setRequestedOrientation(1);
        }

        // The observer follows this activity's lifecycle. This is also the first access to the
        // lazy view model.
        LiveDataConversions.asLiveData(this.getViewModel().getState()).observe(this, this.stateObserver);
    }

    public CardReadersActivity() {
        // The view model is resolved lazily from this activity's store and default factory. It is
        // not built during construction.
        this.viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(CardReadersViewModel.class), new ViewModelStoreProvider(this), new ViewModelFactoryProvider(this));
        this.startedFromPayment = LazyKt.lazy(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                // The intent is only read on first access, which happens after the activity is
                // running. A missing extra reads as false.
                return CardReadersActivity.this.getIntent().getBooleanExtra("ARG_STARTED_FROM_PAYMENT", false);
            }
        });
        CardReadersActivity activity = this;
        this.stateObserver = state -> CardReadersActivity.handleState(activity, state);

        // 4097 opens a screen, 8194 closes one
        this.transitions = CollectionsKt.listOf(new Triple[]{new Triple(EntryFragment.class, SideFragment.class, 4097), new Triple(SideFragment.class, EntryFragment.class, 8194), new Triple(SideFragment.class, BranchFragment.class, 8194), new Triple(EntryFragment.class, BranchFragment.class, 4097), new Triple(BranchFragment.class, EntryFragment.class, 8194), new Triple(BranchFragment.class, BranchExtraFragment.class, 4097), new Triple(BranchExtraFragment.class, BranchFragment.class, 8194), new Triple(BranchFragment.class, BranchDetailFragment.class, 4097), new Triple(BranchDetailFragment.class, BranchFragment.class, 8194), new Triple(DetailResultFragment.class, BranchDetailFragment.class, 8194), new Triple(ResultFragment.class, BranchDetailFragment.class, 8194), new Triple(ResultFragment.class, BranchFragment.class, 8194), new Triple(ResultFragment.class, EntryFragment.class, 8194), new Triple(EntryFragment.class, OverlayFragment.class, 4097), new Triple(OverlayFragment.class, EntryFragment.class, 8194), new Triple(SideFragment.class, OverlayFragment.class, 4097), new Triple(OverlayFragment.class, SideFragment.class, 8194), new Triple(BranchDetailFragment.class, OverlayFragment.class, 4097), new Triple(OverlayFragment.class, BranchDetailFragment.class, 8194), new Triple(BranchDetailFragment.class, DeepDetailFragment.class, 4097), new Triple(DeepDetailFragment.class, BranchDetailFragment.class, 8194)});
    }

    /**
     * Builds launch intents. Both methods set the payment extra explicitly.
     */
    public static final class IntentFactory {
        public final Intent newIntent(Context context) {
            return this.newIntentWithPayment(context, false);
        }

        public final Intent newIntentWithPayment(Context context, boolean waitForPayment) {
            return (new Intent(context, CardReadersActivity.class)).putExtra("ARG_STARTED_FROM_PAYMENT", waitForPayment);
        }

        /**
         * Use the shared intentFactory instance.
         */
        private IntentFactory() {
        }
    }
}
