/*
 * Shows what a client still owes on a job and the payment types that can settle it, and turns a
 * chosen type into either a sub-screen or a new payment entry. The list comes from ClientPayment
 * plus an optional add-customer-account item; tapping an item calls selectPaymentChoice, which
 * AccountLinkCallback also calls after linking. Sub-screens add their entries to the client's
 * payment state, and this fragment reloads its list and totals on resume and on payment-manager
 * notices. It runs either as a dialog with buttons and title, or inline with a scrolling history
 * of entries instead.
 */
package app.payment.cashier;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.common.data.job.fare.Fare;
import com.cyridor.common.data.payment.PaymentEntry;
import com.cyridor.common.data.payment.PaymentOptions;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.CashierPaymentActivity;
import com.cyridor.driver.payment.CashierPaymentManager;
import com.cyridor.driver.payment.PaymentTypeResolver;
import com.cyridor.driver.payment.card.CardPaymentHandler;
import com.cyridor.driver.payment.data.CostPaymentRecyclerAdapter;

import java.util.ArrayList;

import app.dialog.CancellableChoiceDialog;
import app.jobs.JobManager;
import app.jobs.SessionManager;
import app.money.MoneyFormat;
import app.dispatch3.Job;
import payment.ClientPayment;

public class AddPaymentFragment extends Fragment implements CashierPaymentManager.PaymentListener {

    private static final String ARG_JOB_ID = "ARG_JOB_ID";
    private static final String ARG_CLIENT_ID = "ARG_CLIENT_ID";
    private static final String AS_DIALOG = "AS_DIALOG";

    private long jobId;
    private long clientId;
    private DriverApp app;
    private RecyclerView costRecycler;
    private CostPaymentRecyclerAdapter adapter;
    private Button cancelButton;
    private TextView priceLeftText;
    private View priceLeftView;
    private View buttonsView;
    private View titleView;
    private View rootView;
    private ClientPayment paymentSource;
    private boolean asDialog;
    private TextView historyView;

    /**
     * Created in onCreateView; onPaymentFinished posts through it, so notices arriving on another
     * thread update the list and totals on this handler's thread.
     */
    private Handler handler;

    /**
     * Starts from the client's payment types and appends the add-customer-account item with type
     * -100, which selectPaymentChoice routes to AddAccountFragment.
     */
    private ArrayList<PaymentTypeResolver.PaymentTypeItem> getPaymentChoices() {
        ArrayList<PaymentTypeResolver.PaymentTypeItem> list = paymentSource.getPaymentTypes(false);

        if (canAddCustomerAccount()) {
            list.add(new PaymentTypeResolver.PaymentTypeItem(R.string._payment_type_add_customer_account, -100));
        }
        return list;
    }

