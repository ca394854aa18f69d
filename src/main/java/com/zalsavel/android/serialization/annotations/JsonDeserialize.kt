package com.zalsavel.android.serialization.annotations

/**
 * Fills the constructor parameter from the JSON member named [value].
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonDeserialize(val value: String)
