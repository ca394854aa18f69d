/*
 * Internal data class behind CashRegisterSettings; the companion's invoke constructs it with the
 * given tss.
 */
package com.torlatro.android.entities

internal data class CashRegisterSettingsImpl(override val tss: TssOptInOut): CashRegisterSettings
