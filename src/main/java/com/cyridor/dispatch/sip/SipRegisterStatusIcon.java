/*
 * Shows SIP registration state as text whose content and colour come from a table built once per
 * view in the constructor; setStatus looks the status up and applies its style.
 */
package com.cyridor.dispatch.sip;

import android.content.Context;
import android.util.AttributeSet;

import com.cyridor.dispatch.R;
import com.cyridor.txconnect.connect.ui.fontmaterial.TextMaterial;

import java.util.HashMap;
import java.util.Map;

public class SipRegisterStatusIcon extends TextMaterial {
    /**
     * ARGB colours with full alpha. Five states share notRegisteredColor, while REGISTERING and
     * REGISTRATION_DONE each have their own.
     */
    private static int notRegisteredColor = 0xffa85454;
    private static int registeringColor = 0xffa88754;
    private static int registeredColor = 0xff78a854;
    private static class StatusStyle{
        StatusStyle(int color, String text){
            this.color = color;
            this.text = text;
        }
        int color;
        String text;
    }
    /**
     * Remembers the last status passed to setStatus; it starts as NOT_REGISTERED, but no style is
     * applied until setStatus runs.
     */
    SipPhoneManager.RegistrationStatus status = SipPhoneManager.RegistrationStatus.NOT_REGISTERED;
    Map<SipPhoneManager.RegistrationStatus, StatusStyle> statusStyles = new HashMap<>();
    public SipRegisterStatusIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStatusStyles(context);
    }

    /**
     * Every RegistrationStatus value gets an entry, all with the same text, so the states differ
     * only by colour.
     */
    private void initStatusStyles(Context context) {
        statusStyles.put(SipPhoneManager.RegistrationStatus.API_UNAVAILABLE, new StatusStyle(notRegisteredColor, context.getString(R.string.phone)));
        statusStyles.put(SipPhoneManager.RegistrationStatus.CONNECTION_ERROR, new StatusStyle(notRegisteredColor, context.getString(R.string.phone)));
        statusStyles.put(SipPhoneManager.RegistrationStatus.INVALID_CONNECTION_SETTINGS, new StatusStyle(notRegisteredColor, context.getString(R.string.phone)));
        statusStyles.put(SipPhoneManager.RegistrationStatus.NOT_REGISTERED, new StatusStyle(notRegisteredColor, context.getString(R.string.phone)));
        statusStyles.put(SipPhoneManager.RegistrationStatus.REGISTRATION_FAILED, new StatusStyle(notRegisteredColor, context.getString(R.string.phone)));
        statusStyles.put(SipPhoneManager.RegistrationStatus.REGISTERING, new StatusStyle(registeringColor, context.getString(R.string.phone)));
        statusStyles.put(SipPhoneManager.RegistrationStatus.REGISTRATION_DONE, new StatusStyle(registeredColor, context.getString(R.string.phone)));
    }

    /**
     * status must not be null: the lookup then finds no entry, and reading its text throws
     * NullPointerException.
     */
    public void setStatus(SipPhoneManager.RegistrationStatus status) {
        this.status = status;
        StatusStyle statusStyle = statusStyles.get(status);
        setText(statusStyle.text);
        setTextColor(statusStyle.color);
    }
}
