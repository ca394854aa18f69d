package com.zalsavel.android.serialization

/**
 * Members by name, kept in the order they were put; putting a name again replaces its value in
 * place.
 */
class JsonObject : JsonElement() {
    private val _members = LinkedHashMap<String, JsonElement>()
    val members: Map<String, JsonElement> = _members

    operator fun get(name: String): JsonElement? = _members[name]

    fun put(name: String, value: JsonElement) = this.apply { _members[name] = value }

    fun has(name: String) = _members.containsKey(name)

    override fun equals(other: Any?): Boolean = other is JsonObject && other._members == _members

    override fun hashCode(): Int = _members.hashCode()

    override fun toString() = _members.entries.joinToString(",", "{", "}") { (name, value) ->
        JsonPrimitive(name).toString() + ":" + value
    }
}
