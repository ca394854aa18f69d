package app.json.reader

import json.JsonObject2

// Readers for optional fields: null when the key is missing or holds JSON null.

fun JsonObject2.stringOrNull(key: String): String? = optStringOrNull(key)

/** Also null when the value is not a number. */
fun JsonObject2.longOrNull(key: String): Long? = (opt(key) as? Number)?.toLong()

/** Also null when the value is not a number. */
fun JsonObject2.doubleOrNull(key: String): Double? = (opt(key) as? Number)?.toDouble()
