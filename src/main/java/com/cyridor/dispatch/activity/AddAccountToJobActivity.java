/*
 * Lets the user enter an account for a job id taken from the launching intent and submits it
 * through AccountLinker. Submitting disables the OK button and hides the error. AddAccountCallback
 * later either shows the error message, which re-enables OK, or finishes the activity. UI updates
 * from the callback go through the shared handler, so they run on the thread that created the
 * activity.
 */
package com.cyridor.dispatch.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import accounts.AccountLinker;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

public class AddAccountToJobActivity extends DriverAppActivity {
    private DriverApp app;
    private long jobId;
    private EditText accountInput;
    private TextView errorText;
    private Button okButton;
    private AccountLinker accountService;
    Handler handler = new Handler();
    /**
     * Posted rather than applied directly, so it can be called from whatever thread the link
     * result arrives on.
     */
    final void showError(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                errorText.setText(message);
                errorText.setVisibility(View.VISIBLE);
                okButton.setEnabled(true);
            }
        });
    }
    private void submitAccount() {
        String account = accountInput.getText().toString().trim();
        // Blank or whitespace-only input is ignored without feedback.
        if (account.isEmpty()) return;

        okButton.setEnabled(false);
        errorText.setVisibility(View.GONE);

        accountService.linkAccount(account, jobId, new AddAccountCallback(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (DriverApp) getApplicationContext();
        // Defaults to 0 when the intent has no job_id extra.
        jobId = getIntent().getLongExtra("job_id", 0L);
        setContentView(R.layout.activity_add_account_to_job);
        accountInput = (EditText)findViewById(R.id.add_account_input);
        errorText = (TextView)findViewById(R.id.add_account_error);
        okButton = (Button)findViewById(R.id.add_account_ok);
        accountService = new AccountLinker(app);
        final AddAccountToJobActivity self = this;
        findViewById(R.id.add_account_cancel).setOnClickListener((view) -> {
           self.finish();
        });
        okButton.setOnClickListener((view) -> {
            submitAccount();
        });
    }
}
