/*
 * Lets the driver enter an account identifier and link it to the job. Submitting trims the input,
 * disables the submit button and hands the text to AccountLinker with an AccountLinkCallback,
 * which later calls back into showError, setSubmitEnabled and the handler. An error turns the
 * input red and shows a message, and any edit restores the colour and hides the message. Views and
 * the service are set up in onCreateView, so the listeners and callbacks depend on it having run.
 */
package app.payment.cashier;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import accounts.AccountLinker;
import app.serialize.ActivityHelper;

public class AddAccountFragment extends Fragment {

    private final static String ARG_JOB_ID = "ARG_JOB_ID";
    private final static String ARG_CLIENT_ID = "ARG_CLIENT_ID";

    private long jobId;
    private long clientId;
    private DriverApp app;
    private EditText accountInput;
    private TextView errorView;
    private Button backButton;
    private Button submitButton;
    private AccountLinker service;
    private int defaultTextColor;
    /**
     * Created with the fragment, so it posts to the looper of the constructing thread; showError,
     * setSubmitEnabled and AccountLinkCallback use it to reach the views from the link callback.
     */
    Handler handler = new Handler();

    public static AddAccountFragment newInstance(long jobId, long clientId) {
        Bundle args = new Bundle();
        args.putLong(ARG_JOB_ID, jobId);
        args.putLong(ARG_CLIENT_ID, clientId);
        AddAccountFragment fragment = new AddAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Skips the update once the fragment is detached, since getActivity then returns null.
     */
    final void showError(String error) {
        handler.post(() -> {
            if (getActivity() == null) {
                return;
            }
            accountInput.setTextColor(Color.RED);
            errorView.setText(error);
            errorView.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Posted rather than applied directly so it can be called from the link callback's thread.
     */
    final void setSubmitEnabled(boolean isEnabled) {
        handler.post(() -> submitButton.setEnabled(isEnabled));
    }

    private void bindListeners() {
        accountInput.requestFocus();
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the error state set by showError, restoring the colour captured
                // in onCreateView.
                accountInput.setTextColor(defaultTextColor);
                errorView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        backButton.setOnClickListener(view -> getFragmentManager().popBackStack());
        submitButton.setOnClickListener(view -> submit());
    }

    private void submit() {
        String accountText = accountInput.getText().toString().trim();
        // Blank or whitespace-only input does nothing, and the submit button stays enabled.
        if (accountText.isEmpty()) {
            return;
        }
        // Stays disabled until AccountLinkCallback reports an error, so a second request cannot be
        // sent while one is pending; on success the screen is popped instead.
        setSubmitEnabled(false);
        service.linkAccount(accountText, jobId, new AccountLinkCallback(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = (DriverApp)getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_payment_cashier_add_account, container, false);
        accountInput = view.findViewById(R.id.fragment_payment_cashier_add_account_edit_text);
        errorView = view.findViewById(R.id.fragment_payment_cashier_add_account_error);
        backButton = view.findViewById(R.id.fragment_payment_cashier_add_account_button_back);
        submitButton = view.findViewById(R.id.fragment_payment_cashier_add_account_button_submit);
        jobId = getArguments().getLong(ARG_JOB_ID, 0);
        clientId = getArguments().getLong(ARG_CLIENT_ID, 0);
        service = new AccountLinker(app);
        // Captured before any error recolours the input, so onTextChanged can restore it.
        defaultTextColor = accountInput.getCurrentTextColor();
        bindListeners();
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityHelper.hideKeyboard(getActivity());
    }
}
