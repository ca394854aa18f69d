/*
 * Exporters that only write text use rawValue, while others branch on the subtype to keep the
 * number or boolean type. Empty's rawValue is an empty string.
 */
package com.fenvevo.observabilitylib.core

/**
 * A typed value of an event, metric, exception or span parameter. [rawValue] is its text form.
 */
sealed class LogParameterValue {
    abstract val rawValue: String

    data class StringLiteral(val value: String) : LogParameterValue() {
        override val rawValue: String get() = value
    }

    data class BooleanLiteral(val value: Boolean) : LogParameterValue() {
        override val rawValue: String get() = value.toString()
    }

    data class IntLiteral(val value: Int) : LogParameterValue() {
        override val rawValue: String get() = value.toString()
    }

    data class LongLiteral(val value: Long) : LogParameterValue() {
        override val rawValue: String get() = value.toString()
    }

    /**
     * Float and Double text follows Kotlin's toString, e.g. 1.5f gives "1.5" and 2.0 gives "2.0".
     */
    data class FloatLiteral(val value: Float) : LogParameterValue() {
        override val rawValue: String get() = value.toString()
    }

    data class DoubleLiteral(val value: Double) : LogParameterValue() {
        override val rawValue: String get() = value.toString()
    }

    /**
     * A plain object has no data-class toString, so this one is overridden to print its name
     * instead of the default class-and-hash text.
     */
    object Empty : LogParameterValue() {
        override val rawValue: String get() = ""
        override fun toString(): String = "Empty"
    }
}
