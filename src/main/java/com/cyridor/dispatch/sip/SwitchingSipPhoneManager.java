/*
 * Fronts whichever SipAccount the chosen SipBackend supplies, forwarding each call operation to
 * the current manager and fanning its registration events out to a list of SipEventHandlers. It
 * starts with a NoOpSipService placeholder. A real manager is built by onPasswordStored once SIP
 * is active, or by setBackend when switching away from a real manager. The new manager is then
 * configured from the session's stored account settings and the password kept in shared
 * preferences.
 */
package com.cyridor.dispatch.sip;

import android.content.Context;
import android.net.sip.SipManager;
import android.preference.PreferenceManager;

import com.cyridor.dispatch.R;
import com.cyridor.driver.sip.SipAccountSettings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.jobs.SessionManager;

import app.sip.SipAccount;
import app.sip.SipBackend;
import app.sip.SipSessionCallback;
import app.sip3.SipCallListener;
import app.sip3.SipEventHandler;
import app.sip3.SipRegistrationListener2;
import app.sip4.NoOpSipService;

public class SwitchingSipPhoneManager  implements SipSessionCallback {
    final Context context;
    final SessionManager settingsStore;

    SipAccount manager;
    SipBackend backend;
    /**
     * CopyOnWriteArrayList lets the forwarding loop run while handlers are added or removed.
     */
    List<SipEventHandler> registrationListeners = new CopyOnWriteArrayList<>();
    /**
     * Passed to every manager this class creates, so status events survive a backend switch
     * without handlers having to re-register.
     */
    SipEventHandler forwardingListener = new SipEventHandler() {
        @Override
        public void onSipEvent(SipPhoneManager.RegistrationStatus registrationStatus) {
            for (SipEventHandler sipRegistrationListener : registrationListeners) {
                sipRegistrationListener.onSipEvent(registrationStatus);
            }
        }
    };

    public SwitchingSipPhoneManager(Context context, SessionManager settingsStore) {
        this.context = context;
        this.settingsStore = settingsStore;
        this.manager = new NoOpSipService();

        // The Android backend is chosen only when the platform SIP API is supported and the PJSIP
        // preference is off; otherwise PJSIP is used. While the placeholder is installed,
        // setBackend only records this choice.
        this.setBackend(
                SipManager.isApiSupported(context)
                        && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getResources().getString(R.string.pref_main_key_sip_pjsip), false)
                        ? SipBackend.ANDROID 
                : SipBackend.PJSIP
        );
    }

    /**
     * New managers start unconfigured and are enabled before being installed.
     */
    private void createManager() {
        var manager = backend.createBackend(context, forwardingListener);
        manager.setConfigured(false);
        manager.enable();
        setManager(manager);
    }

    private String getPassword() {
        String settingKeyPassword = context.getResources().getString(R.string.pref_main_key_sip_password);
        return PreferenceManager.getDefaultSharedPreferences(context).getString(settingKeyPassword, "");
    }

    /**
     * A missing preference reads as the empty default, so an absent password and an empty one both
     * count as no password.
     */
    private boolean hasPassword() {
        return !(getPassword()).equals("");
    }

    @Override
    public void onCallStarted(SipEventHandler listener) {
        registrationListeners.remove(listener);
    }

    @Override
    public void initiateCall(String phoneNumber, String displayName, SipRegistrationListener2 listener) {
        currentManager().initiateCall(phoneNumber, displayName, listener);
    }

    @Override
    public int addCallListener(SipCallListener listener) {
        return currentManager().addCallListener(listener);
    }

    @Override
    public boolean isAvailable() {
        return currentManager().isAvailable();
    }

    @Override
    public void unregister() {
        currentManager().unregister();
    }

    @Override
    public void removeCallListener(SipCallListener listener) {
        currentManager().removeCallListener(listener);
    }

    /**
     * Removing first keeps each handler in the list at most once and moves a re-added one to the
     * end.
     */
    @Override
    public void onCallEnded(SipEventHandler listener) {
        registrationListeners.remove(listener);
        registrationListeners.add(listener);
    }

    @Override
    public void hangUpAll() {
        currentManager().hangUpAll();
    }

    @Override
    public void setBackend(SipBackend backend) {
        this.backend = backend;
        var cm = currentManager();
        // Returns early while the placeholder is installed, or when the current manager is already
        // an enabled instance of the backend's class. An enabled manager of another class is shut
        // down with connect() before a new one is created and configured.
        if (manager instanceof NoOpSipService
                || cm != null && backend.getImplClass().isAssignableFrom(cm.getClass()) && cm.isEnabled()) {
            return;
        } else if (cm != null && cm.isEnabled()) {
            cm.connect();
        }
        createManager();
        onPasswordStored();
    }

    @Override
    public SipPhoneManager.RegistrationStatus getRegistrationStatus() {
        return currentManager().getRegistrationStatus();
    }

    @Override
    public List<PhoneCall> getCalls() {
        return currentManager().getCalls();
    }

    @Override
    public void onPasswordStored() {
        // Does nothing unless SIP is active. The placeholder is replaced even when no password is
        // stored, but configure runs only with a non-empty password.
        if (settingsStore.isSipActive()) {
            if (manager instanceof NoOpSipService) {
                createManager();
            }
            if (!hasPassword()) return;
            String password = getPassword();

            // Get settings from store
            SipAccountSettings settings = settingsStore.sipAccount;
            // Writes the password into the store's settings object itself, since the local
            // variable refers to that same object.
            settings.password = password;

            // Parse settings into correct types
            int port = 5060;
            // Null or unparsable values keep the defaults: a port of "5070" gives 5070, while
            // "abc" keeps 5060; expirations fall back to 300 in the same way.
            try {
                port = Integer.parseInt(settings.port);
            } catch (Exception ignored) {}

            int expirations = 300;
            try {
                expirations = Integer.parseInt(settings.register_expires);
            } catch (Exception ignored) {}

            // Send configure command to the current manager
            SipAccount man = currentManager();
            man.configure(
                    settings.user,
                    settings.auth_username,
                    settings.domain,
                    port,
                    settings.password,
                    settings.proxy,
                    expirations,
                    settings.display_caller_id
            );
        }
    }

    SipAccount currentManager() {
        return this.manager;
    }
    void setManager(AbstractSipPhoneManager manager) {
        this.manager = manager;
    }
}
