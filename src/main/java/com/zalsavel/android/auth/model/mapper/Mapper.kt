/*
 * Declares two-way conversion; the Iterable overloads apply the single-item map or inverseMap to
 * each element, in order.
 */
package com.zalsavel.android.auth.model.mapper

internal interface Mapper<TFrom, TTo> {

    fun map(from: Iterable<TFrom>): Iterable<TTo> =
        from.map { map(it) }

    fun map(from: TFrom): TTo

    fun inverseMap(from: Iterable<TTo>): Iterable<TFrom> =
        from.map { inverseMap(it) }

    fun inverseMap(from: TTo): TFrom
}
