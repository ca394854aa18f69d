/*
 * Builds the settings screen and keeps it in step with stored preferences and live app state.
 * onCreate inflates the XML preferences and registers for shared-preference changes and
 * ride-controller connection state, then runs setupPreferences, which fills summaries, filters
 * entries and wires the click and change handlers. Any stored change runs setupPreferences again,
 * except a language change, which recreates the activity. updateQuanetroPreferences rebuilds the
 * meter entries: it removes the device list, the in-app mode entry and the Bluetooth status
 * footer, then re-adds only those that match the stored meter type. Connection-state callbacks
 * write their status text into that footer view, held in btStatusView. Login-state observation and
 * the job listener are attached in onStart and detached in onStop.
 */
package com.cyridor.dispatch.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.sip.SipManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.Observer;

import bluetooth.ConnectionState;

import com.cyridor.common.data.quanetro.QuanetroConfiguration;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.taximeterconnection.generic.ExternalDevice;

import app.cardreader.ui.AppLinkFragment;
import me.QuanetroController;
import app.rentenex.InAppQuanetro;
import app.jobs.JobController;
import app.sip.SipBackend;
import analytics.TorlatroAuth2;
import auth2.LoginState;
import printer.Printer;
import dongle.scan.DongleScanDialog;
import ui.ActivityConfigurator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Settings screen inflated from R.xml.preferences. It listens to shared-preference changes and to
 * ride-controller connection state so that summaries, the dynamic quanetro entries and the
 * Bluetooth status footer stay in step with stored values.
 */
public class MainPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, ExternalDevice.StateListener {
    private DriverApp app;
    /**
     * Footer inflated under the preference list while a Bluetooth meter device entry exists. It
     * stays null until addQuanetroDevicePreference runs, and onStateChanged writes nothing while
     * it is null.
     */
    private View btStatusView;
    SharedPreferences sharedPreferences;
    /**
     * Maps a stored printer-type value to its display label. setupPreferences reads it to build
     * the printer list, so the keys here must match the entry values set there.
     */
    HashMap<String, String> printerTypes = new HashMap<>();

    /**
     * Created when the activity is constructed, so posted work runs on the thread that built the
     * activity.
     */
    Handler handler = new Handler();

