/*
 * Converts cash register settings between the transfer object and the entity, and fills a missing
 * tss with an explicit value.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.CashRegisterSettingsDto
import com.torlatro.android.entities.CashRegisterSettings
import com.torlatro.android.entities.TssOptInOut

internal class CashRegisterSettingsMapper : Mapper<CashRegisterSettingsDto, CashRegisterSettings> {

    override fun map(from: CashRegisterSettingsDto): CashRegisterSettings {
        // A null tss becomes NO_TSS_OPT_IN_OUT_DECISION, and inverseMap then writes that value
        // back rather than null.
        return CashRegisterSettings(
            tss = from.tss ?: TssOptInOut.NO_TSS_OPT_IN_OUT_DECISION
        )
    }

    override fun inverseMap(from: CashRegisterSettings): CashRegisterSettingsDto {
        return CashRegisterSettingsDto(
            tss = from.tss
        )
    }
}
