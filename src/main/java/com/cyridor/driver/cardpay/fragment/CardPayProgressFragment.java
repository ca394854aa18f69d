/*
 * Shows the in-progress status of a card payment, with its token, for the job named in the host
 * activity's intent extras. On resume and on payment events 2, 101 and 1012 it reads the state
 * from CardPayManager again. The status text and the cancel button's visibility both follow from
 * the status number.
 */
package com.cyridor.driver.cardpay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.cardpay.CardPayManager;

import com.cyridor.common.cardpay.CardPayState;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

public class CardPayProgressFragment extends Fragment implements CardPayManager.Listener{

    CardPayManager paymentManager;

    TextView statusView;
    TextView tokenView;
    View cancelButton;

    long jobId;

    private void refreshState(){
        CardPayState cps=paymentManager.getState(jobId);

        if(cps != null) {
            showStatus(cps.status);
        }
        else{
            // With no stored state the view shows status 1, so the text reads initial and the
            // cancel button is visible.
            showStatus(1);
        }

        tokenView.setText(paymentManager.getToken(jobId));
    }

    public void showStatus(int status){

        // Statuses other than 1, 2, 5 and 6 keep this default text.
        String statusString="uknown";

        switch(status){
            case 1:
                statusString="initial";
                break;

            case 2:
                statusString="requested";
                break;

            case 5:
                statusString="client approved";
                break;

            case 6:
                statusString="processing transaction";
                break;

        }

        statusView.setText(statusString);

        // Cancel is offered only below status 5: for example, 1 and 2 show it, while 5 and 6 hide
        // it.
        cancelButton.setVisibility( status < 5 ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onPaymentEvent(int event, long id, Object data) {

        // Events are not filtered by job id; each of these codes re-reads this fragment's own job
        // state.
        switch(event){
            case 2:
            case 101:
            case 1012:
                refreshState();
                break;

            default:
                break;
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DriverApp driverApp=(DriverApp) getActivity().getApplicationContext();

        paymentManager=driverApp.getCardPayManager();

        Bundle extras=getActivity().getIntent().getExtras();

        jobId=extras.getLong("job_id");

        statusView=(TextView) getView().findViewById(R.id.cpay_view_status);
        tokenView=(TextView) getView().findViewById(R.id.cardpay_token);

        cancelButton=(View) getView().findViewById(R.id.cpay_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The cancel button calls refresh for this job instead of finishing the activity.
                paymentManager.refresh(jobId);

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_pay_progress,container,false);
    }

    @Override
    public void onPause() {
        paymentManager.removeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is held only while resumed, so refreshState here catches up on changes made
        // while paused.
        paymentManager.addListener(this);

        refreshState();
    }
}
