/*
 * Lets the cashier type a promo code and turn it into a payment entry for one client of one job.
 * The add button shows a progress dialog and asks the e-ticket client to verify the code for the
 * client id. Only a verification result of 0 goes on to consume the voucher against the job and
 * the client's fare. Every error or nonzero result dismisses the progress and shows an error
 * dialog whose text is looked up from the code. A successful consume adds an entry to the shared
 * ClientPayment state and clears the whole back stack.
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
import androidx.fragment.app.FragmentManager;

import com.cyridor.common.data.job.fare.Fare;
import com.cyridor.common.data.payment.PaymentEntry;
import com.cyridor.common.data.payment.voucher.Voucher;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.CashierPaymentActivity;
import com.cyridor.driver.payment.PaymentTypeResolver;

import app.serialize.ActivityHelper;
import app.serialize.ETicketMessages;
import dispatch.PaymentApi;
import payment.ClientPayment;

public class CashierAddVoucherFragment extends Fragment {
    private static final String ARG_JOB_ID = "ARG_JOB_ID";
    private static final String ARG_CLIENT_ID = "ARG_CLIENT_ID";

    private ClientPayment payments;
    private Handler handler = new Handler();

    private long jobId;
    private long clientId;

    private EditText promoCodeField;
    private Button backButton;
    private Button addVoucherButton;

    private DriverApp app;
    private CashierPaymentActivity activity;

    /**
     * The ids travel in the arguments bundle so they survive fragment recreation; onCreateView
     * reads them back with a default of 0.
     */
    public static CashierAddVoucherFragment newInstance(long jobId, long clientId) {

        Bundle args = new Bundle();
        args.putLong(ARG_JOB_ID, jobId);
        args.putLong(ARG_CLIENT_ID, clientId);
        CashierAddVoucherFragment fragment = new CashierAddVoucherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setupListeners() {
        // The AllCaps filter upper-cases inserted text, so the code later read from the field is
        // already upper case.
        promoCodeField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pop the current fragment off the back stack
                getFragmentManager().popBackStack();
            }
        });

        addVoucherButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Progress id 0 is shown here and dismissed with the same id on every outcome
                // below, so any new branch must also call dismissProgress(0).
                activity.showProgress(0, app.getString(R.string._alert_progress_promo_code_title),
                        app.getString(R.string._alert_progress_promo_code_message));
                // The code is read from the field at click time, and verification is scoped to
                // this fragment's clientId.
                app.getPaymentManager().getETicketClient().verifyVoucherByCode(promoCodeField.getText().toString(), clientId, new PaymentApi.VoucherVerifyListener() {
                    @Override
                    public void onError(int id) {
                        activity.dismissProgress(0);
                        activity.showErrorDialog(app.getString(R.string.Error) + " " + id, app.getString(ETicketMessages.promoStringRes(id)));
                    }

                    @Override
                    public void onVerified(final Voucher voucher, int result) {
                        // Only result 0 counts as verified; any other value is shown as an error
                        // with a message looked up from that result.
                        if (result == 0) {
                            // The fare is read when verification succeeds, not when the button was
                            // pressed, so it reflects the state at that moment.
                            Fare fare = payments.getFare();
                            app.getPaymentManager().getETicketClient().consumeVoucher(voucher, jobId, 0, fare, new PaymentApi.VoucherConsumeListener() {
                                // Captures the id of the verified voucher rather than the
                                // voucher_id passed to onConsumed; it becomes the new entry's
                                // reference id.
                                private long voucherId = voucher.id;
                                @Override
                                public void onError(int id) {
                                    activity.dismissProgress(0);
                                    activity.showErrorDialog( app.getString(R.string.Error) +  " " + id, app.getString(ETicketMessages.promoStringRes(id)));
                                }

                                @Override
                                public void onConsumed(long voucher_id, String currency, long amount, String description, int result) {
                                    activity.dismissProgress(0);
                                    if (result == 0) {
                                        // The entry carries the consumed amount and is labelled
                                        // with the promo-code text followed by the voucher's code.
                                        PaymentEntry entry = PaymentTypeResolver.createPaymentEntry(app, 30, amount, app.getString(R.string.Promo_code) + " " + voucher.code);
                                        entry.ref.id = Long.toString(voucherId);
                                        payments.addPaymentEntry(entry);
                                        // Popping with a null name and POP_BACK_STACK_INCLUSIVE
                                        // removes every back stack entry, not only this fragment.
                                        getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    } else {
                                        activity.showErrorDialog(app.getString(R.string.Result) + " " + result, app.getString(ETicketMessages.promoStringRes(result)));
                                    }
                                }
                            });
                        } else {
                            activity.dismissProgress(0);
                            activity.showErrorDialog( app.getString(R.string.Result) + " " + result, app.getString(ETicketMessages.promoStringRes(result)));
                        }
                    }
                });
            }
        });
    }

    public void setupData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The casts require the host to be a CashierPaymentActivity in a DriverApp; any other host
        // throws ClassCastException here.
        this.app = (DriverApp) getActivity().getApplicationContext();
        this.activity = (CashierPaymentActivity) getActivity();
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_payment_cashier_add_voucher, container, false);
        this.promoCodeField = (EditText) v.findViewById(R.id.fragment_payment_cashier_add_voucher_edit_text_promo_code);
        this.backButton = (Button) v.findViewById(R.id.fragment_payment_cashier_add_voucher_button_back);
        this.addVoucherButton = (Button) v.findViewById(R.id.fragment_payment_cashier_add_voucher_button_add_voucher);
        this.jobId = getArguments().getLong(ARG_JOB_ID, 0);
        this.clientId = getArguments().getLong(ARG_CLIENT_ID, 0);
        // Entries added by the click handlers go into this shared per-client state, so other
        // screens reading the same state see them.
        payments = app.getPaymentManager().getState(jobId).getClientStatus(clientId);
        setupListeners();
        setupData();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard when the fragment is destroyed so it does not stay up after the
        // promo code field is gone.
        ActivityHelper.hideKeyboard(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
