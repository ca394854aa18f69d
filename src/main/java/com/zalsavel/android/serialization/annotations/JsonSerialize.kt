package com.zalsavel.android.serialization.annotations

/**
 * Serializes the field under the JSON name [value]; fields without it are left out.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonSerialize(val value: String)
