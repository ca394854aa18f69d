/*
 * Shows the receipt of a successful card payment. On confirmation it records the receipt as a
 * payment entry on the client's payment and finishes the activity with RESULT_OK. The receipt is
 * read from CardPayManager on resume and again whenever event 3 arrives for this job. Job and
 * client ids come from the host activity's intent extras.
 */
package com.cyridor.driver.cardpay.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.cardpay.CardPayManager;

import app.money.MoneyFormat;

import com.cyridor.common.cardpay.CardPayReceipt;
import com.cyridor.common.data.payment.PaymentEntry;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.PaymentTypeResolver;

import payment.ClientPayment;

public class CardPayResultFragment extends Fragment implements CardPayManager.Listener{

    CardPayManager paymentManager;

    long jobId;
    long clientId;

    TextView currencyView;
    TextView baseAmountCurrencyView;
    TextView baseAmountView;
    TextView extraAmountCurrencyView;
    TextView extraAmountView;
    TextView totalAmountView;
    TextView tokenView;

    @Override
    public void onPaymentEvent(int event, long id, Object data) {

        switch(event){
            case 3:

                // Event 3 for other jobs is ignored.
                if(jobId == id) {
                    showReceipt();
                }

                break;

            default:
                break;
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final DriverApp driverApp=(DriverApp) getActivity().getApplicationContext();

        paymentManager=driverApp.getCardPayManager();

        currencyView=(TextView)getView().findViewById(R.id.cpay_currency);

        baseAmountCurrencyView=(TextView)getView().findViewById(R.id.cpay_base_amount_currency);
        baseAmountView=(TextView)getView().findViewById(R.id.cpay_base_amount);
        extraAmountCurrencyView=(TextView)getView().findViewById(R.id.cpay_extra_amount_currency);
        extraAmountView=(TextView)getView().findViewById(R.id.cpay_extra_amount);
        totalAmountView=(TextView)getView().findViewById(R.id.cpay_total_amount);

        tokenView=(TextView)getView().findViewById(R.id.cpay_token);

        Bundle extras = getActivity().getIntent().getExtras();

        jobId=extras.getLong("job_id");
        clientId=extras.getLong("client_id");

        final ClientPayment clientPayment=driverApp.getPaymentManager().getState(jobId).getClientStatus(clientId);

        // The click does nothing while no receipt exists, so the screen stays open until one has
        // arrived.
        getView().findViewById(R.id.cpay_success_ok).setOnClickListener((v)-> {

                CardPayReceipt receipt=paymentManager.getReceipt(jobId);

                if(receipt != null){
                    PaymentEntry paymentEntry=new PaymentEntry();

                    // The entry amount is the receipt's total rather than its base amount, so any
                    // extra amount is included.
                    paymentEntry.amount=receipt.charge_details.total_amount;
                    // Type 20 is also the key passed to PaymentTypeResolver for the title, so the
                    // two values have to stay equal.
                    paymentEntry.type= 20;
                    paymentEntry.desc.title= PaymentTypeResolver.getTypeLabel(driverApp,20);
                    // The masked card from the receipt becomes the entry's subtitle.
                    paymentEntry.desc.sub_title=receipt.charge_details.masked_card;

                    clientPayment.addPaymentEntry(paymentEntry);

                    Intent resultIntent=new Intent();
                    getActivity().setResult(Activity.RESULT_OK,resultIntent);
                    getActivity().finish();
                }
            }
        );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_pay_result,container,false);
    }

    @Override
    public void onPause() {
        paymentManager.removeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paymentManager.addListener(this);

        // The listener is added first and the current receipt is then shown, so a receipt that
        // arrived while paused still appears.
        showReceipt();
    }

    public void showReceipt(){
        CardPayReceipt receipt=paymentManager.getReceipt(jobId);

        // Without a receipt the views keep whatever they showed before.
        if(receipt != null){
            currencyView.setText(receipt.charge_details.currency);

            baseAmountCurrencyView.setText(receipt.charge_details.currency);
            baseAmountView.setText(MoneyFormat.formatTwo(receipt.charge_details.base_amount));

            extraAmountCurrencyView.setText(receipt.charge_details.currency);
            extraAmountView.setText(MoneyFormat.formatTwo(receipt.charge_details.extra_amount));

            totalAmountView.setText(MoneyFormat.formatTwo(receipt.charge_details.total_amount));

            tokenView.setText(receipt.token);
        }
    }
}
