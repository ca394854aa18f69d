package com.fenvevo.merchant;

import android.content.SharedPreferences;

import com.fenvevo.readerlib.model.ReaderType;

/**
 * What the SDK remembers for the merchant on this device: the sign-in the web dashboard handed over
 * (user name and password), and the Bluetooth name of the reader paired for each kind of reader.
 */
public class UserPreferences {
    private static final String KEY_BT_DEVICE_NAME = "pinplus_bt_device_name_";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_PASSWORD = "password";

    private final SharedPreferences mPreferences;

    UserPreferences(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public String getUserName() {
        return mPreferences.getString(KEY_USER_NAME, null);
    }

    public void setUserName(String userName) {
        mPreferences.edit().putString(KEY_USER_NAME, userName).apply();
    }

    public void setPassword(String password) {
        mPreferences.edit().putString(KEY_PASSWORD, password).apply();
    }

    /** The Bluetooth name of the reader of that kind paired last, or null when none was. */
    public String getPinPlusBluetoothDeviceName(ReaderType type) {
        return mPreferences.getString(KEY_BT_DEVICE_NAME + type.name(), null);
    }

    public void setPinPlusBluetoothDeviceName(ReaderType type, String name) {
        mPreferences.edit().putString(KEY_BT_DEVICE_NAME + type.name(), name).apply();
    }
}
