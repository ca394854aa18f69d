/*
 * Lets the driver edit a working copy of the server settings: whether to use an auth server and
 * which of three auth domains, or otherwise a service server typed as address and port. The copy
 * is taken from the app in onShown. The checkbox, radio group and text field write into it and
 * call refreshView to keep the controls consistent. Confirm flags the copy as debug, then saves it
 * or clears the store depending on the retain checkbox. Reset reloads from the cleared store.
 * Cancel, dismiss and both buttons end in applySettings, which hands the copy to the app.
 */
package com.cyridor.driver.app.alert;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.ServerSettingsStore;
import com.cyridor.driver.app.context.DriverAppActivity;
import com.cyridor.driver.settings.ServerSettings;

import java.io.IOException;
import java.util.regex.Pattern;

import app.dialog.LayoutDialog;

public class DebugAlertDialog extends LayoutDialog {

    /**
     * Assigned only in onShown, so every handler below relies on the dialog having been shown
     * first.
     */
    private DriverApp app;
    /**
     * Edits stay in this copy until applySettings passes it to the app.
     */
    private ServerSettings settings;
    private View.OnClickListener listener;

    @BindView(R.id.serverTestRadioButton)
    RadioButton serverTestRadioButton;
    @BindView(R.id.serverProductionRadioButton)
    RadioButton serverProductionRadioButton;
    @BindView(R.id.serverReleaseCandidateRadioButton)
    RadioButton serverReleaseCandidateRadioButton;
    @BindView(R.id.serviceServerAddressEditText)
    EditText serviceServerAddressEditText;
    @BindView(R.id.serviceServer)
    View serviceServer;
    @BindView(R.id.serverRadioGroup)
    RadioGroup serverRadioGroup;
    @BindView(R.id.confirmButton)
    Button confirmButton;
    @BindView(R.id.resetButton)
    Button resetButton;
    @BindView(R.id.useAuthServerCheckBox)
    CheckBox useAuthServerCheckbox;
    @BindView(R.id.retainSettingsCheckBox)
    CheckBox retainSettingsCheckBox;

    public DebugAlertDialog(Activity activity, View.OnClickListener clickListener) {
        super(activity, R.layout.alert_dialog_debug);
        this.listener = clickListener;
    }

    @Override
    protected void onViewInflated(View dialogView) {
        ButterKnife.bind(this, dialogView);

        this.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings read back right after the clear become the new working copy, which
                // is then applied.
                ServerSettingsStore.clearSettings(app);
                settings = ServerSettingsStore.getSettings(app);

                listener.onClick(v);
                applySettings();
            }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every confirmed configuration is flagged debug with cache lookup off, whether or
                // not it is retained.
                settings.debug = true;
                settings.use_cache_lookup = false;

                // With retain unchecked, the edits still take effect through applySettings but the
                // store is wiped. A failed save is only shown in a toast, and the settings are
                // applied anyway.
                if (retainSettingsCheckBox.isChecked()) {
                    try {
                        ServerSettingsStore.saveSettings(app, settings);
                    } catch (IOException e) {
                        Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ServerSettingsStore.clearSettings(app);
                }
                applySettings();
            }
        });

        this.useAuthServerCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settings.auth_server.use_auth_server = isChecked;
                refreshView();
            }
        });

        this.serverRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // An unlisted ID leaves the domain unchanged but still refreshes the view.
                switch (i) {
                    case R.id.serverTestRadioButton:
                        settings.auth_server.domain = "admin-t1.dispatch.example";
                        break;
                    case R.id.serverProductionRadioButton:
                        settings.auth_server.domain = "admin.dispatch.example";
                        break;
                    case R.id.serverReleaseCandidateRadioButton:
                        settings.auth_server.domain = "admin-rc.dispatch.example";
                        break;
                }
                refreshView();
            }
        });

        this.serviceServerAddressEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Do nothing.
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Parses on every keystroke, so partial input such as 'host' or 'host:' marks the
                // field with an error until a port is typed.
                parseServiceAddress(serviceServerAddressEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Do nothing.
            }
        });
    }

    @Override
    protected void onCancelled() {
        applySettings();
    }

    @Override
    protected void onDismissed() {
        applySettings();
    }

    private void applySettings() {
        app.applyServerSettings(this.settings);
        dismiss();
    }

    @Override
    protected void onShown() {
        // Throws ClassCastException if the host activity is not a DriverAppActivity.
        app = DriverApp.fromActivity(DriverAppActivity.fromActivity(getActivity()));
        this.settings = app.getServerSettings().copy();

        // An empty domain leaves the field blank instead of showing a bare colon and port.
        if (this.settings.service_server.domain.length() > 0) {
            this.serviceServerAddressEditText.setText(settings.service_server.domain + ":" + settings.service_server.port);
        }
        refreshView();
    }

    private void refreshView() {
        Log.d("TEST", "refresh");
        useAuthServerCheckbox.setChecked(settings.auth_server.use_auth_server);
        // The checkbox state picks exactly one of the two panels: the auth radio group or the
        // service server field.
        serverRadioGroup.setVisibility(settings.auth_server.use_auth_server ? View.VISIBLE : View.GONE);
        serviceServer.setVisibility(settings.auth_server.use_auth_server ? View.GONE : View.VISIBLE);

        // The radio choice is inferred from the domain prefix, and any domain not starting with
        // admin-t1 or admin-rc selects production.
        if (settings.auth_server.domain.startsWith("admin-t1")) {
            serverTestRadioButton.setChecked(true);
        } else if (settings.auth_server.domain.startsWith("admin-rc")) {
            serverReleaseCandidateRadioButton.setChecked(true);
        } else {
            serverProductionRadioButton.setChecked(true);
        }
    }

    // Expects "<address>:<port>"
    private void parseServiceAddress(String address) {
        // Example: 'host:8080' sets domain 'host' and port 8080. 'host' has no second element and
        // 'host:x' fails parseInt, so both land in the catch with settings untouched. 'a:1:2'
        // takes port 1 and ignores the rest.
        try {
            String[] split = address.split(Pattern.quote(":"));
            int port = Integer.parseInt(split[1]);
            this.settings.service_server.domain = split[0];
            this.settings.service_server.port = port;
            refreshView();
        } catch (Exception e) {
            serviceServerAddressEditText.setError("Invalid server. Please specify like '<address>:<port>'.");
        }
    }
}
