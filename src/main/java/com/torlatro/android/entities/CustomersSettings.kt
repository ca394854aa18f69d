/*
 * Single-flag settings interface; CustomersSettings(isEnabled) calls the companion and returns a
 * CustomersSettingsImpl.
 */
package com.torlatro.android.entities

interface CustomersSettings {
    val isEnabled: Boolean

    companion object : (Boolean) -> CustomersSettings {
        override fun invoke(isEnabled: Boolean): CustomersSettings = CustomersSettingsImpl(isEnabled)
    }
}
