/*
 * Shows one payment entry for a client of a job and lets the cashier edit its amount, confirm it,
 * cancel, or remove it. The arguments choose between two modes. A compIndex of 0 or more edits the
 * existing entry at that index in the shared ClientPayment. A negative compIndex builds a new
 * entry of the given payment type, which confirm either adds to the payments or hands to the host
 * activity's card payment. setupListeners must run before updateViews because it assigns entry,
 * which updateViews and isReadOnly both read.
 */
package app.payment.cashier;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cyridor.common.data.job.fare.Fare;
import com.cyridor.common.data.payment.PaymentEntry;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.CashierPaymentActivity;
import com.cyridor.driver.payment.PaymentTypeResolver;
import com.cyridor.driver.payment.card.CardPaymentHandler;

import app.dialog.CancellableChoiceDialog;
import app.money.MoneyFormat;
import payment.ClientPayment;

public class CashierEditPayFragment extends Fragment {
    private static final String ARG_JOB_ID = "ARG_JOB_ID";
    private static final String ARG_CLIENT_ID = "ARG_CLIENT_ID";
    private static final String ARG_PAYMENT_TYPE = "ARG_PAYMENT_TYPE";
    private static final String ARG_PAYMENT_COMP_INDEX = "ARG_PAYMENT_COMP_INDEX";

    private long jobId;
    private long clientId;
    /**
     * Stays null when no type argument was stored; newInstance only writes the key for a non-null
     * type, so null survives recreation.
     */
    private Integer paymentType;
    private int compIndex;
    private ClientPayment payments;

    /**
     * The entry's amount as it was at the end of setupListeners; cancel and saveAmount write it
     * back into the entry.
     */
    private long amount;

    private TextView titleText;
    private TextView subtitleText;
    private View totalView;
    private TextView totalText;
    private TextView totalCurrencyText;
    private View uneditableTotalView;
    private TextView uneditableTotalText;
    private TextView uneditableTotalCurrencyText;
    private Button cancelButton;
    private Button confirmButton;
    private Button removeButton;
    private View priceLeftView;
    private TextView priceLeftText;
    private Button remainingPaymentButton;

    /**
     * When editing, this is the same object held in the payments list, so writes to entry.amount
     * change the shared state at once; a new entry is detached until addPaymentEntry is called.
     */
    private PaymentEntry entry = null;

    private DriverApp app;

