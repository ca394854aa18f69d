/*
 * Bundle helpers whose param overloads each choose the typed put call through Kotlin overload
 * resolution; inputParam stores a string under a fixed key.
 */
package com.fenvevo.base.analytics.util

import android.os.Bundle

private const val PARAM_NAME_INPUT = "input"

/**
 * Reusing a name overwrites the earlier value, even across types.
 */
internal fun Bundle.param(name: String, value: String) {
    putString(name, value)
}

internal fun Bundle.param(name: String, value: Int) {
    putInt(name, value)
}

internal fun Bundle.param(name: String, value: Double) {
    putDouble(name, value)
}

internal fun Bundle.param(name: String, value: Boolean) {
    putBoolean(name, value)
}

internal fun Bundle.param(name: String, value: IntArray) {
    putIntArray(name, value)
}

internal fun Bundle.inputParam(value: String) {
    param(PARAM_NAME_INPUT, value)
}
