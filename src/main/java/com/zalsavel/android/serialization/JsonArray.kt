/*
 * Ordered, mutable JSON array; values is a read-only view over the same backing list, so it
 * reflects later pushes and removals.
 */
package com.zalsavel.android.serialization

internal class JsonArray : JsonElement() {
    private val _values = mutableListOf<JsonElement>()
    val values: List<JsonElement> = _values

    operator fun get(i: Int) = _values[i]

    val length get() = _values.size

    fun push(value: JsonElement) = this.apply { _values.add(value) }

    /**
     * Removes only the first element equal to value.
     */
    fun remove(value: JsonElement) = this.apply { _values.remove(value) }

    fun removeAt(i: Int) = this.apply { _values.removeAt(i) }

    operator fun set(i: Int, value: JsonElement) {
        _values[i] = value
    }

    override fun toString() = _values.joinToString(",", "[", "]")
}
