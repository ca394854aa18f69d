/*
 * Shows why a card payment failed and offers the driver ways out: retry the card payment, ask for
 * another payment type, record no payment or cash, or cancel. It reads the job id, client id and
 * amount from the host activity's intent extras, shows the amount with the client fare's currency,
 * and maps the CardPayManager status to a reason text. Payment events for this job refresh that
 * text. Each exit button sets the activity result and finishes the activity.
 */
package com.cyridor.driver.cardpay.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.cardpay.CardPayManager;

import app.money.MoneyFormat;

import com.cyridor.common.cardpay.CardPayState;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import payment.ClientPayment;

public class CardPayFailedFragment extends Fragment implements CardPayManager.Listener {

    CardPayManager paymentManager;

    private long jobId;
    private long clientId;
    private long amount;

    /**
     * When true, the other-options layout is expanded and the other button is marked selected;
     * updateFailReason brings both in line with this flag.
     */
    private boolean otherExpanded=false;



    private Button otherButton;
    private LinearLayout otherLayout;
    private Button noPaymentButton;
    private Button cashButton;

    private TextView failReasonView;

    public void updateFailReason(){

        // Visibility only changes when it differs from the wanted state, and the button's selected
        // state is set in the same branch.
        if(otherExpanded){
            otherButton.setSelected(true);
            if(otherLayout.getVisibility() == View.GONE){
                otherLayout.setVisibility(View.VISIBLE);
            }
        }
        else{
            if(otherLayout.getVisibility() == View.VISIBLE){
                otherButton.setSelected(false);

                otherLayout.setVisibility(View.GONE);
            }
        }


        // A null state leaves the reason text unchanged.
        CardPayState cps=paymentManager.getState(jobId);

        if(cps != null){
            // Known statuses get a specific reason. Any other status shows the internal-error text
            // with the raw status appended; for example, status 7 ends in " (7)".
            switch(cps.status){
                case 21:
                    failReasonView.setText(getResources().getString(R.string.payment_failed_reason)+ " " + getResources().getString(R.string.payment_failed_client_cancel) );
                    break;

                case 103:
                    failReasonView.setText(getResources().getString(R.string.payment_failed_reason)+ " " + getResources().getString(R.string.payment_failed_no_valid_card) );
                    break;

                case 104:
                    failReasonView.setText(getResources().getString(R.string.payment_failed_reason)+ " " + getResources().getString(R.string.payment_failed_timeout) );
                    break;

                case 102:
                    failReasonView.setText(getResources().getString(R.string.payment_failed_reason)+ " " + getResources().getString(R.string.payment_failed_internal_error) );
                    break;

                case 22:
                    failReasonView.setText(getResources().getString(R.string.payment_failed_reason)+ " " + getResources().getString(R.string.payment_failed_driver_cancel) );
                    break;

                default:
                    failReasonView.setText(getResources().getString(R.string.payment_failed_reason)+ " " + getResources().getString(R.string.payment_failed_internal_error) + " (" + cps.status + ")" );
                    break;
            }
        }
    }

    @Override
    public void onPaymentEvent(int i, long id, Object o) {
        // Only events for this fragment's job are handled, and events 2 and 102 both refresh the
        // views.
        if(id == jobId) {
            switch(i){
                case 2:
                    updateFailReason();
                    break;

                case 102:
                    updateFailReason();
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        DriverApp driverApp=(DriverApp) getActivity().getApplicationContext();

        paymentManager=driverApp.getCardPayManager();


        // Uses the same extras keys that CardPayRequestActivity.createIntent writes.
        Bundle extras = getActivity().getIntent().getExtras();

        jobId=extras.getLong("job_id");
        clientId=extras.getLong("client_id");
        amount=extras.getLong("amount");

        ((TextView)getView().findViewById(R.id.cpay_failed_base_amount)).setText(MoneyFormat.formatTwo(amount));

        otherButton=(Button) getView().findViewById(R.id.cpay_failed_other);

        otherLayout=(LinearLayout) getView().findViewById(R.id.cpay_failed_other_linear_layout);

        noPaymentButton=(Button) getView().findViewById(R.id.cpay_failed_other_no_payment);
        cashButton=(Button)getView().findViewById(R.id.cpay_failed_other_cash);

        failReasonView=(TextView) getView().findViewById(R.id.cpay_failed_fail_reason);

        // The client's payment record for this job supplies the currency and is also flagged by
        // the other button.
        ClientPayment clientPayment=driverApp.getPaymentManager().getState(jobId).getClientStatus(clientId);

        ((TextView)getView().findViewById(R.id.cpay_failed_currency)).setText(clientPayment.getFare().currency);

        getView().findViewById(R.id.cpay_failed_again).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Retry starts a new payment for the same job and amount; state changes then come
                // back as payment events.
                paymentManager.beginPayment(jobId,amount);
            }
        });


        otherButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Records on the client payment that another payment type was requested, then
                // finishes with RESULT_CANCELED like the cancel button.
                clientPayment.setFailedRequestedPaymentType(true);

                Intent resultIntent=new Intent();
                getActivity().setResult(Activity.RESULT_CANCELED,resultIntent);
                getActivity().finish();
            }
        });

        // No-payment and cash both finish with RESULT_OK and an empty intent, so the caller gets
        // the same result for either.
        noPaymentButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                Intent resultIntent=new Intent();
                getActivity().setResult(Activity.RESULT_OK,resultIntent);
                getActivity().finish();
            }
        });

        cashButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent resultIntent=new Intent();
                getActivity().setResult(Activity.RESULT_OK,resultIntent);
                getActivity().finish();
            }
        });

        getView().findViewById(R.id.cpay_failed_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent resultIntent=new Intent();
                getActivity().setResult(Activity.RESULT_CANCELED,resultIntent);
                getActivity().finish();
            }
        });

        // Runs once after the views and click handlers are set, so a reason is shown before any
        // event arrives.
        updateFailReason();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_pay_failed,container,false);
    }

    @Override
    public void onDetach() {
        paymentManager.removeListener(this);
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Registered on each resume; removal happens in onDetach rather than onPause, so events keep
     * arriving while paused.
     */
    @Override
    public void onResume() {
        paymentManager.addListener(this);
        super.onResume();
    }
}
