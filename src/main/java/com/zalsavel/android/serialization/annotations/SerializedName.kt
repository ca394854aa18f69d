package com.zalsavel.android.serialization.annotations

/**
 * The name an enum constant or field has in JSON, where it differs from its own.
 */
@Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class SerializedName(val value: String)
