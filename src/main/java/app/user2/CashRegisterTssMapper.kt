/*
 * Copies the DTO's TSS version into a CashRegisterTss entity unchanged.
 */
package app.user2

import com.torlatro.android.entities.CashRegisterTss

class CashRegisterTssMapper {

    fun toCashRegisterTss(from: CashRegisterTssDto): CashRegisterTss {
        return CashRegisterTss(from.version)
    }
}
