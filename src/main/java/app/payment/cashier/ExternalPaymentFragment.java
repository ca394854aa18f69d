/*
 * Sends a payment request for a fixed amount to the external payment tracker as soon as its view
 * is created, then waits for status updates. onStatusChanged ignores updates for other jobs;
 * success adds a type-35 entry to the client's payment state and clears the back stack, while
 * failure or error closes the progress dialog and shows a reason with back and retry buttons. The
 * listener is attached only between onResume and onPause. waitingForPayment tracks an outstanding
 * request so onDestroy can close the progress and reset the tracker.
 */
package app.payment.cashier;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyridor.common.data.api.v2.PaymentsApi;
import com.cyridor.common.data.payment.PaymentEntry;
import com.cyridor.common.data.payment.PaymentStatus;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.CashierPaymentActivity;
import com.cyridor.driver.payment.PaymentTypeResolver;

import app.money.MoneyFormat;
import app.payment3.ExternalPaymentTracker;
import payment.ClientPayment;

/**
 * Fragment to initiate and track an external payment.
 */
public class ExternalPaymentFragment extends Fragment implements ExternalPaymentTracker.PaymentStatusListener {

    private static final String ARG_JOB_ID = "ARG_JOB_ID";
    private static final String ARG_CLIENT_ID = "ARG_CLIENT_ID";
    private static final String ARG_AMOUNT = "ARG_AMOUNT";

    private DriverApp app;
    private CashierPaymentActivity activity;
    private ExternalPaymentTracker paymentService;
    private ClientPayment paymentSource;
    private long jobId;
    private long clientId;
    private long amount;

    private View failedContainer;
    private View spacer;
    private View buttonsContainer;
    private TextView failedReason;
    /**
     * True from startPayment until a success, failure or error update arrives; onDestroy relies on
     * it.
     */
    private boolean waitingForPayment = false;

    public static ExternalPaymentFragment newInstance(long jobId, long clientId, long amount) {
        Bundle args = new Bundle();
        args.putLong(ARG_JOB_ID, jobId);
        args.putLong(ARG_CLIENT_ID, clientId);
        args.putLong(ARG_AMOUNT, amount);
        ExternalPaymentFragment fragment = new ExternalPaymentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides the failure panel and buttons first, so retry returns the screen to its waiting state.
     */
    private void startPayment() {
        failedContainer.setVisibility(View.GONE);
        buttonsContainer.setVisibility(View.GONE);
        spacer.setVisibility(View.VISIBLE);
        // Progress id 2 is the one every exit path dismisses.
        activity.showProgress(2,
                app.getString(R.string._alert_progress_external_payment_title),
                app.getString(R.string._alert_progress_external_payment_message));
        waitingForPayment = true;
        String currency = paymentSource.getFare().currency;
        // The currency comes from the client's fare, while the amount is the one passed to
        // newInstance.
        paymentService.initiatePayment(jobId, amount, currency, "Trip payment");
    }

    private void showFailure(String message) {
        waitingForPayment = false;
        activity.dismissProgress(2);
        failedReason.setText(message);
        spacer.setVisibility(View.GONE);
        failedContainer.setVisibility(View.VISIBLE);
        buttonsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStatusChanged(int status, long requestId, Object payload) {
        // Updates are keyed by request ID, which must equal this fragment's job ID; e.g. a status
        // for job 77 is ignored by a screen for job 42.
        if (requestId != jobId) {
            return;
        }

        if (status == ExternalPaymentTracker.STATUS_SUCCESS) {
            waitingForPayment = false;
            activity.dismissProgress(2);

            // Falls back to the requested amount unless the status carries an entry with a
            // positive amount; e.g. requested 12500 and reported 12000 records 12000, while
            // reported 0 records 12500.
            long paidAmount = amount;
            // Success and failure updates must carry a PaymentRequestStatus payload; any other
            // type fails the cast.
            PaymentsApi.PaymentRequestStatus s = (PaymentsApi.PaymentRequestStatus) payload;
            if (s.payment_entry != null && s.payment_entry.amount > 0) {
                paidAmount = s.payment_entry.amount;
            }

            PaymentEntry entry = new PaymentEntry();
            entry.amount = paidAmount;
            entry.type = 35;
            entry.desc.title = PaymentTypeResolver.getTypeLabel(app, 35);
            paymentSource.addPaymentEntry(entry);
            // Clears every back-stack entry once the entry is recorded.
            getFragmentManager().popBackStack(null, 1);

        } else if (status == ExternalPaymentTracker.STATUS_FAILURE) {
            PaymentsApi.PaymentRequestStatus s = (PaymentsApi.PaymentRequestStatus) payload;
            // Cancellation gets its own message; every other failure status uses the generic one.
            if (s.status == PaymentStatus.CANCELLED) {
                showFailure(app.getString(R.string.external_payment_cancelled));
            } else {
                showFailure(app.getString(R.string.external_payment_failed));
            }

        } else if (status == ExternalPaymentTracker.STATUS_ERROR) {
            // Errors do not read the payload and always use the generic message.
            showFailure(app.getString(R.string.external_payment_failed));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = (DriverApp) getActivity().getApplicationContext();
        activity = (CashierPaymentActivity) getActivity();
        paymentService = app.getExternalPaymentTracker();

        jobId = getArguments().getLong(ARG_JOB_ID, 0);
        clientId = getArguments().getLong(ARG_CLIENT_ID, 0);
        // Fixed at creation, so retry resends the same amount even if the balance has changed.
        amount = getArguments().getLong(ARG_AMOUNT, 0);
        paymentSource = app.getPaymentManager().getState(jobId).getClientStatus(clientId);

        View view = inflater.inflate(R.layout.fragment_payment_cashier_add_external_pay, container, false);

        failedContainer = view.findViewById(R.id.extpay_failed_container);
        spacer = view.findViewById(R.id.extpay_spacer);
        buttonsContainer = view.findViewById(R.id.extpay_buttons);
        failedReason = view.findViewById(R.id.extpay_failed_reason);

        String currency = paymentSource.getFare().currency;
        ((TextView) view.findViewById(R.id.extpay_failed_currency)).setText(currency);
        ((TextView) view.findViewById(R.id.extpay_failed_amount))
                .setText(MoneyFormat.formatTwo(amount));

        view.findViewById(R.id.extpay_button_back).setOnClickListener(v -> getFragmentManager().popBackStack());
        view.findViewById(R.id.extpay_button_retry).setOnClickListener(v -> startPayment());

        // Started from onCreateView, before onResume attaches this fragment as a listener.
        startPayment();

        return view;
    }

    @Override
    public void onDestroy() {
        // Only an outstanding request is cancelled; after success or failure the tracker is left
        // as is.
        if (waitingForPayment) {
            activity.dismissProgress(2);
            paymentService.reset();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Detached while paused, so this screen does not handle updates until it resumes.
        paymentService.removeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paymentService.addListener(this);
    }
}
