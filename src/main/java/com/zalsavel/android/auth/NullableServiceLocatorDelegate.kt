/*
 * Property delegate yielding ServiceLocator's entry for type, or null when locate throws
 * IllegalArgumentException.
 */
package com.zalsavel.android.auth

import kotlin.reflect.KProperty

internal class NullableServiceLocatorDelegate<T : Any>(private val type: Class<T>) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>) = try {
        ServiceLocator.locate(type)
    } catch (e: IllegalArgumentException) {
        null
    }
}
