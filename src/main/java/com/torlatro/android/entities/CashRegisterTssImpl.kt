/*
 * Internal data class behind CashRegisterTss; the companion's invoke constructs it with the given
 * version.
 */
package com.torlatro.android.entities

internal data class CashRegisterTssImpl(override val version: TssVersion): CashRegisterTss
