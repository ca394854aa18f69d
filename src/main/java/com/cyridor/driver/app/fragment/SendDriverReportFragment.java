/*
 * Requests the driver's report e-mail through UserApi and shows the outcome under the button.
 * sendReport disables the button, shows the progress bar and clears the old result. Both callback
 * paths pass a message id to showResult. showResult moves to the UI thread and, if the fragment is
 * still added, hides the progress bar, re-enables the button and shows the text.
 */
package com.cyridor.driver.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cyridor.common.data.report.ReportApi;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import app.callback.ResultCallback;

import dispatch.UserApi;

import json.JsonObject2;

/**
 * Asks the server to e-mail the driver's report. The button stays disabled while the request
 * runs; the result is shown below it.
 */
public class SendDriverReportFragment extends Fragment {

    private DriverApp driverApp;
    private Button sendButton;
    private ProgressBar progressBar;
    private TextView resultText;

    public static SendDriverReportFragment newInstance() {
        return new SendDriverReportFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be a DriverApp, which supplies the error
        // toaster handed to UserApi.
        driverApp = (DriverApp) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_send_driver_report, container, false);

        Toolbar toolbar = v.findViewById(R.id.cyridor_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.Send_report);

        sendButton = v.findViewById(R.id.fragment_send_driver_report_button_send);
        progressBar = v.findViewById(R.id.fragment_send_driver_report_progress_bar);
        resultText = v.findViewById(R.id.fragment_send_driver_report_text_view_result);
        // The progress bar stays hidden until a request starts.
        progressBar.setVisibility(View.GONE);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendReport();
            }
        });
        return v;
    }

    void sendReport() {
        // The button is disabled first so that a second tap cannot send a second request while
        // this one runs.
        sendButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        resultText.setText("");
        // The request is a newly built UserReportEmailRequest with its default field values.
        new UserApi(driverApp.getErrorToaster()).sendReportEmail(new ReportApi.UserReportEmailRequest(), new ResultCallback() {
            @Override
            public void onSuccess(String method, Object argument, JsonObject2 data) {
                showResult(R.string.Report_sent);
            }

            @Override
            public int mapError(String method, Object argument, int errorCode) {
                // Every error code shows the same failure text.
                showResult(R.string.Report_failed);
                return 0;
            }
        }, null);
    }

    private void showResult(final int messageId) {
        // The callback can arrive after the fragment has left its activity, and then there is
        // nowhere to post the result.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The views from onCreateView are touched only while the fragment is still added.
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                sendButton.setEnabled(true);
                resultText.setText(messageId);
            }
        });
    }
}
