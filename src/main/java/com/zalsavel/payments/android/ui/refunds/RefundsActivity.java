/*
 * Shows a refund confirmation screen for one card payment and reports the outcome as an activity
 * result. onCreate reads the request from intent extras, fills the amount, tax, date, card and
 * receipt views, and starts observing the view model's RefundFlow state for as long as this
 * activity's lifecycle allows. onStart then dispatches Start and onStop dispatches Stop. The
 * confirm button dispatches Confirm, and each state drives the UI from there: Ready enables the
 * button, Processing disables it and blocks Back, and Failed or Completed store a payload and
 * finish. A Canceled payload is stored first, so leaving early with Back returns Canceled.
 */
package com.zalsavel.payments.android.ui.refunds;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundInfo;
import com.torlatro.sdk.feature.cardreader.ui.refunds.RefundResult;

import format.AmountFormatter;
import format.CardIcons;

import java.text.DateFormat;
import java.util.Currency;
import java.util.Date;

import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import refund.RefundFlow;

import res.Bools;
import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Strings;

import viewmodel.RefundsViewModel;

/**
 * A dialog that displays payment information and a button that initiates payment refund.
 *
 * It returns Activity result with following `RefundsActivity::Result::Payload` parcelable:
 * - [Completed], which holds the result on successful refund; or
 * - [Failed], which indicates reason of failure; or
 * - [Canceled], which means that refund process was canceled by the user (this happens when user presses Back
 * button).
 *
 * Note that result data bundle also contains a
 * - `RefundsActivity::Result::Request` bundle containing original request.
 */
public final class RefundsActivity extends AppCompatActivity {

    /**
     * Resolves the view model on first access from this activity's ViewModelStore with its default
     * factory, so the same instance outlives configuration changes.
     */
    private final Lazy viewModel$delegate;
    /**
     * Held in a field so one observer instance is registered with the state LiveData in onCreate.
     */
    private final Observer<RefundFlow.State> stateObserver;
    /**
     * Starts false and is set only by the state observer, so Back does nothing until the first
     * state arrives.
     */
    private boolean backEnabled;
    private TextView amountTextView;
    private TextView amountDescTextView;
    private View cardInfoContainer;
    private View dateInfoContainer;
    private View receiptInfoContainer;
    private TextView taxAmountTextView;
    private TextView taxDescTextView;
    private Button confirmRefundButton;
    private Toolbar toolbar;

    static {
        new RefundsActivity.Companion(null);
    }

