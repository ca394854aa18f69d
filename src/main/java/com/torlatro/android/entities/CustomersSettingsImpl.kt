/*
 * Internal data class behind CustomersSettings, holding only the enabled flag.
 */
package com.torlatro.android.entities

internal data class CustomersSettingsImpl(override val isEnabled: Boolean) : CustomersSettings
