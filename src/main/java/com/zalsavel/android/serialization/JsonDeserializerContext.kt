package com.zalsavel.android.serialization

/**
 * Receives the tree [JsonParser] read and turns it into [deserializedObject].
 */
internal interface JsonDeserializerContext {
    val deserializedObject: Any?

    fun accept(root: JsonElement)
}

/**
 * Keeps the tree itself.
 */
internal class JsonElementDeserializerContext : JsonDeserializerContext {
    override var deserializedObject: Any? = null
        private set

    override fun accept(root: JsonElement) {
        deserializedObject = root
    }
}
