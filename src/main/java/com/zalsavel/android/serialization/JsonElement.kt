package com.zalsavel.android.serialization

/**
 * A node of a JSON tree: a [JsonObject], [JsonArray], [JsonPrimitive] or [JsonNull]. Its
 * toString gives its JSON text.
 */
abstract class JsonElement
