/*
 * Copies the TSS version between the transfer object and the entity in both directions, with no
 * default and no check.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.CashRegisterTssDto
import com.torlatro.android.entities.CashRegisterTss

internal class CashRegisterTssMapper : Mapper<CashRegisterTssDto, CashRegisterTss> {

    /**
     * Version passes straight through, so map followed by inverseMap returns the same version.
     */
    override fun map(from: CashRegisterTssDto): CashRegisterTss {
        return CashRegisterTss(
            version = from.version
        )
    }

    override fun inverseMap(from: CashRegisterTss): CashRegisterTssDto {
        return CashRegisterTssDto(
            version = from.version
        )
    }
}
