package com.zalsavel.android.serialization

/**
 * JSON null. All instances are equal.
 */
class JsonNull : JsonElement() {
    override fun equals(other: Any?): Boolean = other is JsonNull

    override fun hashCode(): Int = 0

    override fun toString() = "null"
}
