/*
 * Decides whether the active SIP account lacks a password and, if so, prompts for one with
 * SipPasswordDialog. The callback is told once the password has been saved. With autoRegister the
 * constructor subscribes to session events, and each event with code 1 triggers the check. stop
 * unsubscribes.
 */
package app.sip;

import android.content.Context;
import android.widget.Toast;

import com.cyridor.dispatch.R;
import com.cyridor.driver.sip.SipAccountSettings;

import app.jobs.SessionManager;

public class SipPasswordChecker implements SessionManager.SessionListener {
    private boolean autoRegister;
    private SessionManager connection;
    private final Context context;
    private final SipSessionCallback callback;

    public SipPasswordChecker(Context context, SessionManager connection, SipSessionCallback callback) {
        this(context, connection, callback, false);
    }

    public SipPasswordChecker(Context context, SessionManager connection, SipSessionCallback callback, boolean autoRegister) {
        this.context = context;
        this.connection = connection;
        this.callback = callback;
        this.autoRegister = autoRegister;
        if (autoRegister) {
            connection.addListener(this);
        }
    }

    /**
     * Removes the listener even when the constructor never added it, that is, when autoRegister
     * was false.
     */
    public void stop() {
        connection.removeListener(this);
    }

    public boolean needsPassword() {
        if (connection.isSipActive() && callback.isAvailable()) {
            SipAccountSettings settings = connection.sipAccount;
            // True only when SIP is active, the callback is available, account settings exist and
            // the password is empty. For example, settings with password "" give true, and a null
            // sipAccount gives false.
            return settings != null && settings.password.isEmpty();
        }
        return false;
    }

    public void showPasswordDialog() {
        final SipPasswordDialog dialog = new SipPasswordDialog(context);
        dialog.setListener(new SipPasswordDialog.SipPasswordListener() {
            @Override
            public void onPasswordStored() {
                Toast.makeText(context, R.string._sip_password_stored, Toast.LENGTH_LONG).show();
                callback.onPasswordStored();
            }
        });
        dialog.show();
    }

    @Override
    public void onEvent(int eventCode, Object data) {
        // Every other event code is ignored, and the dialog appears only while a password is still
        // needed.
        if (eventCode == 1 &&
                needsPassword()) {
            showPasswordDialog();
        }
    }
}