    /**
     * Job-state callbacks may arrive off the UI thread, so the reset-button update is posted
     * through handler rather than run in place.
     */
    JobController.StateListener refreshListener = new JobController.StateListener() {
        @Override
        public void onStateChanged(final int reason, Object object) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        updateResetButtonVisibility();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Keeps the sign-in summary current while the activity is started. It is added with
     * observeForever in onStart and must be removed in onStop, because observeForever is not tied
     * to any lifecycle.
     */
    Observer<LoginState> torlatroStateObserver = new Observer<LoginState>() {
        @Override
        public void onChanged(LoginState loginState) {
            findPreference(getString(R.string.pref_main_key_torlatro)).setSummary(describeTorlatroState(loginState));
        }
    };

    private String getTorlatroSummary() {
        LoginState loginState = app.getAuthState();
        return describeTorlatroState(loginState);
    }

    /**
     * Signed out is the fallback for every other state. For example, a LoggedIn state whose public
     * name is "Ana" gives the signedin_withname text formatted with "Ana", while a null name gives
     * the plain signedin text.
     */
    private String describeTorlatroState(LoginState loginState) {
        String summary = getString(R.string.torlatro_signedout);
        if (loginState instanceof LoginState.LoggedIn) {
            String accountName = ((LoginState.LoggedIn) loginState).getInfo().getPublicName();
            summary = getString(R.string.torlatro_signedin);
            if (accountName != null) {
                summary = String.format(Locale.ROOT, getString(R.string.torlatro_signedin_withname), accountName);
            }
        } else if (loginState instanceof LoginState.Failed) {
            summary = getString(R.string.torlatro_authenticating);
        }
        return summary;
    }

    public MainPreferenceActivity() {
        // "NONE" is the stored value for having no printer, next to the two PrinterType names.
        printerTypes.put("NONE", "None");
        printerTypes.put(Printer.PrinterType.STAR.toString(), "Star");
        printerTypes.put(Printer.PrinterType.ESC.toString(), "Generic");
    }

    /**
     * SIP counts as enabled only when the session has SIP active and the SIP client also reports
     * itself available. If either is false, setupPreferences removes the whole SIP category.
     */
    private boolean isSipEnabled() {
        if (app.getSessionManager().isSipActive()){
            return app.getSipClient().isAvailable();
        }
        return false;
    }

    private void recreateActivity() {
        recreate();
    }

    @SuppressWarnings("deprecation")
    private void addQuanetroDevicePreference(String preferred_quanetro) {
        PreferenceCategory category = (PreferenceCategory)this.findPreference(this.getString(R.string.pref_main_quanetro_category));

        ListPreference preference = new ListPreference(this);
        preference.setKey(this.getString(R.string.pref_main_key_quanetro_device_address));
        // A ListPreference summary of "%s" is shown with the currently selected entry substituted,
        // so the summary shows the chosen device name.
        preference.setSummary("%s");

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter, neither the device list nor the status footer is added.
        // onStateChanged then has no footer to write into.
        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            ArrayList<String> list_names = new ArrayList<>();
            ArrayList<String> list_addresses = new ArrayList<>();
            if ((pairedDevices != null) && (pairedDevices.size() > 0)) {
                // Names and addresses are added in the same loop, so index i of the entries
                // (names) lines up with index i of the values (addresses). The stored value is
                // therefore the device address.
                for (BluetoothDevice d : pairedDevices) {
                    list_names.add(d.getName());
                    list_addresses.add(d.getAddress());
                }
                preference.setEntries(list_names.toArray(new CharSequence[0]));
                preference.setEntryValues(list_addresses.toArray(new CharSequence[0]));
            } else {
                preference.setEntries(new CharSequence[0]);
                preference.setEntryValues(new CharSequence[0]);
            }

            // A known meter name gets the external-quanetro title; anything else is labelled as
            // an OBD device.
            if (QuanetroController.isKnownMeterName(preferred_quanetro)) {
                preference.setTitle(R.string.quanetro_external_quanetro_device_preference);
                preference.setDialogTitle(R.string.quanetro_external_quanetro_device_preference);
            } else {
                preference.setTitle(this.getString(R.string.quanetro_obd_device_preference));
                preference.setDialogTitle(R.string.quanetro_obd_device_preference);
            }

            category.addPreference(preference);

            // Any earlier footer is removed before a new one is inflated, so repeated rebuilds
            // never stack two status footers.
            if (btStatusView != null) {
                this.getListView().removeFooterView(btStatusView);
            }
            btStatusView = this.getLayoutInflater().inflate(R.layout.pref_bt_device_status, null);
            this.getListView().addFooterView(btStatusView);
        }
    }

    @SuppressWarnings("deprecation")
    private void addInAppModePreference() {
        PreferenceCategory category = (PreferenceCategory)this.findPreference(this.getString(R.string.pref_main_quanetro_category));

        // The entry is removed and re-created on each call, so there is at most one "inapp_mode"
        // entry in the category.
        Preference modePreference = category.findPreference("inapp_mode");
        if (modePreference != null)
            category.removePreference(modePreference);

        modePreference = new Preference(this);
        modePreference.setKey("inapp_mode");
        modePreference.setTitle(this.getString(R.string.quanetro_inapp_mode));
        modePreference.setSummary("GPS");
        category.addPreference(modePreference);
    }

