package com.zalsavel.android.serialization

/**
 * Thrown when there is an exception deserializing JSON data.
 */
class JsonDeserializationException(message: String, cause: Throwable? = null) :
    RuntimeException(message, cause)
