/*
 * Exposes cash-register settings as an interface; calling CashRegisterSettings(tss) creates the
 * internal implementation.
 */
package com.torlatro.android.entities

interface CashRegisterSettings {
    val tss: TssOptInOut

    companion object : (TssOptInOut) -> CashRegisterSettings {
        override fun invoke(tss: TssOptInOut): CashRegisterSettings = CashRegisterSettingsImpl(tss)
    }
}
