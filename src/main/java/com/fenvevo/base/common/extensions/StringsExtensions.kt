/*
 * Checks strings for URL schemes, parses JSON with Gson or Moshi, hashes with SHA-256 and
 * normalises spaces; parse failures become null rather than exceptions.
 */
package com.fenvevo.base.common.extensions

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.fenvevo.android.logging.Log
import java.io.IOException
import java.security.MessageDigest

fun String.isHttpUrl(): Boolean {
    return "^http[s]*://".toRegex().containsMatchIn(this)
}

fun String.isMailtoUrl(): Boolean {
    return startsWith("mailto:", ignoreCase = false)
}

fun String.isSmsUrl(): Boolean {
    return startsWith("sms:", ignoreCase = false)
}

/**
 * Syntax errors are logged and turned into null; the TypeToken keeps the generic arguments of the
 * reified T.
 */
inline fun <reified T> String?.parseJsonFromGson(gson: Gson): T? {
    return try {
        gson.fromJson(this, object : TypeToken<T>() {}.type)
    } catch (jsonSyntaxException: JsonSyntaxException) {
        Log.dAndCrashTracker(jsonSyntaxException.message)
        null
    }
}

inline fun <reified T> String.parseJsonFromMoshi(moshi: Moshi): T? {
    try {
        // The adapter is looked up by raw class, so type arguments of T are not kept.
        val adapter = moshi.newBuilder().build().adapter(T::class.java)
        return adapter.fromJson(this)
    } catch (ioException: IOException) {
        Log.dAndCrashTracker(ioException.message)
    } catch (jsonDataException: JsonDataException) {
        Log.dAndCrashTracker(jsonDataException.message)
    }
    return null
}

/**
 * Unlike the single-object parsers, failures here return null without logging, and a null receiver
 * also gives null.
 */
inline fun <reified T> String?.parseJsonListFromMoshi(moshi: Moshi): List<T>? = try {
    val type = Types.newParameterizedType(List::class.java, T::class.java)
    val jsonAdapter = moshi.newBuilder().build().adapter<List<T>>(type)
    this?.let { jsonAdapter.fromJson(it) }
} catch (jsonSyntaxException: JsonSyntaxException) {
    null
} catch (jsonDataException: JsonDataException) {
    null
} catch (ioException: IOException) {
    null
}

/**
 * Return the SHA-256 digest of the string as a lowercase hex string.
 */
val String.SHA256Digest: String
    get() {
        // Kotlin encodes with UTF-8; each digest byte becomes two hex digits, e.g. -1 gives "ff".
        val bytes = toByteArray()
        val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
        return digest.fold("") { str, it -> str + "%02x".format(it) }
    }

fun String.replaceNonBreakingSpaceForSpaceString(): String = replace("\u00A0", " ")
