/*
 * Adds a rawType extension to any reflection Type, resolved through Moshi's Types.getRawType.
 */
package com.squareup.moshi

import java.lang.reflect.Type

val Type.rawType: Class<*>
    get() = Types.getRawType(this)