    public static AddPaymentFragment newInstance(long jobId, long clientId, boolean asDialog) {
        Bundle args = new Bundle();
        args.putLong(ARG_JOB_ID, jobId);
        args.putLong(ARG_CLIENT_ID, clientId);
        args.putBoolean(AS_DIALOG, asDialog);
        AddPaymentFragment fragment = new AddPaymentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only views whose layout params carry margins are changed; requestLayout makes the new
     * margins take effect.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * All three conditions must hold: the session flag 1048576, a type-10 setting with choice
     * enabled, and a job that is unknown or has account ID 0. For example, a known job already
     * linked to account 42 returns false.
     */
    private boolean canAddCustomerAccount() {
        boolean enabled = false;
        SessionManager.SessionConfig sessionConfig = app.getSessionManager().getSessionConfig();
        if (sessionConfig != null && sessionConfig.hasFlag(1048576)) {
            PaymentOptions.TypeSetting typeSetting = PaymentTypeResolver.getTypeSetting(app, 10);
            if (typeSetting != null && typeSetting.choice) {
                Job job = app.getJobManager().getJob(jobId);
                // A job the job manager does not know counts as having no account.
                if (job == null || job.assignment.accountId == 0) {
                    enabled = true;
                }
            }
        }
        return enabled;
    }

    public void setupRecycler() {

        // Only add-payment rows react to taps; other list items are ignored.
        adapter = new CostPaymentRecyclerAdapter(getActivity(), new CostPaymentRecyclerAdapter.CostPaymentRecyclerAdapterListener() {
            @Override
            public void onClickItem(CostPaymentRecyclerAdapter.ListItem listItem) {
                if (listItem instanceof CostPaymentRecyclerAdapter.AddPaymentListItem) {
                    PaymentTypeResolver.PaymentTypeItem paymentChoice = ((CostPaymentRecyclerAdapter.AddPaymentListItem) listItem).getPaymentChoice();
                    selectPaymentChoice(paymentChoice.type);
                }
            }
        });

        costRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Zero durations make the list change instantly when choices are re-added on resume or
        // after a payment.
        costRecycler.getItemAnimator().setAddDuration(0);
        costRecycler.getItemAnimator().setMoveDuration(0);
        costRecycler.getItemAnimator().setRemoveDuration(0);
        costRecycler.getItemAnimator().setChangeDuration(0);
        costRecycler.setAdapter(adapter);
        adapter.addPaymentChoices(getPaymentChoices());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops back to and including the entry named CashierPayAddPaymentFragment, closing
                // this screen along with anything opened above it.
                getFragmentManager().popBackStack("CashierPayAddPaymentFragment", 1);
            }
        });

    }

    /**
     * A balance at or below zero shows 0.00, so an overpaid client never sees a negative figure;
     * e.g. -150 displays 0.00 while 12500 is formatted by MoneyFormat.formatTwo.
     */
    public void refreshTotals() {
        long priceLeft = paymentSource.getBalanceDue();
        String priceLeftMsg = priceLeft > 0 ? MoneyFormat.formatTwo(priceLeft) : "0.00";

        if (!asDialog) {
            StringBuilder sb = new StringBuilder();
            // History lines are joined with newlines, each as label, two spaces and formatted
            // amount.
            for (PaymentEntry pEntry : paymentSource.getPaymentEntries()) {
                if (sb.toString().length() > 0) {
                    sb.append("\n");
                }
                final String label = PaymentTypeResolver.getTypeLabel(app, pEntry.type);
                final String price = MoneyFormat.formatTwo(pEntry.amount);
                sb.append(label + "  " + price);
            }
            historyView.setText(sb.toString());
            if (historyView.getLayout() != null) {
                // The top of line getLineCount() is the bottom of the text; e.g. text 300 px tall
                // in a 200 px view gives y = 100, scrolling the last entry into view, while
                // shorter text scrolls to 0.
                int y = (historyView.getLayout().getLineTop(historyView.getLineCount())
                        - historyView.getHeight());
                if (y > 0)
                    historyView.scrollTo(0, y);
                else
                    historyView.scrollTo(0, 0);
            }
        }

        priceLeftText.setText(priceLeftMsg);
    }

    /**
     * Dispatches on the chosen type: -1 finishes the payment, -100, 30, 31 and 35 open
     * sub-screens, and any other type asks for an amount before creating an entry.
     */
    public void selectPaymentChoice(final int paymentChoice) {
        if (paymentChoice == -1) {
            // The activity closes only when the payment manager reports that finishing succeeded.
            if (app.getPaymentManager().finishPayment(jobId, clientId, true))
                //close activity
                getActivity().finish();

        } else if (paymentChoice == -100) {
            ((CashierPaymentActivity) getActivity()).addFragment(AddAccountFragment.newInstance(jobId, clientId), "CashierPayAddAccountFragment");
        } else if (paymentChoice == 30) {
            ((CashierPaymentActivity) getActivity()).addFragment(CashierAddVoucherFragment.newInstance(jobId, clientId), "CashierPayAddVoucherPaymentFragment");
        } else if (paymentChoice == 31) {
            ((CashierPaymentActivity) getActivity()).addFragment(AddETicketFragment.newInstance(jobId, clientId), "CashierPayAddETicketPaymentFragment");
        } else if (paymentChoice == 35) {
            // The external-payment screen is handed the whole current balance; no amount is asked
            // for.
            long amount = paymentSource.getBalanceDue();
            ((CashierPaymentActivity) getActivity()).addFragment(ExternalPaymentFragment.newInstance(jobId, clientId, amount), "CashierPayAddExternalPaymentFragment");
        } else {
            // Captured before the amount dialog opens, so the exceeding-amount check below
            // compares against this snapshot.
            final long balanceDue = paymentSource.getBalanceDue();
            final String priceLeftMsg = balanceDue > 0 ? MoneyFormat.formatTwo(balanceDue) : "0.00";
            final CashierPaymentActivity activity = (CashierPaymentActivity) getActivity();

            String paymentTitle = PaymentTypeResolver.getTypeLabel(app, paymentChoice);
            String totalAmountMsg = getString(R.string.Amount_due) + " " + priceLeftMsg;

            activity.requestAmount(balanceDue, paymentTitle, totalAmountMsg, new CashierPaymentActivity.AmountListener() {
                @Override
                public void onAmount(double amount) {
                    // The entered value is scaled by 1000 and rounded to a long, e.g. 12.50
                    // becomes 12500.
                    PaymentEntry paymentEntry = PaymentTypeResolver.createPaymentEntry(app, paymentChoice, Math.round(amount * 1000.0), null);
                    final Fare fare = paymentSource.getFare();
                    // A zero amount is rejected unless the fare total is zero and the type is a
                    // free type; e.g. entering 0 against a fare total of 12500 shows the
                    // zero-amount alert.
                    if (paymentEntry.amount == 0L && (Fare.getSum(fare).tot != 0 || !PaymentTypeResolver.isFreeType(paymentEntry.type))) {

                        new CancellableChoiceDialog(getActivity(), R.string._alert_zero_amount_title,
                                R.string._alert_zero_amount_message).show();
                        return;
                    }
                    // Overpaying by more than 10 units is blocked only when the payment manager
                    // reports payments disabled; e.g. with 12500 due, 12510 passes and 12511 is
                    // rejected.
                    if (paymentEntry.amount > balanceDue + 10 && !app.getPaymentManager().isPaymentEnabled()) {
                        new CancellableChoiceDialog(getActivity(), R.string._alert_zero_amount_title, R.string._alert_exceeding_amount_message).show();
                        return;
                    }

                    // Flag 1 with a null name pops every back-stack entry before the type-specific
                    // handling below.
                    getActivity().getSupportFragmentManager().popBackStack(null, 1);
                    // Types 20 and 5 hand the amount to the activity's card flows instead of
                    // adding the entry here, except that processor "other" adds it directly; a
                    // processor matching none of the five names does nothing.
                    if (paymentEntry.type == 20) {
                        ((CashierPaymentActivity) getActivity()).startCardPay(paymentEntry.amount);
                    } else if (paymentEntry.type == 5) {
                        // Compared ignoring case, so the configured processor name may be in any
                        // letter case.
                        String cardProcessor = PaymentTypeResolver.getCardProcessor(app);
                        if (cardProcessor.equalsIgnoreCase("sumup")) {
                            ((CashierPaymentActivity) getActivity()).startCardInHand(paymentEntry.amount, CardPaymentHandler.PaymentProvider.SUMUP);
                        } else if (cardProcessor.equalsIgnoreCase("goswiff")) {
                            ((CashierPaymentActivity) getActivity()).startCardInHand(paymentEntry.amount, CardPaymentHandler.PaymentProvider.GOSWIFF);
                        } else if (cardProcessor.equalsIgnoreCase("square")) {
                            ((CashierPaymentActivity) getActivity()).startCardInHand(paymentEntry.amount, CardPaymentHandler.PaymentProvider.SQUARE);
                        } else if (cardProcessor.equalsIgnoreCase("torlatro")) {
                            ((CashierPaymentActivity) getActivity()).startCardInHand(paymentEntry.amount, CardPaymentHandler.PaymentProvider.TORLATRO);
                        } else if (cardProcessor.equalsIgnoreCase("other")) {
                            paymentSource.addPaymentEntry(paymentEntry);
                        }
                    } else if (paymentEntry.type == 10) {
                        // Type 10 first checks the customer account on an IO thread and handles
                        // the result on the main thread, with a progress overlay in between.
                        app.getJobManager().checkCustomerAccount(app.getJobManager().getJob(jobId)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                                new io.reactivex.SingleObserver<JobManager.AccountResult>() {

                                    io.reactivex.disposables.Disposable subscription;
                                    ProgressDialog progressDialog;

                                    // Clears the reference after dismissing so a second call does
                                    // nothing; the IllegalArgumentException is swallowed because
                                    // dismiss can throw it when the window is no longer attached.
                                    private void dismissDialog() {
                                        try {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                                progressDialog = null;
                                            }
                                        } catch (final IllegalArgumentException e) {
                                        }
                                    }

                                    private void unsubscribe() {
                                        subscription.dispose();
                                    }

                                    @Override
                                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                        subscription = d;
                                        // Shown on subscribe, before the check runs; it is
                                        // indeterminate, cannot be cancelled by the user, and has
                                        // a transparent background with a custom progress layout.
                                        progressDialog = ProgressDialog.show(getActivity(), null, null, true, false);
                                        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                        progressDialog.setContentView(R.layout.view_progress_bar);
                                    }

                                    @Override
                                    public void onSuccess(final JobManager.AccountResult accountResult) {
                                        // When the account needs a signature, the activity takes
                                        // over with the amount and the entry is not added here.
                                        if (accountResult.signatureRequired) {
                                            activity.startAccountSignature(paymentEntry.amount);
                                        } else {
                                            paymentSource.addPaymentEntry(paymentEntry);
                                        }
                                        dismissDialog();
                                        // A Single delivers one result, so disposing after it only
                                        // releases the subscription.
                                        unsubscribe();
                                    }

                                    @Override
                                    public void onError(final Throwable throwable) {
                                        dismissDialog();
                                        unsubscribe();
                                        // The error dialog shows the throwable's own message text.
                                        activity.showErrorDialog(app.getString(R.string.Error), throwable.getMessage());
                                    }
                                });
                    } else {
                        paymentSource.addPaymentEntry(paymentEntry);
                    }
                }
            });

        }
    }

    /**
     * Set here so app is ready before onCreateView and onDestroy read it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (DriverApp) getActivity().getApplicationContext();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        jobId = getArguments().getLong(ARG_JOB_ID, 0);
        clientId = getArguments().getLong(ARG_CLIENT_ID, 0);
        asDialog = getArguments().getBoolean(AS_DIALOG, false);
        // The client's payment state is looked up once per view, and every branch of
        // selectPaymentChoice reads or adds to this object.
        paymentSource = app.getPaymentManager().getState(jobId).getClientStatus(clientId);

        View view = inflater.inflate(R.layout.fragment_payment_cashier_add_pay, container, false);
        cancelButton = view.findViewById(R.id.fragment_payment_cashier_add_pay_button_cancel);
        costRecycler = view.findViewById(R.id.fragment_payment_cashier_add_pay_recycler_view_cost);
        priceLeftView = view.findViewById(R.id.fragment_payment_cashier_add_pay_view_price_left);
        priceLeftText = view.findViewById(R.id.fragment_payment_cashier_add_pay_text_view_price_left);

        rootView = view.findViewById(R.id.fragment_payment_cashier_add_root);
        buttonsView = view.findViewById(R.id.fragment_payment_cashier_add_buttons);
        titleView = view.findViewById(R.id.fragment_payment_cashier_add_title);
        historyView = view.findViewById(R.id.fragment_payment_cashier_add_pay_text_view_history);
        historyView.setMovementMethod(new ScrollingMovementMethod());

        // Inline mode hides the buttons and title, zeroes the root's margins and shows the history
        // instead.
        if (!asDialog) {
            buttonsView.setVisibility(View.GONE);
            setMargins(rootView, 0, 0, 0, 0);
            titleView.setVisibility(View.GONE);
            historyView.setVisibility(View.VISIBLE);
        }

        // Registered once the view exists and removed in onDestroy.
        app.getPaymentManager().addListener(this);

        // Must exist before any onPaymentFinished notice, which posts through it.
        handler = new Handler();
        setupRecycler();
        refreshTotals();

        return view;
    }


    @Override
    public void onDestroy() {
        // Null checks let teardown proceed even if app or its payment manager is unavailable.
        if (app != null && app.getPaymentManager() != null) {
            app.getPaymentManager().removeListener(this);
        }
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Choices are reloaded when a sub-screen closes, since the job account checked by
        // canAddCustomerAccount and the client's state may have changed meanwhile.
        adapter.addPaymentChoices(getPaymentChoices());
        refreshTotals();
    }


    @Override
    public void onPaymentFinished(long jobId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.addPaymentChoices(getPaymentChoices());
                refreshTotals();
            }
        });
    }
}
