package com.fenvevo.merchant;

import android.content.SharedPreferences;

import com.fenvevo.readerlib.model.ReaderType;

/**
 * What the SDK remembers for the merchant on this device: the Bluetooth name of the reader paired
 * for each kind of reader.
 */
public class UserPreferences {
    private static final String KEY_BT_DEVICE_NAME = "pinplus_bt_device_name_";

    private final SharedPreferences mPreferences;

    UserPreferences(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /** The Bluetooth name of the reader of that kind paired last, or null when none was. */
    public String getPinPlusBluetoothDeviceName(ReaderType type) {
        return mPreferences.getString(KEY_BT_DEVICE_NAME + type.name(), null);
    }

    public void setPinPlusBluetoothDeviceName(ReaderType type, String name) {
        mPreferences.edit().putString(KEY_BT_DEVICE_NAME + type.name(), name).apply();
    }
}
