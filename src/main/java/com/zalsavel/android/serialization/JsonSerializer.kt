/*
 * Declares the serializer contract; the companion hands out JsonSerializerImpl instances, with the
 * one-shot helper building a new one on every call.
 */
package com.zalsavel.android.serialization

interface JsonSerializer {

    fun serializeToJson(obj: Any?): JsonElement

    fun serializeToString(obj: Any?): String

    companion object {

        fun serializeToString(obj: Any): String {
            return JsonSerializerImpl().serializeToJson(obj).toString()
        }

        fun create(): JsonSerializer {
            return JsonSerializerImpl()
        }
    }
}