    public RefundsActivity() {
        ViewModelFactoryGetter factoryGetter = new ViewModelFactoryGetter(this);
        // Builds the lazy holder only; nothing is created until getViewModel is first called,
        // which happens in onCreate after the store is available.
        viewModel$delegate = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(RefundsViewModel.class),
                new ViewModelStoreGetter(this), factoryGetter);
        RefundsActivity activity = this;
        stateObserver = state -> stateObserver$lambda(activity, state);
    }

    private final Long readTaxAmount() {
        // -1 marks an absent extra. With no extra the method returns null; with 250 it returns
        // 250. A stored tax of -1 is also reported as null.
        Long value = Long.valueOf(getIntent().getLongExtra("RefundsActivity::Request::TaxAmount", -1L));
        return value != -1 ? value : null;
    }

    private final RefundsViewModel getViewModel() {
        return (RefundsViewModel) viewModel$delegate.getValue();
    }

    /**
     * Maps each flow state to one UI handler. A state of any other type changes no views, but it
     * still updates backEnabled below.
     */
    private static final void stateObserver$lambda(RefundsActivity this$0, RefundFlow.State state) {
        if (state instanceof RefundFlow.State.Ready) {
            this$0.showReadyState();
        } else {
            if (state instanceof RefundFlow.State.Processing) {
                this$0.showProcessing();
            } else {
                if (state instanceof RefundFlow.State.Failed) {
                    this$0.handleFailed((RefundFlow.State.Failed) state);
                } else {
                    if (state instanceof RefundFlow.State.Completed) {
                        this$0.handleCompleted((RefundFlow.State.Completed) state);
                    }
                }
            }
        }
        // Back is allowed in every state except Processing. For example, Ready sets the flag to
        // true and Processing sets it to false.
        this$0.backEnabled = (state instanceof RefundFlow.State.Processing) ^ true;
    }

    private final void handleCompleted(RefundFlow.State.Completed state) {
        // The result is stored before finish() so the caller receives the Completed payload.
        setResultPayload(new RefundResult.Completed(state.getPayload()));
        finish();
    }

    private static final void onConfirmClicked$lambda(RefundsActivity this$0, View view) {
        // Passes the receipt number read as an int extra; if that extra is missing, null is
        // passed.
        this$0.getViewModel().dispatch(new RefundFlow.Action.Confirm(this$0, this$0.readReceiptNumberValue()));
    }

    private final Integer readReceiptNumberValue() {
        // Integer.MIN_VALUE marks an absent extra, so that exact value also becomes null.
        Integer value = Integer.valueOf(getIntent().getIntExtra("RefundsActivity::Request::ReceiptNumber", Integer.MIN_VALUE));
        return value != Integer.MIN_VALUE ? value : null;
    }

    private static final void onBackClicked$lambda(RefundsActivity this$0, View view) {
        // Sends toolbar navigation through onBackPressed so the same backEnabled gate applies to
        // it.
        this$0.onBackPressed();
    }

    private final void handleFailed(RefundFlow.State.Failed state) {
        // The failure reason goes into the result intent before finishing, just as a completed
        // refund does.
        setResultPayload(new RefundResult.Failed(state.getReason()));
        finish();
    }

    private final void showProcessing() {
        TextView textView = this.confirmRefundButton;
        Button view = null;
        if (textView == null) {
            // Throws UninitializedPropertyAccessException if onCreate has not yet bound the
            // button.
            Intrinsics.throwUninitializedPropertyAccessException("confirmRefundButton");
            textView = null;
        }
        textView.setText(Strings.refunding);
        Button button = this.confirmRefundButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("confirmRefundButton");
        } else {
            view = button;
        }
        // A disabled button delivers no clicks, so no second Confirm can be dispatched while the
        // refund is running.
        view.setEnabled(false);
    }

    /**
     * The only place that enables the confirm button after onCreate disables it.
     */
    private final void showReadyState() {
        TextView textView = this.confirmRefundButton;
        Button view = null;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("confirmRefundButton");
            textView = null;
        }
        textView.setText(Strings.confirmRefund);
        Button button = this.confirmRefundButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("confirmRefundButton");
        } else {
            view = button;
        }
        view.setEnabled(true);
    }

    private final void bindPaymentDetails(Date paymentDate, String cardLabel, String cardType, String receiptNumber) {
        View container = null;
        if (paymentDate != null) {
            // Uses a LONG date style (1) and a SHORT time style (3) in the default locale.
            DateFormat dateTimeInstance = DateFormat.getDateTimeInstance(1, 3);
            Drawable dateIcon = VectorDrawableCompat.create(getResources(), Drawables.dateIcon, getTheme());
            String dateTitle = getString(Strings.dateTitle);
            String formattedDate = dateTimeInstance.format(paymentDate);
            View view = this.dateInfoContainer;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dateInfoContainer");
            } else {
                container = view;
            }
            // bindInfoRow also makes the row visible, which undoes any earlier GONE.
            bindInfoRow(container, dateIcon, null, dateTitle, formattedDate);
        } else {
            View view = this.dateInfoContainer;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dateInfoContainer");
            } else {
                container = view;
            }
            // GONE (8) removes the date row from the layout when no payment date is known.
            container.setVisibility(8);
        }
        if (cardLabel != null) {
            Drawable cardIcon = VectorDrawableCompat.create(getResources(), Drawables.cardIcon, getTheme());
            // The trailing icon is chosen by card type, and the raw card type string serves as its
            // accessibility description.
            Drawable cardTypeIcon = VectorDrawableCompat.create(getResources(), CardIcons.forCardType(cardType), getTheme());
            DrawableWithDescription iconWithDescription = new DrawableWithDescription(cardType, cardTypeIcon);
            String cardTitle = getString(Strings.cardTitle);
            // Prefixes four bullet characters, so last digits "4242" display as "•••• 4242".
            String maskedCard = Intrinsics.stringPlus("\u2022\u2022\u2022\u2022 ", cardLabel);
            View view = this.cardInfoContainer;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cardInfoContainer");
                container = null;
            } else {
                container = view;
            }
            bindInfoRow(container, cardIcon, iconWithDescription, cardTitle, maskedCard);
        } else {
            View view = this.cardInfoContainer;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cardInfoContainer");
                container = null;
            } else {
                container = view;
            }
            container.setVisibility(8);
        }
        if (receiptNumber != null) {
            Drawable receiptIcon = VectorDrawableCompat.create(getResources(), Drawables.receiptIcon, getTheme());
            String receiptTitle = getString(Strings.receiptTitle);
            View view = this.receiptInfoContainer;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("receiptInfoContainer");
                view = null;
            }
            bindInfoRow(view, receiptIcon, null, receiptTitle, receiptNumber);
            // Returns here so the hide branch below runs only when there is no receipt number.
            return;
        }
        View view = this.receiptInfoContainer;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("receiptInfoContainer");
        } else {
            container = view;
        }
        container.setVisibility(8);
    }

    /**
     * Fills the refund amount, a description mentioning both the refund amount and the payment
     * total, and the optional tax row, all formatted in the payment's currency.
     */
    private final void bindAmounts(Currency currency, long amount, long grossAmount, Long taxAmount) {
        CharSequence amountFormatted = AmountFormatter.format(currency, amount);
        CharSequence totalAmountFormatted = AmountFormatter.format(currency, grossAmount);
        TextView textView = this.amountTextView;
        TextView textView2 = null;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("amountTextView");
            textView = null;
        }
        textView.setText(amountFormatted);
        String amountDesc = getString(Strings.amountDescription);
        // The first placeholder takes the refund amount, the second one the total amount
        String amountReplaced = StringsKt.replaceFirst(amountDesc, "%@", "<b>" + amountFormatted + "</b>", false);
        TextView textView3 = this.amountDescTextView;
        if (textView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("amountDescTextView");
            textView3 = null;
        }
        // replace substitutes every remaining "%@", so any placeholders after the second also
        // receive the total. For "Refund %@ of %@", refund "5.00" and total "20.00", the text
        // becomes "Refund <b>5.00</b> of <b>20.00</b>", which fromHtml in compact mode (63)
        // renders with bold amounts.
        textView3.setText(HtmlCompat.fromHtml(StringsKt.replace(amountReplaced, "%@", "<b>" + totalAmountFormatted + "</b>", false), 63));
        // The tax amount and its label are shown (0) or hidden (8) together, so they are never out
        // of step.
        if (taxAmount != null) {
            long tax = taxAmount.longValue();
            TextView textView4 = this.taxAmountTextView;
            if (textView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("taxAmountTextView");
                textView4 = null;
            }
            textView4.setText(AmountFormatter.format(currency, tax));
            TextView textView5 = this.taxAmountTextView;
            if (textView5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("taxAmountTextView");
                textView5 = null;
            }
            textView5.setVisibility(0);
            TextView textView6 = this.taxDescTextView;
            if (textView6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("taxDescTextView");
            } else {
                textView2 = textView6;
            }
            textView2.setVisibility(0);
            return;
        }
        TextView textView7 = this.taxAmountTextView;
        if (textView7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("taxAmountTextView");
            textView7 = null;
        }
        textView7.setVisibility(8);
        TextView textView8 = this.taxDescTextView;
        if (textView8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("taxDescTextView");
        } else {
            textView2 = textView8;
        }
        textView2.setVisibility(8);
    }

    /**
     * Always reports RESULT_OK (-1), even for Canceled or Failed, so callers must read the payload
     * to learn the outcome. The original request extras are copied alongside it. Each call
     * replaces the previous result.
     */
    private final void setResultPayload(RefundResult transaction) {
        Intent intent = new Intent();
        intent.putExtra("RefundsActivity::Result::Request", getIntent().getExtras());
        intent.putExtra("RefundsActivity::Result::Payload", transaction);
        setResult(-1, intent);
    }

    /**
     * The container must hold child views with the leadingIcon, trailingIcon, title and value ids;
     * a missing one leads to a NullPointerException when it is used.
     */
    private final void bindInfoRow(View container, Drawable leadingIcon, DrawableWithDescription trailingIconWithDescription, String title, String value) {
        ImageView leadingIconView = (ImageView) container.findViewById(Ids.leadingIcon);
        ImageView trailingIconView = (ImageView) container.findViewById(Ids.trailingIcon);
        TextView titleView = (TextView) container.findViewById(Ids.title);
        TextView valueView = (TextView) container.findViewById(Ids.value);
        container.setVisibility(0);
        titleView.setText(title);
        valueView.setText(value);
        leadingIconView.setImageDrawable(leadingIcon);
        trailingIconView.setImageDrawable(trailingIconWithDescription == null ? null : trailingIconWithDescription.getIcon());
        trailingIconView.setContentDescription(trailingIconWithDescription != null ? trailingIconWithDescription.getContentDescription() : null);
        // The trailing icon is shown only when a description object is given; the date and receipt
        // rows pass null and hide it.
        trailingIconView.setVisibility(trailingIconWithDescription == null ? 8 : 0);
    }

    private final String readReceiptNumber() {
        // Reads the same key as a string here; null when absent, which hides the receipt row.
        return getIntent().getStringExtra("RefundsActivity::Request::ReceiptNumber");
    }

    private final RefundInfo readCardPayment() {
        RefundInfo it = getIntent().getParcelableExtra("RefundsActivity::Request::CardPayment");
        if (it != null) return it;
        // Without a card payment extra the screen cannot be built, so onCreate fails on its first
        // read of it.
        throw new IllegalArgumentException("Card payment must be specified");
    }

    @Override
    public void onBackPressed() {
        // While Processing, or before any state has arrived, Back is swallowed and the stored
        // result stays unchanged.
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    @SuppressLint({"SourceLockedOrientationActivity"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(Bools.lockPortrait)) {
            // 1 is portrait orientation, applied only when the resource flag is set.
            setRequestedOrientation(1);
        }
        // Stored before anything else, so finishing without a flow outcome returns Canceled.
        setResultPayload(new RefundResult.Canceled());
        setContentView(Layouts.refundsActivity);

        // These lookups must follow setContentView; before it, they would find nothing.
        taxDescTextView = findViewById(Ids.taxDesc);
        taxAmountTextView = findViewById(Ids.taxAmount);
        amountTextView = findViewById(Ids.amount);
        amountDescTextView = findViewById(Ids.amountDesc);
        confirmRefundButton = findViewById(Ids.confirmRefundButton);
        dateInfoContainer = findViewById(Ids.dateInfoContainer);
        cardInfoContainer = findViewById(Ids.cardInfoContainer);
        receiptInfoContainer = findViewById(Ids.receiptInfoContainer);
        toolbar = findViewById(Ids.toolbar);

        // The refund amount comes from the RefundInfo, while the currency and the gross total come
        // from its nested card payment.
        bindAmounts(
                readCardPayment().getCardPayment().getCurrency(),
                readCardPayment().getAmount(),
                readCardPayment().getCardPayment().getAmount(),
                readTaxAmount()
        );
        bindPaymentDetails(
                readCardPayment().getCardPayment().getDate(),
                readCardPayment().getCardPayment().getCardLastDigits(),
                readCardPayment().getCardPayment().getCardType(),
                readReceiptNumber()
        );
        Button confirmRefundButton = this.confirmRefundButton;
        Toolbar toolbarView = null;
        if (confirmRefundButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("confirmRefundButton");
            confirmRefundButton = null;
        }
        // Stays disabled until the flow reports Ready, which prevents a Confirm before Start has
        // been dispatched.
        confirmRefundButton.setEnabled(false);
        Button button2 = this.confirmRefundButton;
        if (button2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("confirmRefundButton");
            button2 = null;
        }
        button2.setOnClickListener(view -> onConfirmClicked$lambda(this, view));
        Toolbar toolbar = this.toolbar;
        if (toolbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
        } else {
            toolbarView = toolbar;
        }
        toolbarView.setNavigationOnClickListener(view -> onBackClicked$lambda(this, view));
        // Observing with this activity as lifecycle owner delivers states only while it is started
        // and removes the observer when it is destroyed.
        getViewModel().getState().observe(this, stateObserver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start is sent on every onStart, so returning from the background sends another Start
        // with the same payment.
        getViewModel().dispatch(new RefundFlow.Action.Start(readCardPayment()));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the Start in onStart.
        getViewModel().dispatch(RefundFlow.Action.Stop.INSTANCE);
    }

    public static final class Companion {
        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Pairs an icon with the text read aloud for it; equality and hashing use both fields and
     * accept nulls.
     */
    public static final class DrawableWithDescription {
        private final String contentDescription;
        private final Drawable icon;

        public DrawableWithDescription(String contentDescription, Drawable icon) {
            super();
            this.contentDescription = contentDescription;
            this.icon = icon;
        }

        public final String getContentDescription() {
            return this.contentDescription;
        }

        public final Drawable getIcon() {
            return this.icon;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof RefundsActivity.DrawableWithDescription)) {
                return false;
            }
            RefundsActivity.DrawableWithDescription drawableWithDescription = (RefundsActivity.DrawableWithDescription) other;
            // Two instances are equal only when both description and icon compare equal, with null
            // equal to null.
            if (Intrinsics.areEqual(this.contentDescription, drawableWithDescription.contentDescription) == false) {
                return false;
            }
            if (!Intrinsics.areEqual(this.icon, drawableWithDescription.icon)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            String contentDescription = this.contentDescription;
            int right = contentDescription == null ? 0 : contentDescription.hashCode();
            Drawable icon = this.icon;
            // Combines the two hashes as 31 × description hash + icon hash, treating null as 0;
            // for example, a description hash of 2 and an icon hash of 5 give 67.
            return 31 * right + (icon != null ? icon.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "DrawableWithDescription(contentDescription=" + this.contentDescription + ", icon=" + this.icon + ')';
        }
    }
}
