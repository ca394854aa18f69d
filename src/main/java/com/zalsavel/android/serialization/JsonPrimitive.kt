/*
 * Wraps one scalar value (boolean, number, string or BigDecimal) as a JSON element. Each typed
 * getter converts the stored value on every read through the JsonPrimitiveKt extensions, and
 * toString renders it as JSON text.
 */
package com.zalsavel.android.serialization

import java.math.BigDecimal

class JsonPrimitive(@JvmField val value: Any) : JsonElement() {

    val asBigDecimal: BigDecimal
        get() = value.asBigDecimal()

    /**
     * Goes through the text form, so only "true" in any letter case gives true and every other
     * value gives false.
     */
    val asBoolean: Boolean
        get() = value.toString().toBoolean()

    val asDouble: Double
        get() = value.asDouble()

    val asFloat: Float
        get() = value.asFloat()

    val asInt: Int
        get() = value.asInt()

    val asLong: Long
        get() = value.asLong()

    val asShort: Short
        get() = value.asShort()

    val asString: String
        get() = value.toString()

    constructor(v: Boolean) : this(v as Any)

    constructor(v: Int) : this(v as Any)

    constructor(v: Long) : this(v as Any)

    constructor(v: Double) : this(v as Any)

    constructor(v: Float) : this(v as Any)

    constructor(v: Short) : this(v as Any)

    constructor(value: String) : this(value as Any)

    constructor(value: BigDecimal) : this(value as Any)

    override fun toString(): String {
        // Strings are quoted, with each inner double quote preceded by a backslash; other values
        // print their own toString.
        return when (value) {
            is String -> {
                "\"${value.replace("\"", "\\\"")}\""
            }
            else -> value.toString()
        }
    }
}
