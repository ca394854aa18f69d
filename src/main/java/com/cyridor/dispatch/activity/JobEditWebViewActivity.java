/*
 * Hosts a web-based job editor for the job id passed in the intent, showing a cancel button and
 * spinner until the editor reports that the order has loaded. A saved or cancelled order closes
 * the activity.
 */
package com.cyridor.dispatch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import app.dispatch.ui.JobEditorWebView;

import dispatch.UserApi;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

public class JobEditWebViewActivity extends DriverAppActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstState) {
        super.onCreate(savedInstState);
        setContentView(R.layout.activity_job_edit_web_view);

        DriverApp driverApp = (DriverApp) getApplicationContext();
        new UserApi(driverApp.getErrorToaster());

        // Visible while the editor loads; it is hidden together with the cancel button.
        final View spinner = findViewById(R.id.act_job_edit_spinner);



        // Lets the user leave before the editor has loaded. It is hidden once ORDER_LOADED
        // arrives.
        final View cancelButton = findViewById(R.id.act_job_edit_cancel_btn);
        WebView wv = (WebView) findViewById(R.id.act_job_edit_web_view);

        //
        // arguments
        //
        long jobId = getIntent().getLongExtra("job_id", 0);

        //
        // listeners
        //
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JobEditWebViewActivity.this.finish();
            }
        });
        // Refers to the activity from inside the nested listener and Runnable.
        final JobEditWebViewActivity m = this;

        final JobEditorWebView webJobEditor = new JobEditorWebView( this, wv, new JobEditorWebView.Listener() {
            @Override
            public void onEvent(JobEditorWebView.Event2 e) {
                // Any other event value is ignored.
                switch( e ) {
                    case ORDER_LOADED:
                        // Applies the view changes on the UI thread, whichever thread delivers the
                        // event.
                        m.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cancelButton.setVisibility(View.GONE);
                                spinner.setVisibility(View.GONE);
                            }
                        });
                        break;
                    case ORDER_SAVED:
                        // continue on to finish activity
                    case CANCEL:
                        m.finish();
                        break;
                }
            }
        });

        // A missing job_id extra gives 0, which loads /order/job_0/edit; an id of 42 gives
        // /order/job_42/edit.
        webJobEditor.loadJobEditor( String.format("/order/job_%s/edit",jobId) );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
