/*
 * Interface over a TSS version; CashRegisterTss(version) invokes the companion, returning the
 * internal data-class implementation.
 */
package com.torlatro.android.entities

interface CashRegisterTss {
    val version: TssVersion

    companion object : (TssVersion) -> CashRegisterTss {
        override fun invoke(version: TssVersion): CashRegisterTss = CashRegisterTssImpl(version)
    }
}
