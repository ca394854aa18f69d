/*
 * Hosts the card payment flow for one job using four tagged fragments (request, progress, result,
 * failed) kept in a map, showing one at a time based on the payment state held by the shared
 * CardPayManager. Callers build the launch intent with createIntent, and the fragments read its
 * extras back themselves. While resumed, the activity listens for payment events and switches
 * fragments on state changes. On failure or invalid-amount events it finishes with RESULT_CANCELED
 * and shows a toast.
 */
package com.cyridor.driver.cardpay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cardpay.CardPayManager;

import com.cyridor.common.cardpay.CardPayState;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

import java.util.HashMap;

public class CardPayRequestActivity extends DriverAppActivity implements CardPayManager.Listener{

    /**
     * The extras keys job_id, client_id and amount must match the keys read back in onCreate and
     * by the card payment fragments.
     */
    public static Intent createIntent(Context context,long job_id, long client_id,long amount){

        Intent i=new Intent(context, CardPayRequestActivity.class);

        i.putExtra("job_id",job_id);
        i.putExtra("client_id",client_id);
        i.putExtra("amount",amount);

        return i;
    }

    HashMap<String,Fragment> fragments=new HashMap<String,Fragment>();
    CardPayManager paymentManager;

    /**
     * Commits one transaction per fragment: the one whose key equals name is shown and every other
     * is hidden, so an unknown name hides them all.
     */
    private void showFragment(String name){
        FragmentManager fm = getSupportFragmentManager();

        for(String key : fragments.keySet()){
            Fragment f = fragments.get(key);

            FragmentTransaction ft=fm.beginTransaction();

            if(key.equals(name)){

                ft.show(f);

            }
            else{
                ft.hide(f);
            }

            ft.commit();
        }

    }

    /**
     * Statuses 0, 1, 2, 5, 6 and 8 map to a named fragment; any other status keeps the initial
     * "failed". For example, status 101, set for the no-valid-card event, shows the failed
     * fragment.
     */
    public void showStateFragment(CardPayState state){
        String name="failed";

        switch(state.status){

            case 0:
                name="request";
                break;
            case 1:
            case 2:
            case 5:
            case 6:
                name="progress";
                break;
            case 8:
                name="result";
                break;

            default:
                break;
        }

        showFragment(name);
    }

    long jobId=0;
    long clientId=0;

    @Override
    public void onPaymentEvent(int event, long id, Object data) {

        Intent resultIntent=new Intent();

        switch (event){
            case 2:{
                // The id that comes with the event selects which payment state is read.
                showStateFragment(paymentManager.getState(id));
            }break;

            case 101:{

                // The result is set before finish so the caller receives RESULT_CANCELED; the
                // toast uses the application context because this activity is finishing.
                setResult(RESULT_CANCELED,resultIntent);
                finish();

                StringBuilder b=new StringBuilder();

                b.append(getString(R.string._payment_failed));

                try{
                    // The id is printed as eight zero-padded uppercase hex digits, for example 255
                    // becomes 000000FF; if formatting throws, the toast still shows the base
                    // message.
                    b.append("\n"+getString(R.string.payment_failed_reason) + " " + String.format("%08X",id));
                }
                catch(Exception e){
                    e.printStackTrace();
                }

                Toast.makeText(getApplicationContext(),b.toString() ,Toast.LENGTH_LONG).show();

            }
            break;

            case 1011:{
                setResult(RESULT_CANCELED,resultIntent);
                finish();

                Toast.makeText(getApplicationContext(),R.string.payment_invalid_amount ,Toast.LENGTH_LONG).show();
            }
            break;

            case 1012:
            {
                // no valid card: mark the state so the failed view is shown
                paymentManager.getState(id).status=101;
                showStateFragment(paymentManager.getState(id));

                Toast.makeText(getApplicationContext(),R.string.payment_no_valid_card ,Toast.LENGTH_LONG).show();

            }
            break;

            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_pay_request);

        DriverApp driverApp=(DriverApp) getApplicationContext();

        paymentManager=driverApp.getCardPayManager();

        paymentManager.refreshIfStale(jobId,0);

        FragmentManager fm = getSupportFragmentManager();



        // Fragments are looked up by tag after setContentView, so the layout has to supply
        // fragments tagged failed, request, progress and result.
        fragments.put("failed",fm.findFragmentByTag("failed"));
        fragments.put("request",fm.findFragmentByTag("request"));
        fragments.put("progress",fm.findFragmentByTag("progress"));
        fragments.put("result",fm.findFragmentByTag("result"));

        // Request stays visible until onResume finds a state to display.
        showFragment("request");

        Bundle extras=getIntent().getExtras();

        jobId=extras.getLong("job_id");
        clientId=extras.getLong("client_id");

    }

    @Override
    public void onPause() {
        paymentManager.removeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener lives only between onResume and onPause, so the current state is read and
        // applied again here to cover events that came in while paused.
        paymentManager.addListener(this);

        paymentManager.refreshIfStale(jobId,0);

        CardPayState cps=paymentManager.getState(jobId);

        // With no state yet, whichever fragment is already shown stays.
        if(cps != null) {
            showStateFragment(cps);
        }
    }
}
