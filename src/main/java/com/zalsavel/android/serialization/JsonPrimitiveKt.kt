/*
 * Converts a primitive's stored value to a requested numeric type. A value already of that type is
 * returned as is, and other boxed numbers are widened or narrowed with Kotlin's conversions. Any
 * other value, Short included for asBigDecimal, is parsed from its toString, which throws
 * NumberFormatException for non-numeric text.
 */
@file:JvmName("JsonPrimitiveKt")

package com.zalsavel.android.serialization

import java.math.BigDecimal

internal fun Any.asBigDecimal(): BigDecimal =
    when (this) {
        is BigDecimal -> this
        is Double -> this.toDouble().toBigDecimal()
        is Float -> this.toFloat().toBigDecimal()
        is Long -> this.toBigDecimal()
        is Int -> this.toBigDecimal()
        else -> this.toString().toBigDecimal()
    }

internal fun Any.asDouble(): Double =
    when (this) {
        is Double -> toDouble()
        is Float -> toFloat().toDouble()
        is Long -> toLong().toDouble()
        is Int -> toInt().toDouble()
        is Short -> toShort().toDouble()
        is BigDecimal -> toDouble()
        else -> toString().toDouble()
    }

internal fun Any.asFloat(): Float =
    when (this) {
        is Float -> toFloat()
        is Long -> toLong().toFloat()
        is Int -> toInt().toFloat()
        is Double -> toDouble().toFloat()
        is Short -> toShort().toFloat()
        is BigDecimal -> toFloat()
        else -> toString().toFloat()
    }

/**
 * Float and Double truncate toward zero, NaN gives 0 and out-of-range values clamp to the Int
 * limits, while Long keeps only its low 32 bits, so 4294967297L gives 1.
 */
internal fun Any.asInt(): Int =
    when (this) {
        is Int -> toInt()
        is Long -> toLong().toInt()
        is Float -> toFloat().toInt()
        is Double -> toDouble().toInt()
        is Short -> toShort().toInt()
        is BigDecimal -> toInt()
        else -> toString().toInt()
    }

internal fun Any.asLong(): Long =
    when (this) {
        is Long -> toLong()
        is Int -> toInt().toLong()
        is Float -> toFloat().toLong()
        is Double -> toDouble().toLong()
        is Short -> toShort().toLong()
        is BigDecimal -> toLong()
        else -> toString().toLong()
    }

/**
 * Floating and Long values pass through Int first and then keep the low 16 bits, so 70000.0
 * becomes 70000 and then 4464.
 */
internal fun Any.asShort(): Short =
    when (this) {
        is Short -> toShort()
        is Double -> toDouble().toInt().toShort()
        is Float -> toFloat().toInt().toShort()
        is Long -> toLong().toInt().toShort()
        is Int -> toInt().toShort()
        is BigDecimal -> toShort()
        else -> toString().toShort()
    }
