/*
 * Runs a card-reader payment screen on top of a view model's payment state machine. onStart reads
 * the amount, reference and feature bits from the launching intent and dispatches Start, and
 * onStop dispatches Stop. Each observed state event either ends the activity with a result
 * (Completed, and cancelled failures) or is mapped to one fragment class. That fragment replaces
 * the current one in a single container, and its enter and exit transitions are chosen from the
 * pair of fragment classes involved. A separate view-model event stream shows or dismisses a
 * confirm dialog, and the dialog's buttons feed actions back to the view model. The nested Builder
 * produces the launching Intent.
 */
package com.zalsavel.payments.android.ui.payment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;

import com.torlatro.sdk.feature.cardreader.payment.FailureReason;
import com.torlatro.sdk.feature.cardreader.payment.Transaction;
import com.torlatro.sdk.feature.cardreader.payment.TransactionReference;

import cardpayment.CardPaymentFragment;
import cardpayment.CardPaymentViewModel;
import cardpayment.ConfirmFragment;
import cardpayment.ErrorFragment;
import cardpayment.FailureFragment;
import cardpayment.InsertCardFragment;
import cardpayment.PinEntryFragment;
import cardpayment.ProcessingFragment;
import cardpayment.ProgressFragment;
import cardpayment.ReadCardFragment;
import cardpayment.ResultFragment;
import cardpayment.ResultMapper;
import cardpayment.ResultStatusFragment;
import cardpayment.SignatureFragment;
import cardpayment.SwipeFragment;
import cardpayment.TransactionFragment;

import app.navigation.ConfirmDialogsKt;
import com.torlatro.sdk.feature.cardreader.ui.util.AlertDialogLifecycleKt;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import requests.Payments;

import res.Bools;
import res.DialogThemes;
import res.FragmentIds;
import res.LayoutIds;
import res.TransitionDurations;
import res.TransitionIds;

import sdk.PaymentsSdk;

import state.PaymentState;

public class CardPaymentActivity extends AppCompatActivity
{
  //region data
  @NonNull
  private static final String REQUEST_EXTRA_AMOUNT = "CardPaymentActivity::Request::Amount";
  @NonNull
  private static final String REQUEST_EXTRA_REFERENCE = "CardPaymentActivity::Request::Reference";
  @NonNull
  private static final String REQUEST_EXTRA_FEATURES = "CardPaymentActivity::Request::Features";
  @NonNull
  private static final String RESULT_EXTRA_REQUEST = "CardPaymentActivity::Result::Request";
  @NonNull
  private static final String RESULT_EXTRA_PAYLOAD = "CardPaymentActivity::Result::Payload";
  /**
   * Default for a missing amount extra. Builder.build rejects negative amounts, so an intent built
   * there never carries this value.
   */
  private static final long INVALID_AMOUNT = -1L;

  static {
    new Companion(null);
  }

  /**
   * A ViewModelLazy built in the constructor; the view model is created on the first getValue()
   * call, inside the activity's ViewModelStore.
   */
  @NonNull
  private final Lazy viewModel;
  /**
   * Class of the fragment now in the container, or null before the first fragment is shown.
   * showFragment compares against it to skip redundant swaps, and both transition builders use it
   * as the source.
   */
  @Nullable
  private Class<? extends CardPaymentFragment> currentFragmentClass;

  /**
   * Kept so that repeated ShowDialog events reuse one dialog. It is reset to null whenever the
   * dialog is dismissed.
   */
  @Nullable
  private AlertDialog alertDialog;
  /**
   * Set when an Approved state arrives. onPositiveButton submits it at most once, because
   * cancelPendingPayment clears it before submitting.
   */
  @Nullable
  private Payments.Request.Payload pendingPayment;

  /**
   * Receives one-off view-model events (finish, show dialog, anything else) and routes them to
   * updateDialog.
   */
  @NonNull
  private final Observer<CardPaymentViewModel.ViewModelEvent> eventObserver = new Observer<CardPaymentViewModel.ViewModelEvent>()
  {
    @Override
    public void onChanged(CardPaymentViewModel.ViewModelEvent viewModelEvent)
    {
      CardPaymentActivity.this.updateDialog(viewModelEvent);
    }
  };

  /**
   * Receives payment state events and passes them to dispatchState, which splits off Failed and
   * Completed before generic handling.
   */
  @NonNull
  private final Observer<PaymentState.Event> stateObserver = new Observer<PaymentState.Event>()
  {
    @Override
    public void onChanged(PaymentState.Event event)
    {
      dispatchState(CardPaymentActivity.this, event);
    }
  };
  //endregion

