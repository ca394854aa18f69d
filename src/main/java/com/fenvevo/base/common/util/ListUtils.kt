package com.fenvevo.base.common.util

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

/**
 * Add an item to this MutableList if the given condition returns true.
 *
 * @param condition the conditional that will determine if the item will be added or not.
 * @param creator the creator function that will create the item.
 * @return Unit
 */
@OptIn(ExperimentalContracts::class)
inline fun <T> MutableList<T>.addItemIf(
    condition: Boolean,
    creator: () -> T,
) {
    // creator runs in place at most once, and the compiler is told so.
    contract {
        callsInPlace(creator, InvocationKind.AT_MOST_ONCE)
    }
    // The item is only built when condition is true, so creator costs nothing otherwise.
    if (condition) {
        add(creator())
    }
}