    public static CashierEditPayFragment newInstance(long jobId, long clientId, Integer type,
                                                     int compIndex) {
        Bundle args = new Bundle();
        args.putLong(ARG_JOB_ID, jobId);
        args.putLong(ARG_CLIENT_ID, clientId);
        if (type != null) {
            args.putInt(ARG_PAYMENT_TYPE, type);
        }
        args.putInt(ARG_PAYMENT_COMP_INDEX, compIndex);
        CashierEditPayFragment fragment = new CashierEditPayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes the amount captured at setup back into the entry and always returns true.
     */
    public boolean saveAmount() {
        entry.amount = amount;
        return true;
    }

    public void setupListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Undoes edits from the amount dialog or the remaining button, which write
                // straight into the entry, by restoring the captured starting amount.
                entry.amount = amount;
                // Pop the current fragment off the back stack
                getFragmentManager().popBackStack();
            }

        });

        removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pop all fragments off the back stack
                getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // The entry is removed after the back stack has been cleared.
                payments.removePaymentEntry(entry);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blocks a zero amount in editable mode unless the fare total is zero and the type
                // is a free type. Example: fare total 0 with a free type passes, while fare total
                // 1500 shows the dialog and keeps this screen open.
                if (!isReadOnly() && entry.amount == 0
                        && (Fare.getSum(payments.getFare()).tot != 0 || !PaymentTypeResolver.isFreeType(entry.type))) {
                    CancellableChoiceDialog dialog = new CancellableChoiceDialog(getActivity(),
                                                                                 R.string._alert_zero_amount_title,
                                                                                 R.string._alert_zero_amount_message);
                    dialog.show();
                    return;
                }
                // Pop all fragments off the back stack
                getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // Existing entries were edited in place, so nothing is added; the manager is told
                // the job's payment is done.
                if (compIndex >= 0 || paymentType == null) {
                    app.getPaymentManager().onPaymentDone(jobId);
                    return;
                }

                // Types 20 and 5 hand the entry's amount to the host activity; in these branches
                // the entry itself is not added to the payments here.
                if (paymentType == 20) {
                    ((CashierPaymentActivity) getActivity()).startCardPay(entry.amount);
                } else if (paymentType == 5) {
                    // Picks one of three card-in-hand providers by the configured processor name,
                    // compared without regard to case.
                    String cardProcessor = PaymentTypeResolver.getCardProcessor(app);
                    if (cardProcessor.equalsIgnoreCase("sumup")) {
                        ((CashierPaymentActivity)getActivity()).startCardInHand(entry.amount, CardPaymentHandler.PaymentProvider.SUMUP);
                    } else if (cardProcessor.equalsIgnoreCase("goswiff")) {
                        ((CashierPaymentActivity)getActivity()).startCardInHand(entry.amount, CardPaymentHandler.PaymentProvider.GOSWIFF);
                    } else if (cardProcessor.equalsIgnoreCase("square")) {
                        ((CashierPaymentActivity)getActivity()).startCardInHand(entry.amount, CardPaymentHandler.PaymentProvider.SQUARE);
                    }
                } else {
                    // Every other type adds the new entry to the client's payments.
                    payments.addPaymentEntry(entry);
                }
            }
        });

        remainingPaymentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the entry is already in the list, its own amount is added back to the balance
                // due before being assigned. Example: balance due 6000 with this entry listed at
                // 4000 sets the entry to 10000; a new entry with the same balance due gets 6000.
                long remaining = payments.getBalanceDue();

                if (payments.getPaymentEntries().contains(entry)) {
                    remaining += entry.amount;
                }

                entry.amount = remaining;

                updateViews();
            }
        });

        // Edit mode takes the listed entry. A new entry starts at 0, but is prefilled with the
        // balance due when the client has exactly one payment type and no failed requested type.
        if (compIndex >= 0) {
            entry = payments.getPaymentEntries().get(compIndex);
        } else {
            entry = new PaymentEntry();
            entry.amount = 0;
            if (payments.getPaymentTypes(false).size() == 1 && !payments.hasFailedRequestedPaymentType()) {
                entry.amount = payments.getBalanceDue();
            }
            entry.type = paymentType;
            entry.desc.title = PaymentTypeResolver.getTypeLabel(app,paymentType);
        }

        // Tapping the editable total opens the activity's amount dialog prefilled with the entry's
        // current amount and type label; the result is written directly into the entry.
        totalView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((CashierPaymentActivity) getActivity()).requestAmount(entry.amount,
                                                                       PaymentTypeResolver.getTypeLabel(app,
                                                                                                        entry.type),
                                                                       null,
                                                                       new CashierPaymentActivity.AmountListener() {
                                                                           @Override
                                                                           public void onAmount(double amount) {
                                                                               // The amount is scaled to thousandths and rounded
                                                                               // to the nearest one. Example: 7.5 becomes 7500.
                                                                               entry.amount = Math.round(amount * 1000);
                                                                               updateViews();
                                                                           }
                                                                       });
            }
        });

        // Captures the starting amount after the entry has been chosen, so cancel and saveAmount
        // can restore it.
        if (entry != null) {
            amount = entry.amount;
        }
    }

    /**
     * Read-only covers an existing entry of a selectable type, or the same single-type, no-failure
     * condition that prefills a new entry. In read-only mode confirm skips the zero-amount check.
     */
    public boolean isReadOnly() {
        return (compIndex >= 0 && PaymentTypeResolver.isSelectableType(entry.type))
                || (payments.getPaymentTypes(false).size() == 1 && !payments.hasFailedRequestedPaymentType());
    }

    public void updateViews() {
        // For an existing entry or no type, cancel is hidden and remove appears only for
        // non-selectable types; a new entry shows cancel and hides remove.
        if (compIndex >= 0 || paymentType == null) {
            cancelButton.setVisibility(View.GONE);
            if (!PaymentTypeResolver.isSelectableType(entry.type)) {
                removeButton.setVisibility(View.VISIBLE);
            } else {
                removeButton.setVisibility(View.GONE);
            }
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.GONE);
        }

        if (entry != null) {
            titleText.setText(entry.desc.title);
            subtitleText.setText(entry.desc.sub_title);
            // Title and subtitle collapse when their text is empty.
            titleText.setVisibility(titleText.getText() != null && titleText.getText().length() > 0 ? View.VISIBLE : View.GONE);
            subtitleText.setVisibility(subtitleText.getText() != null && subtitleText.getText().length() > 0 ? View.VISIBLE : View.GONE);
            // Read-only swaps the tappable total for the uneditable one and hides the remaining
            // button.
            if (isReadOnly()) {
                remainingPaymentButton.setVisibility(View.GONE);
                uneditableTotalView.setVisibility(View.VISIBLE);
                totalView.setVisibility(View.GONE);
            } else {
                remainingPaymentButton.setVisibility(View.VISIBLE);
                uneditableTotalView.setVisibility(View.GONE);
                totalView.setVisibility(View.VISIBLE);
            }

            // Both totals get the same text and currency, so switching modes needs no extra
            // update.
            totalText.setText(MoneyFormat.formatTwo(entry.amount));
            uneditableTotalText.setText(MoneyFormat.formatTwo(entry.amount));
            totalCurrencyText.setText(payments.getFare().currency);
            uneditableTotalCurrencyText.setText(payments.getFare().currency);
        }


        // The remaining figure is the balance due plus this entry's amount when the entry is
        // listed. Zero or less shows "0"; for example, a balance of -500 displays "0".
        long balance = payments.getBalanceDue();
        long remaining = balance;
        if(payments.getPaymentEntries().contains(entry)) {
            remaining += entry.amount;
        }

        String remainingStr = remaining > 0 ? MoneyFormat.formatOptional(remaining) : "0";

        priceLeftText.setText(remainingStr);

        // A new entry is not yet part of the balance
        if (compIndex < 0) {
            balance -= entry.amount;
        }

        // This only ever hides the button, so the read-only hiding above is never undone. It is
        // hidden when the balance reaches exactly zero; for example, 3000 due with a new entry of
        // 3000.
        if (remainingPaymentButton.getVisibility() == View.VISIBLE) {
            remainingPaymentButton.setVisibility(balance == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = (DriverApp) getActivity().getApplicationContext();
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_payment_cashier_edit_pay, container, false);
        jobId = getArguments().getLong(ARG_JOB_ID, 0);
        clientId = getArguments().getLong(ARG_CLIENT_ID, 0);
        payments = app.getPaymentManager().getState(jobId).getClientStatus(clientId);
        // The type is read only when its key exists, so paymentType keeps null otherwise.
        if (getArguments().containsKey(ARG_PAYMENT_TYPE)) {
            paymentType = getArguments().getInt(ARG_PAYMENT_TYPE);
        }
        // newInstance always stores the index, so the default of 0 is not relied on.
        compIndex = getArguments().getInt(ARG_PAYMENT_COMP_INDEX);
        titleText = (TextView) v.findViewById(R.id.fragment_payment_cashier_edit_pay_text_view_title);
        subtitleText = (TextView) v.findViewById(R.id.fragment_payment_cashier_edit_pay_text_view_subtitle);
        totalView = v.findViewById(R.id.fragment_payment_cashier_edit_pay_view_total);
        totalText = (TextView) v.findViewById(R.id.fragment_payment_cashier_edit_pay_text_view_total);
        totalCurrencyText = (TextView) v.findViewById(R.id.fragment_payment_cashier_edit_pay_text_view_total_currency);
        uneditableTotalView = v.findViewById(R.id.fragment_payment_cashier_edit_pay_view_total_uneditable);
        uneditableTotalText = (TextView) v.findViewById(R.id.fragment_payment_cashier_edit_pay_text_view_total_uneditable);
        uneditableTotalCurrencyText = (TextView) v.findViewById(R.id.fragment_payment_cashier_edit_pay_text_view_total_uneditable_currency);
        cancelButton = (Button) v.findViewById(R.id.fragment_payment_cashier_edit_pay_button_cancel);
        confirmButton = (Button) v.findViewById(R.id.fragment_payment_cashier_edit_pay_button_confirm);
        removeButton = (Button) v.findViewById(R.id.fragment_payment_cashier_edit_pay_button_remove);
        priceLeftView = v.findViewById(R.id.fragment_payment_cashier_edit_pay_view_price_left);
        priceLeftText = (TextView) v.findViewById(R.id.fragment_payment_cashier_edit_pay_text_view_price_left);
        remainingPaymentButton = (Button) v.findViewById(R.id.fragment_payment_cashier_edit_pay_button_remaining_payment);
        setupListeners();
        updateViews();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
