/*
 * Lets the driver enter an e-ticket code and apply it to one client's payment for a job. The add
 * button shows progress, sends the code, job ID and the client's fare to the e-ticket client, and
 * waits on a listener. An ok result becomes a type-31 payment entry on the client's ClientPayment
 * and clears the back stack, while any other result shows a localized error dialog. The payment
 * state is read in onCreateView before listeners are bound, so the button handlers rely on it.
 */
package app.payment.cashier;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.cyridor.common.data.payment.PaymentEntry;
import com.cyridor.common.data.payment.eticket.ETicketApi;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.CashierPaymentActivity;
import com.cyridor.driver.payment.PaymentTypeResolver;

import app.serialize.ActivityHelper;
import app.serialize.ETicketMessages;
import dispatch.PaymentApi;
import payment.ClientPayment;

public class AddETicketFragment extends Fragment {

    public static AddETicketFragment newInstance(long jobId, long clientId) {
        Bundle args = new Bundle();
        args.putLong(ARG_JOB_ID, jobId);
        args.putLong(ARG_CLIENT_ID, clientId);
        AddETicketFragment fragment = new AddETicketFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private final static String ARG_JOB_ID = "ARG_JOB_ID";
    private final static String ARG_CLIENT_ID = "ARG_CLIENT_ID";

    private DriverApp app;
    private long jobId;
    private long clientId;
    private ClientPayment paymentSource;
    private EditText codeInput;
    private Button backButton;
    private Button addButton;
    private CashierPaymentActivity activity;

    private Handler handler = new Handler();

    public void afterInit()
    {

    }

    public void bindListeners()
    {
        // AllCaps upper-cases every character put into the field, so the code read from it is
        // upper case.
        codeInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress id 1 is the same id dismissed in both listener callbacks, so each
                // outcome closes this dialog.
                activity.showProgress(1, app.getString(R.string._alert_progress_eticket_title),app.getString(R.string._alert_progress_eticket_message));

                // Read without trimming, so surrounding spaces are sent as part of the code.
                final String eTicketCode = codeInput.getText().toString();
                app.getPaymentManager().getETicketClient().consumeEticket(eTicketCode, jobId, paymentSource.getFare(), new PaymentApi.ETicketConsumeListener() {
                    @Override
                    public void onSuccess(final String consumedCode, final long amount, final String amountStr, final ETicketApi.ResultCode result) {
                        activity.dismissProgress(1);
                        if(result.equals(ETicketApi.ResultCode.ok))
                        {
                            // The entry takes the amount reported back, not the fare, and is
                            // labelled with the e_ticket string, a space and the entered code; the
                            // code also becomes the entry's reference id.
                            PaymentEntry paymentEntry = PaymentTypeResolver.createPaymentEntry(app, 31, amount, app.getString(R.string.e_ticket) + " " + eTicketCode);
                            paymentEntry.ref.id = eTicketCode;
                            paymentSource.addPaymentEntry(paymentEntry);

                            // Flag 1 is the inclusive pop, and with a null name it clears every
                            // back-stack entry, not just this screen.
                            getFragmentManager().popBackStack(null, 1);
                        }
                        else
                        {
                            // ETicketMessages maps each non-ok result code to a string resource.
                            activity.showErrorDialog(app.getString(R.string.Result), app.getString(ETicketMessages.errorStringRes(result)));
                        }
                    }

                    @Override
                    public void onError(int pReason) {
                        // Only the progress dialog is closed; no message is shown, and the driver
                        // can press add again.
                        activity.dismissProgress(1);
                    }
                });
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = (DriverApp)getActivity().getApplicationContext();
        activity = (CashierPaymentActivity)getActivity();
        View view = inflater.inflate(R.layout.fragment_payment_cashier_add_eticket, container, false);
        codeInput = view.findViewById(R.id.fragment_payment_cashier_add_eticket_edit_text_eticket_code);
        backButton = view.findViewById(R.id.fragment_payment_cashier_add_eticket_button_back);
        addButton = view.findViewById(R.id.fragment_payment_cashier_add_eticket_button_add_eticket);

        jobId = getArguments().getLong(ARG_JOB_ID, 0);
        clientId = getArguments().getLong(ARG_CLIENT_ID, 0);

        // Resolved once per view with the same lookup the add-payment screen uses, and the add
        // handler appends to this object.
        paymentSource = app.getPaymentManager().getState(jobId).getClientStatus(clientId);

        bindListeners();
        afterInit();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityHelper.hideKeyboard(getActivity());
    }
}