  public CardPaymentActivity()
  {
    // The factory and store providers are only invoked when the lazy first resolves, so nothing
    // touches the activity's store during construction.
    ViewModelFactoryProvider factoryProducer = new ViewModelFactoryProvider(this);
    viewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(CardPaymentViewModel.class), new ViewModelStoreProvider(this), factoryProducer);
  }

  //region Transitions
  @NonNull
  public Transition createEnterTransition(@Nullable Class<? extends CardPaymentFragment> from, @NonNull Class<? extends CardPaymentFragment> to)
  {
    // from is null only before the first fragment has been committed, so the first screen always
    // uses ENTER_FIRST, whatever the target is.
    if(from == null) {
      return TransitionInflater.from(CardPaymentActivity.this).inflateTransition(TransitionIds.ENTER_FIRST);
    }
    int resourceId;
    if(Intrinsics.areEqual(to, PinEntryFragment.class)) {
      resourceId = TransitionIds.ENTER_PIN_ENTRY;
    }
    else if(Intrinsics.areEqual(to, ProcessingFragment.class)) {
      // The source picks a variant when entering ProcessingFragment. For example, ConfirmFragment
      // → ProcessingFragment yields ENTER_PROCESSING_FROM_CONFIRM, while an unlisted source such
      // as SwipeFragment falls through to ENTER_DEFAULT.
      if(Intrinsics.areEqual(from, PinEntryFragment.class)) {
        resourceId = TransitionIds.ENTER_PROCESSING;
      }
      else if(Intrinsics.areEqual(from, ReadCardFragment.class)) {
        resourceId = TransitionIds.ENTER_PROCESSING;
      }
      else if(Intrinsics.areEqual(from, ConfirmFragment.class)) {
        resourceId = TransitionIds.ENTER_PROCESSING_FROM_CONFIRM;
      }
      else if(Intrinsics.areEqual(from, InsertCardFragment.class)) {
        resourceId = TransitionIds.ENTER_PROCESSING_FROM_INSERT_CARD;
      }
      else if(Intrinsics.areEqual(from, ErrorFragment.class)) {
        resourceId = TransitionIds.ENTER_PROCESSING_FROM_ERROR;
      }
      else if(Intrinsics.areEqual(from, ResultFragment.class)) {
        resourceId = TransitionIds.ENTER_PROCESSING_FROM_RESULT;
      }
      else {
        resourceId = TransitionIds.ENTER_DEFAULT;
      }
    }
    else if(Intrinsics.areEqual(to, ReadCardFragment.class)) {
      if(Intrinsics.areEqual(from, PinEntryFragment.class)) {
        resourceId = TransitionIds.ENTER_READ_CARD;
      }
      else if(Intrinsics.areEqual(from, ProcessingFragment.class)) {
        resourceId = TransitionIds.ENTER_READ_CARD;
      }
      else if(Intrinsics.areEqual(from, InsertCardFragment.class)) {
        resourceId = TransitionIds.ENTER_READ_CARD_FROM_INSERT_CARD;
      }
      else {
        resourceId = TransitionIds.ENTER_DEFAULT;
      }
    }
    else if(Intrinsics.areEqual(to, InsertCardFragment.class)) {
      if(Intrinsics.areEqual(from, PinEntryFragment.class)) {
        resourceId = TransitionIds.ENTER_INSERT_CARD;
      }
      else if(Intrinsics.areEqual(from, ReadCardFragment.class)) {
        resourceId = TransitionIds.ENTER_INSERT_CARD;
      }
      else if(Intrinsics.areEqual(from, ResultFragment.class)) {
        resourceId = TransitionIds.ENTER_INSERT_CARD;
      }
      else {
        resourceId = TransitionIds.ENTER_DEFAULT;
      }
    }
    else if(Intrinsics.areEqual(to, ConfirmFragment.class)) {
      // ConfirmFragment and FailureFragment use one enter transition regardless of the source.
      resourceId = TransitionIds.ENTER_CONFIRM;
    }
    else if(Intrinsics.areEqual(to, ErrorFragment.class)) {
      if(Intrinsics.areEqual(from, ProcessingFragment.class)) {
        resourceId = TransitionIds.ENTER_ERROR;
      }
      else if(Intrinsics.areEqual(from, ReadCardFragment.class)) {
        resourceId = TransitionIds.ENTER_ERROR;
      }
      else if(Intrinsics.areEqual(from, InsertCardFragment.class)) {
        resourceId = TransitionIds.ENTER_ERROR;
      }
      else if(Intrinsics.areEqual(from, ConfirmFragment.class)) {
        resourceId = TransitionIds.ENTER_ERROR_FROM_CONFIRM;
      }
      else {
        resourceId = TransitionIds.ENTER_DEFAULT;
      }
    }
    else if(Intrinsics.areEqual(to, SwipeFragment.class)) {
      if(Intrinsics.areEqual(from, ProcessingFragment.class)) {
        resourceId = TransitionIds.ENTER_SWIPE;
      }
      else if(Intrinsics.areEqual(from, ReadCardFragment.class)) {
        resourceId = TransitionIds.ENTER_SWIPE;
      }
      else if(Intrinsics.areEqual(from, InsertCardFragment.class)) {
        resourceId = TransitionIds.ENTER_SWIPE;
      }
      else if(Intrinsics.areEqual(from, ErrorFragment.class)) {
        resourceId = TransitionIds.ENTER_SWIPE;
      }
      else {
        resourceId = TransitionIds.ENTER_DEFAULT;
      }
    }
    else if(Intrinsics.areEqual(to, ResultFragment.class)) {
      // For example, SwipeFragment → ResultFragment and ConfirmFragment → ResultFragment both give
      // ENTER_RESULT_FROM_PROMPT.
      if(Intrinsics.areEqual(from, ProcessingFragment.class)) {
        resourceId = TransitionIds.ENTER_RESULT;
      }
      else if(Intrinsics.areEqual(from, ReadCardFragment.class)) {
        resourceId = TransitionIds.ENTER_RESULT;
      }
      else if(Intrinsics.areEqual(from, InsertCardFragment.class)) {
        resourceId = TransitionIds.ENTER_RESULT_FROM_INSERT_CARD;
      }
      else if(Intrinsics.areEqual(from, ErrorFragment.class)) {
        resourceId = TransitionIds.ENTER_RESULT_FROM_ERROR;
      }
      else if(Intrinsics.areEqual(from, SwipeFragment.class)) {
        resourceId = TransitionIds.ENTER_RESULT_FROM_PROMPT;
      }
      else if(Intrinsics.areEqual(from, SignatureFragment.class)) {
        resourceId = TransitionIds.ENTER_RESULT_FROM_SIGNATURE;
      }
      else if(Intrinsics.areEqual(from, ConfirmFragment.class)) {
        resourceId = TransitionIds.ENTER_RESULT_FROM_PROMPT;
      }
      else {
        resourceId = TransitionIds.ENTER_DEFAULT;
      }
    }
    else if(Intrinsics.areEqual(to, SignatureFragment.class)) {
      if(Intrinsics.areEqual(from, ProcessingFragment.class)) {
        resourceId = TransitionIds.ENTER_SIGNATURE;
      }
      else if(Intrinsics.areEqual(from, ReadCardFragment.class)) {
        resourceId = TransitionIds.ENTER_SIGNATURE;
      }
      else if(Intrinsics.areEqual(from, InsertCardFragment.class)) {
        resourceId = TransitionIds.ENTER_SIGNATURE_FROM_INSERT_CARD;
      }
      else if(Intrinsics.areEqual(from, ErrorFragment.class)) {
        resourceId = TransitionIds.ENTER_SIGNATURE;
      }
      else if(Intrinsics.areEqual(from, SwipeFragment.class)) {
        resourceId = TransitionIds.ENTER_SIGNATURE_FROM_INSERT_CARD;
      }
      else if(Intrinsics.areEqual(from, ResultStatusFragment.class)) {
        resourceId = TransitionIds.ENTER_SIGNATURE_FROM_INSERT_CARD;
      }
      else if(Intrinsics.areEqual(from, ResultFragment.class)) {
        resourceId = TransitionIds.ENTER_SIGNATURE;
      }
      else {
        resourceId = TransitionIds.ENTER_DEFAULT;
      }
    }
    else if(Intrinsics.areEqual(to, ResultStatusFragment.class)) {
      if(Intrinsics.areEqual(from, InsertCardFragment.class)) {
        resourceId = TransitionIds.ENTER_RESULT_STATUS;
      }
      else if(Intrinsics.areEqual(from, ResultFragment.class)) {
        resourceId = TransitionIds.ENTER_RESULT_STATUS;
      }
      else if(Intrinsics.areEqual(from, SignatureFragment.class)) {
        resourceId = TransitionIds.ENTER_RESULT_STATUS;
      }
      else {
        resourceId = TransitionIds.ENTER_DEFAULT;
      }
    }
    else if(Intrinsics.areEqual(to, TransactionFragment.class)) {
      if(Intrinsics.areEqual(from, InsertCardFragment.class)) {
        resourceId = TransitionIds.ENTER_TRANSACTION;
      }
      else if(Intrinsics.areEqual(from, SignatureFragment.class)) {
        resourceId = TransitionIds.ENTER_TRANSACTION;
      }
      else {
        resourceId = TransitionIds.ENTER_DEFAULT;
      }
    }
    else if(Intrinsics.areEqual(to, ProgressFragment.class)) {
      if(Intrinsics.areEqual(from, InsertCardFragment.class)) {
        resourceId = TransitionIds.ENTER_PROGRESS;
      }
      else if(Intrinsics.areEqual(from, SignatureFragment.class)) {
        resourceId = TransitionIds.ENTER_PROGRESS;
      }
      else if(Intrinsics.areEqual(from, TransactionFragment.class)) {
        resourceId = TransitionIds.ENTER_PROGRESS;
      }
      else {
        resourceId = TransitionIds.ENTER_DEFAULT;
      }
    }
    else if(Intrinsics.areEqual(to, FailureFragment.class)) {
      resourceId = TransitionIds.ENTER_FAILURE;
    }
    else {
      // Any target class not listed above gets ENTER_DEFAULT.
      resourceId = TransitionIds.ENTER_DEFAULT;
    }
    // A new Transition is inflated on every call, so each fragment receives its own instance.
    return TransitionInflater.from(CardPaymentActivity.this).inflateTransition(resourceId);
  }

  @NonNull
  public Transition createExitTransition(@NonNull Class<? extends CardPaymentFragment> from, @Nullable Class<? extends CardPaymentFragment> to)
  {
    int resourceId;
    // The target is checked before the source, so every screen leaving for FailureFragment uses
    // EXIT_TO_FAILURE. For example, ReadCardFragment → FailureFragment gives EXIT_TO_FAILURE, not
    // EXIT_READ_CARD. A null to matches none of the target tests and is decided by from alone.
    if(Intrinsics.areEqual(to, FailureFragment.class)) {
      resourceId = TransitionIds.EXIT_TO_FAILURE;
    }
    else if(Intrinsics.areEqual(from, PinEntryFragment.class)) {
      resourceId = TransitionIds.EXIT_PIN_ENTRY;
    }
    else if(Intrinsics.areEqual(from, ProcessingFragment.class)) {
      if(Intrinsics.areEqual(to, ReadCardFragment.class)) {
        resourceId = TransitionIds.EXIT_PROCESSING;
      }
      else if(Intrinsics.areEqual(to, ErrorFragment.class)) {
        resourceId = TransitionIds.EXIT_PROCESSING;
      }
      else if(Intrinsics.areEqual(to, ResultFragment.class)) {
        resourceId = TransitionIds.EXIT_PROCESSING;
      }
      else if(Intrinsics.areEqual(to, SwipeFragment.class)) {
        // Leaving processing for SwipeFragment, ConfirmFragment or PinEntryFragment uses the "to
        // prompt" variant; ReadCardFragment, ErrorFragment and ResultFragment targets use
        // EXIT_PROCESSING.
        resourceId = TransitionIds.EXIT_PROCESSING_TO_PROMPT;
      }
      else if(Intrinsics.areEqual(to, ConfirmFragment.class)) {
        resourceId = TransitionIds.EXIT_PROCESSING_TO_PROMPT;
      }
      else if(Intrinsics.areEqual(to, PinEntryFragment.class)) {
        resourceId = TransitionIds.EXIT_PROCESSING_TO_PROMPT;
      }
      else {
        resourceId = TransitionIds.EXIT_DEFAULT;
      }
    }
    else if(Intrinsics.areEqual(from, ReadCardFragment.class)) {
      if(Intrinsics.areEqual(to, ProcessingFragment.class)) {
        resourceId = TransitionIds.EXIT_READ_CARD;
      }
      else if(Intrinsics.areEqual(to, ErrorFragment.class)) {
        resourceId = TransitionIds.EXIT_READ_CARD;
      }
      else if(Intrinsics.areEqual(to, ResultFragment.class)) {
        resourceId = TransitionIds.EXIT_READ_CARD;
      }
      else if(Intrinsics.areEqual(to, InsertCardFragment.class)) {
        resourceId = TransitionIds.EXIT_READ_CARD_TO_INSERT_CARD;
      }
      else if(Intrinsics.areEqual(to, SwipeFragment.class)) {
        resourceId = TransitionIds.EXIT_READ_CARD_TO_PROMPT;
      }
      else if(Intrinsics.areEqual(to, PinEntryFragment.class)) {
        resourceId = TransitionIds.EXIT_READ_CARD_TO_PROMPT;
      }
      else if(Intrinsics.areEqual(to, ConfirmFragment.class)) {
        resourceId = TransitionIds.EXIT_READ_CARD_TO_PROMPT;
      }
      else {
        resourceId = TransitionIds.EXIT_DEFAULT;
      }
    }
    else if(Intrinsics.areEqual(from, InsertCardFragment.class)) {
      resourceId = TransitionIds.EXIT_INSERT_CARD;
    }
    else if(Intrinsics.areEqual(from, ConfirmFragment.class)) {
      resourceId = TransitionIds.EXIT_CONFIRM;
    }
    else if(Intrinsics.areEqual(from, ErrorFragment.class)) {
      if(Intrinsics.areEqual(to, ProcessingFragment.class)) {
        resourceId = TransitionIds.EXIT_ERROR;
      }
      else if(Intrinsics.areEqual(to, ResultFragment.class)) {
        resourceId = TransitionIds.EXIT_ERROR;
      }
      else if(Intrinsics.areEqual(to, PinEntryFragment.class)) {
        resourceId = TransitionIds.EXIT_ERROR_TO_PROMPT;
      }
      else if(Intrinsics.areEqual(to, SwipeFragment.class)) {
        resourceId = TransitionIds.EXIT_ERROR_TO_PROMPT;
      }
      else {
        resourceId = TransitionIds.EXIT_DEFAULT;
      }
    }
    else if(Intrinsics.areEqual(from, SwipeFragment.class)) {
      resourceId = TransitionIds.EXIT_SWIPE;
    }
    else if(Intrinsics.areEqual(from, ResultFragment.class)) {
      if(Intrinsics.areEqual(to, ProcessingFragment.class)) {
        resourceId = TransitionIds.EXIT_RESULT_TO_PROCESSING;
      }
      else if(Intrinsics.areEqual(to, InsertCardFragment.class)) {
        resourceId = TransitionIds.EXIT_RESULT;
      }
      else if(Intrinsics.areEqual(to, SignatureFragment.class)) {
        resourceId = TransitionIds.EXIT_RESULT;
      }
      else if(Intrinsics.areEqual(to, ResultStatusFragment.class)) {
        resourceId = TransitionIds.EXIT_RESULT;
      }
      else {
        resourceId = TransitionIds.EXIT_DEFAULT;
      }
    }
    else if(Intrinsics.areEqual(from, SignatureFragment.class)) {
      if(Intrinsics.areEqual(to, ResultFragment.class)) {
        resourceId = TransitionIds.EXIT_SIGNATURE;
      }
      else if(Intrinsics.areEqual(to, ResultStatusFragment.class)) {
        resourceId = TransitionIds.EXIT_SIGNATURE;
      }
      else if(Intrinsics.areEqual(to, TransactionFragment.class)) {
        // SignatureFragment → TransactionFragment gives EXIT_SIGNATURE_TO_TRANSACTION. From
        // TransactionFragment, every target except FailureFragment gives EXIT_TO_PROGRESS.
        resourceId = TransitionIds.EXIT_SIGNATURE_TO_TRANSACTION;
      }
      else if(Intrinsics.areEqual(to, ProgressFragment.class)) {
        resourceId = TransitionIds.EXIT_TO_PROGRESS;
      }
      else {
        resourceId = TransitionIds.EXIT_DEFAULT;
      }
    }
    else if(Intrinsics.areEqual(from, ResultStatusFragment.class)) {
      resourceId = TransitionIds.EXIT_RESULT_STATUS;
    }
    else if(Intrinsics.areEqual(from, TransactionFragment.class)) {
      resourceId = TransitionIds.EXIT_TO_PROGRESS;
    }
    else {
      resourceId = TransitionIds.EXIT_DEFAULT;
    }
    return TransitionInflater.from(CardPaymentActivity.this).inflateTransition(resourceId);
  }

  /**
   * Maps a state event to the fragment class that displays it, plus a factory for that fragment.
   * Several events share one screen. Idle, Initializing and Starting all map to
   * ProcessingFragment, so with showFragment's same-class check the existing instance stays in
   * place across those events. The instanceof tests run in order, and the first match wins.
   */
  @Nullable
  public FragmentTarget resolveFragment(@NonNull PaymentState.Event event)
  {
    FragmentTarget fragmentTarget;
    if(event instanceof PaymentState.Event.Idle) {
      fragmentTarget = new FragmentTarget(ProcessingFragment.class, ProcessingFragment.FACTORY);
    }
    else if(event instanceof PaymentState.Event.Initializing) {
      fragmentTarget = new FragmentTarget(ProcessingFragment.class, ProcessingFragment.FACTORY);
    }
    else if(event instanceof PaymentState.Event.Starting) {
      fragmentTarget = new FragmentTarget(ProcessingFragment.class, ProcessingFragment.FACTORY);
    }
    else if(event instanceof PaymentState.Event.ReadCard) {
      fragmentTarget = new FragmentTarget(ReadCardFragment.class, ReadCardFragment.FACTORY);
    }
    else if(event instanceof PaymentState.Event.InsertCard) {
      fragmentTarget = new FragmentTarget(InsertCardFragment.class, InsertCardFragment.FACTORY);
    }
    else if(event instanceof PaymentState.Event.Error) {
      fragmentTarget = new FragmentTarget(ErrorFragment.class, ErrorFragment.FACTORY);
    }
    else if(event instanceof PaymentState.Event.Declined) {
      fragmentTarget = new FragmentTarget(ErrorFragment.class, ErrorFragment.FACTORY);
    }
    else if(event instanceof PaymentState.Event.Timeout) {
      fragmentTarget = new FragmentTarget(ErrorFragment.class, ErrorFragment.FACTORY);
    }
    else if(event instanceof PaymentState.Event.Swipe) {
      fragmentTarget = new FragmentTarget(SwipeFragment.class, SwipeFragment.FACTORY);
    }
    else if(event instanceof PaymentState.Event.Confirm) {
      fragmentTarget = new FragmentTarget(ConfirmFragment.class, ConfirmFragment.FACTORY);
    }
    else if(event instanceof PaymentState.Event.Pin) {
      // Pin and Authorized map to ConfirmFragment, like Confirm does; only the PinEntry event
      // selects PinEntryFragment.
      fragmentTarget = new FragmentTarget(ConfirmFragment.class, ConfirmFragment.FACTORY);
    }
    else if(event instanceof PaymentState.Event.Authorized) {
      fragmentTarget = new FragmentTarget(ConfirmFragment.class, ConfirmFragment.FACTORY);
    }
    else if(event instanceof PaymentState.Event.Result) {
      fragmentTarget = new FragmentTarget(ResultFragment.class, ResultFragment.FACTORY);
    }
    else if(event instanceof PaymentState.Event.Done) {
      fragmentTarget = new FragmentTarget(ResultFragment.class, ResultFragment.FACTORY);
    }
    else if(event instanceof PaymentState.Event.Finished) {
      fragmentTarget = new FragmentTarget(ResultFragment.class, ResultFragment.FACTORY);
    }
    else if(event instanceof PaymentState.Event.Signature) {
      fragmentTarget = new FragmentTarget(SignatureFragment.class, SignatureFragment.FACTORY);
    }
    else if(event instanceof PaymentState.Event.Approved) {
      fragmentTarget = new FragmentTarget(ResultStatusFragment.class, ResultStatusFragment.FACTORY);
    }
    else if(event instanceof PaymentState.Event.Transaction) {
      fragmentTarget = new FragmentTarget(TransactionFragment.class, TransactionFragment.FACTORY);
    }
    else if(event instanceof PaymentState.Event.Progress) {
      fragmentTarget = new FragmentTarget(ProgressFragment.class, ProgressFragment.FACTORY);
    }
    else if(event instanceof PaymentState.Event.PinEntry) {
      fragmentTarget = new FragmentTarget(PinEntryFragment.class, PinEntryFragment.FACTORY);
    }
    else if(event instanceof PaymentState.Event.Failed) {
      fragmentTarget = new FragmentTarget(FailureFragment.class, FailureFragment.FACTORY);
    }
    else {
      // Unlisted events give null, and handleState then leaves the current fragment in place.
      // Completed is handled in dispatchState and never reaches this method.
      fragmentTarget = null;
    }
    return fragmentTarget;
  }
  //endregion


  //region State management
  private final void handleState(@NonNull PaymentState.Event event)
  {
    // The Approved payload is captured before the fragment swap so that a later positive dialog
    // button can submit it.
    if(event instanceof PaymentState.Event.Approved) {
      pendingPayment = new Payments.Request.Payload(((PaymentState.Event.Approved)event).getPayload());
    }
    FragmentTarget fragmentTarget = resolveFragment(event);
    if(fragmentTarget != null) {
      showFragment(fragmentTarget.getFragmentClass(), fragmentTarget.getFactory());
    }
  }

  /**
   * Replaces the container's fragment with a new instance of fragmentClass. The transitions are
   * built from the previous class, and the outgoing fragment's state is passed to the new one
   * through its arguments.
   */
  private final <F extends CardPaymentFragment> void showFragment(Class<? extends F> fragmentClass, Function0<? extends F> factory)
  {
    // Compares Class identities. When the class is unchanged, nothing is created or replaced, so
    // consecutive events that map to the same screen keep the existing fragment.
    if(currentFragmentClass == fragmentClass) {
      return;
    }

    F newFragment = factory.invoke();
    // The outgoing fragment is read from the container itself. It is null on first show, and it is
    // also treated as null if the container holds a fragment that is not a CardPaymentFragment.
    Fragment oldFragment = getSupportFragmentManager().findFragmentById(FragmentIds.FRAGMENT_CONTAINER);
    CardPaymentFragment oldCardPaymentFragment;
    if(oldFragment instanceof CardPaymentFragment) {
      oldCardPaymentFragment = (CardPaymentFragment) oldFragment;
    }
    else {
      oldCardPaymentFragment = null;
    }
    // Both transitions must be computed before currentFragmentClass is updated at the end of the
    // method, because they use it as the source.
    Transition enterTransition = createEnterTransition(currentFragmentClass, fragmentClass);
    Transition exitTransition = null;
    if(currentFragmentClass != null) {
      exitTransition = createExitTransition(currentFragmentClass, fragmentClass);
    }
    // The enter duration is forced to the shared default only when an old fragment will actually
    // play an exit transition. On first show, the inflated duration is kept.
    if(exitTransition != null && oldCardPaymentFragment != null) {
      enterTransition.setDuration((long) getResources().getInteger(TransitionDurations.DEFAULT));
    }

    newFragment.setEnterTransition(enterTransition);

    if(oldCardPaymentFragment != null) {
      oldCardPaymentFragment.setExitTransition(exitTransition);
    }

    // The outgoing fragment hands its state over to the incoming one
    Bundle args = new Bundle();

    // On first show there is no outgoing fragment, and the new fragment receives an empty Bundle.
    if(oldCardPaymentFragment != null) {
      oldCardPaymentFragment.saveArgs(args);
    }

    newFragment.setArguments(args);

    // onHide runs on the outgoing fragment before the replacement is committed.
    if(oldCardPaymentFragment != null) {
      oldCardPaymentFragment.onHide();
    }

    // Nothing is added to the back stack, so the back key never pops to an earlier step;
    // onBackPressed routes it to the view model instead. commit() schedules the replacement rather
    // than running it synchronously.
    getSupportFragmentManager().beginTransaction().disallowAddToBackStack().setReorderingAllowed(true).replace(FragmentIds.FRAGMENT_CONTAINER, newFragment).commit();
    // Recorded at once, so a following event is compared against this target even before the
    // transaction has executed.
    currentFragmentClass = fragmentClass;
  }

  /**
   * Overwrites the preset Canceled result with Completed and the event payload, then closes the
   * activity so the caller receives it.
   */
  private final void finishWithCompleted(@NonNull PaymentState.Event.Completed event)
  {
    setResultPayload(new CardPaymentResult.Completed(event.getPayload()));
    finish();
  }

  /**
   * Sets the mapped failure result first, so every failure path returns it.
   */
  private final void handleFailure(@NonNull PaymentState.Event.Failed event)
  {
    setResultPayload(ResultMapper.map(event.getStatus()));
    // A cancelled failure closes immediately. Any other failure keeps the activity open and goes
    // through handleState, which shows FailureFragment for Failed events.
    if(event.getStatus() instanceof FailureReason.CancelledFailure) {
      finish();
    }
    else {
      handleState(event);
    }
  }

  /**
   * Negative dialog button; the view model decides what Dismiss does.
   */
  private final void onNegativeButton()
  {
    getViewModel().action(CardPaymentViewModel.Action.Dismiss.INSTANCE);
  }

  private final void onPositiveButton()
  {
    // The pending approved payload is submitted before Confirm is sent, so the submission does not
    // depend on what the view model does next.
    cancelPendingPayment();
    getViewModel().action(CardPaymentViewModel.Action.Confirm.INSTANCE);
  }

  /**
   * Every outcome is returned with RESULT_OK; the CardPaymentResult extra carries Canceled,
   * Completed or a mapped failure. The launch extras are echoed under RESULT_EXTRA_REQUEST. Each
   * call replaces the previous result, so the last call before finish() decides what the caller
   * sees.
   */
  private final void setResultPayload(@NonNull CardPaymentResult result)
  {
    Intent resultIntent = new Intent();
    resultIntent.putExtra(RESULT_EXTRA_REQUEST, getIntent().getExtras());
    resultIntent.putExtra(RESULT_EXTRA_PAYLOAD, result);
    setResult(RESULT_OK, resultIntent);
  }

  private final void updateDialog(@NonNull CardPaymentViewModel.ViewModelEvent viewModelEvent)
  {
    if(viewModelEvent instanceof CardPaymentViewModel.ViewModelEvent.Finish) {
      finish();
    }
    else if(viewModelEvent instanceof CardPaymentViewModel.ViewModelEvent.ShowDialog) {
      // The dialog is built once and reused on later ShowDialog events. The positive button goes
      // to onPositiveButton and the negative button to onNegativeButton.
      if(alertDialog == null) {
        alertDialog = ConfirmDialogsKt.createConfirmDialog(new AlertDialog.Builder(this, DialogThemes.DIALOG_THEME),
          new Function0<Unit>()
          {
            @Override
            public Unit invoke()
            {
              CardPaymentActivity.this.onPositiveButton();
              return Unit.INSTANCE;
            }
          },
          new Function0<Unit>()
          {
            @Override
            public Unit invoke()
            {
              CardPaymentActivity.this.onNegativeButton();
              return Unit.INSTANCE;
            }
          }).create();
      }
      AlertDialog dialog = alertDialog;
      if(dialog != null) {
        // The dialog is shown through a helper that takes this activity as the lifecycle owner.
        AlertDialogLifecycleKt.showWithLifecycle(dialog, this);
      }
    }
    else {
      // Any event other than Finish or ShowDialog dismisses the dialog and drops it, so the next
      // ShowDialog builds a fresh one.
      if(alertDialog != null) {
        AlertDialog dialog = alertDialog;
        if(dialog != null) {
          dialog.dismiss();
        }
      }
      alertDialog = null;
    }
  }
  //endregion

  private final CardPaymentViewModel getViewModel()
  {
    // The first call creates the view model in the activity's store using the default factory;
    // later calls return the same instance.
    return (CardPaymentViewModel) viewModel.getValue();
  }

  private final long getAmount()
  {
    long amount = getIntent().getLongExtra(REQUEST_EXTRA_AMOUNT, INVALID_AMOUNT);

    // A missing amount extra throws from onStart, so the activity must be launched with
    // REQUEST_EXTRA_AMOUNT set, for example through Builder.
    if(amount == -1) {
      throw new IllegalArgumentException("Mandatory argument CardPaymentActivity.REQUEST_EXTRA_AMOUNT is not provided");
    }
    else {
      return amount;
    }
  }

  @NonNull
  private final TransactionReference getRequestReference()
  {
    // The Parcelable can be read because onCreate set the extras class loader to the SDK's loader
    // first. A missing reference throws, just as a missing amount does.
    TransactionReference reference = (TransactionReference) getIntent().getParcelableExtra(REQUEST_EXTRA_REFERENCE);
    if(reference == null) {
      throw new IllegalArgumentException("Mandatory argument CardPaymentActivity.REQUEST_EXTRA_REFERENCE is not provided");
    }
    else {
      return reference;
    }
  }

  /**
   * Static entry point from stateObserver. Failed and Completed are routed to dedicated handlers
   * before any generic fragment mapping, and everything else goes to handleState.
   */
  private static final void dispatchState(@NonNull CardPaymentActivity cardPaymentActivity, PaymentState.Event paymentState)
  {
    if(paymentState instanceof PaymentState.Event.Failed) {
      cardPaymentActivity.handleFailure((PaymentState.Event.Failed) paymentState);
    }
    else if(paymentState instanceof PaymentState.Event.Completed) {
      cardPaymentActivity.finishWithCompleted((PaymentState.Event.Completed) paymentState);
    }
    else {
      cardPaymentActivity.handleState(paymentState);
    }
  }

  /**
   * A missing extra yields 0, meaning no feature bits are set.
   */
  private final long getFeatures()
  {
    return getIntent().getLongExtra(REQUEST_EXTRA_FEATURES, 0L);
  }

  /**
   * Returns Unit.INSTANCE when a payload was submitted and null when nothing was pending. The
   * field is cleared before submission, so a second call submits nothing.
   */
  private final Unit cancelPendingPayment()
  {
    Payments.Request.Payload payload = pendingPayment;
    Unit result;
    if(payload == null) {
      result = null;
    }
    else {
      pendingPayment = null;
      PaymentsSdk.Companion.getInstance().getRequestQueue().submit(payload);
      result = Unit.INSTANCE;
    }
    return result;
  }

  //region Overrides
  @Override
  public void onBackPressed()
  {
    // super.onBackPressed() is not called, so the back key never finishes the activity directly;
    // the view model handles Back.
    getViewModel().action(CardPaymentViewModel.Action.Back.INSTANCE);
  }

  /**
   * Applied in onCreate after super.onCreate and before setContentView, so the layout is inflated
   * with this theme.
   */
  public int getThemeResource()
  {
    return DialogThemes.ACTIVITY_THEME;
  }

  @Override
  @SuppressLint({"SourceLockedOrientationActivity"})
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    // The SDK's class loader must be set before any extra is read, or the Parcelable
    // TransactionReference in the extras cannot be unparcelled.
    Intent intent = getIntent();
    if(intent != null) {
      intent.setExtrasClassLoader(Transaction.class.getClassLoader());
    }
    // The result is preset to Canceled before anything else. If the activity finishes without a
    // Completed or failure result, for example on a view-model Finish event, the caller still gets
    // a Canceled payload.
    setResultPayload(new CardPaymentResult.Canceled());
    super.onCreate(savedInstanceState);
    setTheme(getThemeResource());
    // A resource boolean decides whether the screen is locked to portrait.
    if(getResources().getBoolean(Bools.LOCK_ORIENTATION)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    setContentView(LayoutIds.ACTIVITY_CARD_PAYMENT);
    // Both observers are bound to this activity's lifecycle, so events are delivered only while
    // the activity is at least started.
    getViewModel().getState().observe(this, stateObserver);
    getViewModel().getEvents().observe(this, eventObserver);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // The state observers are removed explicitly after super.onDestroy.
    getViewModel().getState().removeObservers(this);
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // Start is dispatched on every onStart, and Stop on every onStop, so each visible period is
    // bracketed by the pair. Missing amount or reference extras throw here.
    getViewModel().dispatch(new PaymentState.Action.Start(getAmount(), getRequestReference(), getFeatures()));
  }

  @Override
  public void onStop()
  {
    super.onStop();
    // Pairs with the Start sent in onStart.
    getViewModel().dispatch(PaymentState.Action.Stop.INSTANCE);
  }
  //endregion

  public static final class FragmentTarget
  {
    /**
     * The class serves as the identity for showFragment's skip check and as the key for transition
     * lookup. The factory is only invoked when that class differs from the current one.
     */
    @NonNull
    private final Class<? extends CardPaymentFragment> fragmentClass;
    @NonNull
    private final Function0<? extends CardPaymentFragment> factory;

    public FragmentTarget(@NonNull Class<? extends CardPaymentFragment> fragmentClass, @NonNull Function0<? extends CardPaymentFragment> factory)
    {
      this.fragmentClass = fragmentClass;
      this.factory = factory;
    }

    /**
     * Unchecked narrowing of the wildcard type. Every factory passed in produces a
     * CardPaymentFragment subtype, so callers can use the result as CardPaymentFragment.
     */
    public final Function0<CardPaymentFragment> getFactory()
    {
      return (Function0<CardPaymentFragment>)factory;
    }

    public final Class<? extends CardPaymentFragment> getFragmentClass() {
      return fragmentClass;
    }
  }

  public static final class Companion
  {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  /**
   * Builds the launching Intent. build() requires an amount of at least 0, a non-null reference
   * and an explicit setEnableLogin call, and throws IllegalArgumentException otherwise.
   */
  public static final class Builder
  {
    /**
     * Starts at -1 (set in the constructor), so build() fails unless setAmount is called with a
     * non-negative value.
     */
    private long amount;
    @Nullable
    private TransactionReference reference;
    /**
     * Boxed so that "never set" (null) can be told apart from false. build() rejects null.
     */
    @Nullable
    private Boolean enableLogin;
    private boolean extraFeature;
    /**
     * Set true by the constructor and never changed by any Builder method, so bit 4 is always
     * present in the built features.
     */
    private boolean defaultFeatures;
    /**
     * Never assigned in Builder, so it stays false; it is written to the intent as a separate
     * boolean extra.
     */
    private boolean hasAlternatePaymentMethods;
    private final Context context;
    @NonNull
    public final Builder setAmount(long amount)
    {
      this.amount = amount;
      return this;
    }

    @NonNull
    public final Builder setReference(@Nullable TransactionReference reference)
    {
      this.reference = reference;
      return this;
    }

    @NonNull
    public final Builder setEnableLogin(boolean enableLogin)
    {
      this.enableLogin = enableLogin;
      return this;
    }

    @NonNull
    public final Builder setExtraFeature(boolean extraFeature)
    {
      this.extraFeature = extraFeature;
      return this;
    }

    @NonNull
    public final Intent build()
    {
      // Zero passes this check; only negative amounts are rejected.
      if(amount < (long) 0) {
        throw new IllegalArgumentException(Intrinsics.stringPlus("Invalid amount ", amount));
      }
      else {
        long features;
        if(reference == null) {
          throw new IllegalArgumentException("Transaction reference must be specified");
        }
        else if(enableLogin == null) {
          throw new IllegalArgumentException("Flag enableLogin must be set");
        }
        else {
          // Feature bits: 4 = default features, 1 = extra feature, 8 = login enabled
          features = defaultFeatures ? 4L : 0L;
          // Worked example: with the default features, setExtraFeature(true) and
          // setEnableLogin(true), features = 4 | 1 | 8 = 13. With both flags false, features = 4.
          if(extraFeature) {
            features = 1L | features;
          }

          if(Intrinsics.areEqual(enableLogin, true)) {
            features = 8L | features;
          }

          Intent intent = new Intent(context, CardPaymentActivity.class);
          // These literal keys must stay identical to the REQUEST_EXTRA_* constants, because
          // getAmount, getRequestReference and getFeatures read the extras under those constants.
          intent.putExtra("CardPaymentActivity::Request::Amount", amount);
          intent.putExtra("CardPaymentActivity::Request::Reference", reference);
          intent.putExtra("CardPaymentActivity::Request::Features", features);
          intent.putExtra("CardPaymentActivity::Request::HasAlternatePaymentMethods", hasAlternatePaymentMethods);
          return intent;
        }
      }
    }

    /**
     * The context is used only as the source context of the explicit Intent built by build().
     */
    public Builder(@NonNull Context context)
    {
      this.context = context;
      this.amount = -1L;
      this.defaultFeatures = true;
    }
  }
}
