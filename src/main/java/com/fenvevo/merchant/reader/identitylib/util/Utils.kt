package com.fenvevo.merchant.reader.identitylib.util

import android.content.Context
import java.util.UUID

object Utils {

    /**
     * This device's UUID: made on first use and kept in the app's preferences, so it stays the same
     * across launches.
     */
    class DeviceUuidFactory(context: Context) {

        val deviceUuid: UUID

        init {
            val preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            deviceUuid = preferences.getString(KEY_DEVICE_UUID, null)?.let(UUID::fromString)
                ?: UUID.randomUUID().also { preferences.edit().putString(KEY_DEVICE_UUID, it.toString()).apply() }
        }

        private companion object {
            const val PREFS_FILE = "identity_device"
            const val KEY_DEVICE_UUID = "device_uuid"
        }
    }
}
