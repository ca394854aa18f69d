/*
 * Stores in SharedPreferences whether the register serial number was tracked, so the answer lasts
 * across launches.
 */
package com.fenvevo.merchant.reader.identitylib.managers

import android.content.SharedPreferences
import javax.inject.Inject

/**
 * Keeps what the SDK's login remembers across launches.
 */
class IdentityPreferencesManager @Inject constructor(
    private val sharedPreferences: SharedPreferences,
) {

    /**
     * False until the setter has stored a value.
     */
    fun getIsRegisterSerialNumberBeenTracked(): Boolean =
        sharedPreferences.getBoolean(KEY_REGISTER_SERIAL_NUMBER_TRACKED, false)

    fun setIsRegisterSerialNumberBeenTracked(isTracked: Boolean) {
        // apply() saves in the background, yet reads made right after already see the new value.
        sharedPreferences.edit().putBoolean(KEY_REGISTER_SERIAL_NUMBER_TRACKED, isTracked).apply()
    }

    private companion object {
        const val KEY_REGISTER_SERIAL_NUMBER_TRACKED = "identity_register_serial_number_tracked"
    }
}
