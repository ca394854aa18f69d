/*
 * Turns a JSON string into an object of the requested type by running one shared parser against a
 * context that builds the result, then casting that context's deserialized object.
 */
package com.zalsavel.android.serialization

import kotlin.reflect.KClass

internal class JsonDeserializerImpl : JsonDeserializer {

    private val parser = JsonParser()

    override fun <T : Any> deserialize(json: String, typeWrapper: JsonDeserializer.TypeWrapper<T>): T {
        val context = GenericJsonDeserializerContext(
            typeWrapper.rawType,
            *typeWrapper.genericTypeArguments
        )
        parser.parse(json, context)
        @Suppress("UNCHECKED_CAST")
        return context.deserializedObject as T
    }

    override fun <T : Any> deserialize(json: String, type: KClass<T>): T {
        // JSON element targets get a context that builds an element tree; every other type goes
        // through the generic context.
        return if (type.java.isJsonElement) {
            val context = JsonElementDeserializerContext()
            parser.parse(json, context)
            type.java.cast(context.deserializedObject)
        } else {
            val context = GenericJsonDeserializerContext(type.java)
            parser.parse(json, context)
            type.java.cast(context.deserializedObject)
        }
    }
}
