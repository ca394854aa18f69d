/*
 * Turns a CashRegisterSettingsDto into the CashRegisterSettings entity.
 */
package app.user2

import com.torlatro.android.entities.CashRegisterSettings
import com.torlatro.android.entities.TssOptInOut

class CashRegisterSettingsMapper {

    fun toCashRegisterSettings(from: CashRegisterSettingsDto): CashRegisterSettings {
        // A null tss becomes NO_TSS_OPT_IN_OUT_DECISION, so the entity is never given null.
        return CashRegisterSettings(from.tss ?: TssOptInOut.NO_TSS_OPT_IN_OUT_DECISION)
    }
}
