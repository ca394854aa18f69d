/*
 * First card payment screen. It shows the amount from the intent extras with the client fare's
 * currency, starts the card payment for the job when send is pressed, and finishes the activity
 * with RESULT_CANCELED on cancel. It registers no payment listener, so state changes are handled
 * by other CardPayManager listeners.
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

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import payment.ClientPayment;

public class CardPayRequestFragment extends Fragment {

    CardPayManager paymentManager;

    private long jobId;
    private long clientId;
    private long amount;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DriverApp driverApp=(DriverApp) getActivity().getApplicationContext();

        paymentManager=driverApp.getCardPayManager();

        Bundle extras = getActivity().getIntent().getExtras();

        jobId=extras.getLong("job_id");
        clientId=extras.getLong("client_id");
        amount=extras.getLong("amount");

        ((TextView)getView().findViewById(R.id.cpay_base_amount)).setText(MoneyFormat.formatTwo(amount));

        // The client payment is found by job id and then by client id; only its fare currency is
        // used here.
        ClientPayment clientPayment=driverApp.getPaymentManager().getState(jobId).getClientStatus(clientId);

        ((TextView)getView().findViewById(R.id.cpay_currency)).setText(clientPayment.getFare().currency);


        getView().findViewById(R.id.cpay_view_req_send).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The amount sent is the raw long from the extras, the same value formatted above.
                paymentManager.beginPayment(jobId,amount);
            }
        });

        getView().findViewById(R.id.cpay_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty intent; only the RESULT_CANCELED code is passed back.
                Intent resultIntent=new Intent();
                getActivity().setResult(Activity.RESULT_CANCELED,resultIntent);
                getActivity().finish();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_pay_request,container,false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