    private void filterNavigationEntries() {
    	ListPreference navListPref = (ListPreference)this.findPreference(this.getResources().getString(R.string.pref_main_key_navigation));
    	if (navListPref != null) {
    		List<CharSequence> valid_entries = new ArrayList<>();
    		List<CharSequence> valid_entry_values = new ArrayList<>();
    		
    		CharSequence entries[] =  navListPref.getEntries();
    		CharSequence entryValues[] =  navListPref.getEntryValues();
    		if ((entries != null) && (entryValues != null)) {
        		for (int i = 0; i < entries.length; i++) {
        			// An entry is kept when its value names an installed package or equals the
        			// OS-default navigation value. For example, values [os default, A, B] with
        			// only A installed leave [os default, A].
        			if (app.isPackageInstalled(entryValues[i].toString()) || entryValues[i].equals(getString(R.string.os_default_nav))) {
        				valid_entries.add(entries[i]);
        				valid_entry_values.add(entryValues[i]);
        			}
        		}
        		
        		// With two or more entries left, the filtered list replaces the original. The
        		// summary then comes from getEntry, which is null when the stored value was
        		// filtered out.
        		if (valid_entries.size() > 1) { // more than just the OS default navigation
        			CharSequence sentries[] = new CharSequence[valid_entries.size()];
        			CharSequence sentryValues[] = new CharSequence[valid_entry_values.size()];
        			sentries = valid_entries.toArray(sentries);
        			sentryValues = valid_entry_values.toArray(sentryValues);
        			
        			navListPref.setEntries(sentries);
        			navListPref.setEntryValues(sentryValues);
        			navListPref.setSummary(navListPref.getEntry());
        		} else {
        			// Only the OS default (or nothing) is left, so the list is removed. A later
        			// setupPreferences call then gets null from findPreference and skips the
        			// filtering.
        			PreferenceCategory category = (PreferenceCategory)this.findPreference("pref_main_category");
        			category.removePreference(navListPref);
        		}
    		}
    	}
    }

