package com.fenvevo.merchant.jsonRpcUtilities;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * What the SDK tells the backend about the device it runs on.
 */
public final class jsonEnvelope {
    private jsonEnvelope() {
    }

    /** The device's maker, model, OS, OS version and language. */
    public static JSONObject getDeviceInfoObject() throws JSONException {
        JSONObject device = new JSONObject();
        device.put("manufacturer", Build.MANUFACTURER);
        device.put("model", Build.MODEL);
        device.put("os", "android");
        device.put("os_version", Build.VERSION.RELEASE);
        device.put("language", Locale.getDefault().toString());
        return device;
    }
}