    /**
     * An unset quanetro preference is treated as "in_app_gps". The device entry is always removed
     * first so switching meter type leaves no stale entry, and then only the entry matching the
     * current type is re-added.
     */
    private void updateQuanetroPreferences() {
        String preferred_quanetro = sharedPreferences.getString(getString(R.string.pref_main_key_quanetro), "in_app_gps");

        boolean is_inapp = "in_app_gps".equals(preferred_quanetro);
        boolean is_integrated = QuanetroController.isIntegrated(preferred_quanetro);

        removeQuanetroDevicePreference();

        if (is_inapp)
            addInAppModePreference();

        if (is_integrated)
            addQuanetroDevicePreference(preferred_quanetro);

        // A newly inflated footer starts with no status text, so the current meter state is pushed
        // into it straight away.
        if (app.getRideController().getMeter() != null) {
            onStateChanged(app.getRideController().getMeter().getState());
        }
    }
    @SuppressWarnings("deprecation")
    private void removeQuanetroDevicePreference() {
        // Removes both dynamic entries and the footer, whichever are present. btStatusView keeps
        // its reference, so later state updates write into the detached view.
        PreferenceCategory category = (PreferenceCategory)this.findPreference(this.getString(R.string.pref_main_quanetro_category));

        ListPreference preference = (ListPreference)this.findPreference(this.getString(R.string.pref_main_key_quanetro_device_address));

        if (preference != null) {
            category.removePreference(preference);
        }

        Preference modePreference = category.findPreference("inapp_mode");
        if (modePreference != null) {
            category.removePreference(modePreference);
        }

        if (btStatusView != null) {
            this.getListView().removeFooterView(btStatusView);
        }
    }
    @Override
    public void onStateChanged(ConnectionState connectionState) {
        if (btStatusView != null) {
            String statusText;
            // INITIATING and CONNECTING both show the "Connecting" text. Any state not listed
            // clears the text.
            switch (connectionState) {
                case STATE_NONE:
                    statusText = this.getString(R.string.Not_connected);
                    break;
                case STATE_INITIATING:
                    statusText = this.getString(R.string.Connecting);
                    break;
                case STATE_CONNECTING:
                    statusText = this.getString(R.string.Connecting);
                    break;
                case STATE_CONNECTED:
                    statusText = this.getString(R.string.Connected);
                    break;
                default:
                    statusText = "";
                    break;
            }
            TextView statusTextView = (TextView) btStatusView.findViewById(R.id.bt_device_connection_status);
            if (statusTextView != null) {
                statusTextView.setText(statusText);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public void setupPreferences() {
        ListPreference listPreference;

        // These list summaries show the display entry for the stored value, not the raw value.
        listPreference = (ListPreference)this.findPreference(this.getResources().getString(R.string.pref_main_key_units));
        listPreference.setSummary(listPreference.getEntry());

        listPreference = (ListPreference)this.findPreference(this.getResources().getString(R.string.pref_main_key_language));
        listPreference.setSummary(listPreference.getEntry());

        updateQuanetroStartEvent();

        filterNavigationEntries();

        Preference bluetoothKeysPreference = (Preference)this.findPreference(this.getResources().getString(R.string.pref_main_key_bluetooth_keys));
        bluetoothKeysPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent keysIntent = new Intent(MainPreferenceActivity.this, BluetoothKeysActivity.class);
                MainPreferenceActivity.this.startActivity(keysIntent);
                return true;
            }
        });

        if (!isSipEnabled()) {
            PreferenceScreen screen = this.getPreferenceScreen();
            PreferenceCategory sip = (PreferenceCategory)this.findPreference(this.getResources().getString(R.string.pref_main_key_category_sip));
            if ((sip != null) && (screen != null)) {
                screen.removePreference(sip);
            }
        } else {
            final MainPreferenceActivity activity = this;
            SwitchPreference sipPref = (SwitchPreference)this.findPreference(this.getResources().getString(R.string.pref_main_key_sip_pjsip));
            // PJSIP is chosen when the Android SIP API is unsupported or the switch is turned on.
            // ANDROID is chosen only when the API is supported and the switch is turned off.
            // Returning true lets the new value be stored.
            sipPref.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean androidSupported = SipManager.isApiSupported((Context)app);
                if (!androidSupported) {
                    Toast.makeText(preference.getContext(), activity.getString(R.string.android_sip_unsupported), Toast.LENGTH_SHORT).show();
                }
                SipBackend backend = SipBackend.ANDROID;
                if (!androidSupported || (boolean)newValue) {
                    backend = SipBackend.PJSIP;
                }
                app.getSipClient().setBackend(backend);
                return true;
            });
        }

        updateQuanetroPreferences();

        // The reset button comes from the activity layout rather than the preference XML, so it is
        // wired only when the view exists.
        final Button resetButton = (AppCompatButton) findViewById(R.id.resetButton);
        if (resetButton != null) {
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetQuanetro();
                }
            });
            updateResetButtonVisibility();
        }

        ListPreference printerType = (ListPreference) this.findPreference("pref_main_printer_type");
        // The order of entries and values matches here: index 0 is NONE, 1 is STAR and 2 is ESC,
        // each shown with its label from printerTypes.
        printerType.setEntries(new CharSequence[]{printerTypes.get("NONE"), printerTypes.get(Printer.PrinterType.STAR.toString()), printerTypes.get(Printer.PrinterType.ESC.toString())});
        printerType.setEntryValues(new CharSequence[]{"NONE", Printer.PrinterType.STAR.toString(), Printer.PrinterType.ESC.toString()});
        printerType.setSummary(printerType.getEntry());

        final Preference dongle = findPreference(getResources().getString(R.string.pref_main_key_dongle));

        final String dongleNamePreviouslySet = sharedPreferences.getString("dongle_name", null);
        final String dongleAddrPreviouslySet = sharedPreferences.getString("dongle_addr", null);

        // The summary depends on what is stored. With no address it shows "None". With an address
        // but no name it shows "[BLE] addr". With both it shows "name (addr)".
        if (dongleAddrPreviouslySet == null) {
            dongle.setSummary("None");
        }
        else {
            dongle.setSummary(dongleNamePreviouslySet == null ? String.format(Locale.ROOT,"[BLE] %s", dongleAddrPreviouslySet) : String.format(Locale.ROOT,"%s (%s)", dongleNamePreviouslySet, dongleAddrPreviouslySet));
        }

        dongle.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final DongleScanDialog dialog = new DongleScanDialog(MainPreferenceActivity.this);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dlg) {
                        final DongleScanDialog.ScanResult2 res = dialog.getResult();
                        // The dialog reports a cancel as a result whose name and address are both
                        // null. Nothing is stored in that case.
                        if (res.getName() == null && res.getAddress() == null) {
                            // canceled
                            return;
                        }

                        // Each changed key triggers onSharedPreferenceChanged, which runs
                        // setupPreferences again and rewrites the summary in the formatted form
                        // set above.
                        sharedPreferences.edit().putString("dongle_addr", res.getAddress())
                                .putString("dongle_name", res.getName())
                                .putBoolean("dongle_type", res.isBle())
                                .apply();
                        dongle.setSummary(res.getName() == null ? res.getAddress() : res.getName());
                        final Intent intent = new Intent("com.cyridor.driver.evact.DongleExecutor#change");
                        // setPackage limits the broadcast to receivers inside this app's own
                        // package.
                        intent.setPackage(app.getPackageName());
                        app.sendBroadcast(intent);
                    }
                });
                dialog.show();
                return true;
            }
        });

        findPreference(getString(R.string.pref_main_key_torlatro)).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                    // Sign-out updates the summary at once. Sign-in only starts the flow, and
                    // torlatroStateObserver updates the summary later.
                    if (app.isLoggedIn()) {
                        TorlatroAuth2.holder.getManager().signOut(null);
                        preference.setSummary(getString(R.string.torlatro_signedout));
                    } else {
                        TorlatroAuth2.holder.getManager().signIn(MainPreferenceActivity.this, Color.BLACK);
                    }
                    return true;
                }
            }
        );

        findPreference(getString(R.string.pref_main_key_torlatro_settings)).setOnPreferenceClickListener(
            new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent settingsIntent = AppLinkFragment.getSettingsIntent(MainPreferenceActivity.this);
                    startActivity(settingsIntent);
                    return true;
                }
            }
        );

        final SwitchPreference fareAnnouncer = (SwitchPreference) findPreference(getString(R.string.pref_main_key_fare_announcer));

        // The listener runs before the new value is stored, which lets setFareAnnouncerEnabled
        // compare the new value with the switch's previous checked state.
        fareAnnouncer.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                setFareAnnouncerEnabled(fareAnnouncer, (Boolean) newValue);
                return true;
            }
        });
        // Runs on every setup pass so the summary matches the stored switch value, without
        // changing the meter.
        refreshFareAnnouncer(fareAnnouncer);
    }

    void resetQuanetro() {
        // After the meter is refreshed, the footer shows "Not connected" at once instead of
        // waiting for a state callback.
        app.getRideController().refreshMeter();
        onStateChanged(ConnectionState.STATE_NONE);
    }

    void refreshFareAnnouncer(SwitchPreference fareAnnouncer) {
        setFareAnnouncerEnabled(fareAnnouncer, fareAnnouncer.isChecked());
    }

    /**
     * The summary always follows the requested value. The meter is touched only when the current
     * meter is an active InAppQuanetro and the requested value differs from the switch's checked
     * state. A change listener runs before the new value is stored, so a real toggle passes this
     * check. refreshFareAnnouncer passes isChecked itself, so it only updates the summary.
     */
    void setFareAnnouncerEnabled(SwitchPreference fareAnnouncer, boolean enabled) {
        fareAnnouncer.setSummary(getString(enabled ? R.string.Enabled : R.string.Disabled));
        app.rentenex.QuanetroController<?> tc = app.getDriverStateHub().getActiveController();
        InAppQuanetro inAppQuanetro = tc instanceof InAppQuanetro ? (InAppQuanetro) tc : null;
        if (inAppQuanetro == null || !inAppQuanetro.isActive()) {
            return;
        }

        if (enabled == fareAnnouncer.isChecked()) {
            return;
        }

        if (enabled) {
            inAppQuanetro.enableFareAnnouncer();
        } else {
            inAppQuanetro.disableFareAnnouncer();
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActivityConfigurator.apply(this);
		
		// The XML must be inflated before setupPreferences, because every findPreference lookup
		// depends on it.
		this.addPreferencesFromResource(R.xml.preferences);
		app = (DriverApp)this.getApplication();
		
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        app.getRideController().addListener(this);
        // btStatusView is still null at this point, so this call changes nothing. The footer gets
        // its status from updateQuanetroPreferences and onPostCreate.
        if (app.getRideController().getMeter()!=null) {
            onStateChanged(app.getRideController().getMeter().getState());
        }

        setupPreferences();
	}
	
	@Override
	protected void onDestroy() {
        // Removes the two registrations made in onCreate, so this activity stops receiving
        // preference and connection callbacks once it is destroyed.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);

        app.getRideController().removeListener(this);
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);		
		// Pushes the meter state once more after creation has finished, when the footer built
		// during setupPreferences exists.
		if (app.getRideController().getMeter() != null) {
            onStateChanged(app.getRideController().getMeter().getState());
		}
	}
	
	@Override
	public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
		return super.onPreferenceStartFragment(caller, pref);
	}

    @SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A language change rebuilds the whole activity. Every other key refreshes the screen in
        // place through setupPreferences.
        if (key.equals(this.getResources().getString(R.string.pref_main_key_language))) {
            recreateActivity();
        } else {
            setupPreferences();
        }

        // This is checked separately from the branch above, so storing the SIP password both
        // refreshes the screen and tells the SIP client the password is stored.
        if (key.equals(this.getResources().getString(R.string.pref_main_key_sip_password))) {
            app.getSipClient().onPasswordStored();
            Toast.makeText(this, R.string.SIP_Phone_password_has_been_set, Toast.LENGTH_SHORT).show();
        }
	}

    @SuppressWarnings("deprecation")
    @Override
    protected void onStart() {
        super.onStart();
        TorlatroAuth2.holder.getManager().getAuthState().observeForever(torlatroStateObserver);
        // The summary is set from the app's current auth state right away, not left until the
        // observer next fires.
        findPreference(getString(R.string.pref_main_key_torlatro)).setSummary(getTorlatroSummary());
        app.getJobController().addListener(refreshListener);
    }

    @Override
    protected void onStop() {
        // Detaches the listener added in onStart, so reset-button updates are posted only while
        // the activity is started.
        app.getJobController().removeListener(refreshListener);
        super.onStop();
        TorlatroAuth2.holder.getManager().getAuthState().removeObserver(torlatroStateObserver);
    }

    /**
     * The start-event list can be changed only when the quanetro configuration allows a user
     * choice (USER_OPTION). A missing configuration or missing options keep it disabled.
     */
    @SuppressWarnings("deprecation")
    void updateQuanetroStartEvent() {
        ListPreference startEventPreference = (ListPreference)this.findPreference(this.getResources().getString(R.string.pref_main_key_quanetro_start_event));
        // The summary is refreshed even when the list stays disabled.
        startEventPreference.setSummary(startEventPreference.getEntry());

        boolean enabled = false;
        QuanetroConfiguration configuration = app.getJobController().getQuanetroConfiguration();
        if (configuration != null && configuration.options != null && configuration.options.external_meter_start == QuanetroConfiguration.QuanetroStartAction.USER_OPTION) {
            enabled = true;
        }
        startEventPreference.setEnabled(enabled);
    }

    void updateResetButtonVisibility() {
        // Called from setupPreferences and from refreshListener. A missing button view is skipped.
        Button resetButton = (AppCompatButton) findViewById(R.id.resetButton);

        int state = app.getJobController().getJobState();
        // the reset button is hidden while the job state is 2
        boolean resetHidden = state == 2;
        if (resetButton != null) {
            resetButton.setVisibility(resetHidden ? View.GONE : View.VISIBLE);
        }
    }
}
