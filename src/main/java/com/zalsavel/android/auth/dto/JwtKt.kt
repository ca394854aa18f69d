/*
 * Decodes the second, dot-separated segment of a JWT string into a Jwt, and returns null if any
 * step throws.
 */
@file:JvmName("JwtKt")

package com.zalsavel.android.auth.dto

import com.zalsavel.android.auth.fromBase64
import com.zalsavel.android.serialization.JsonDeserializerImpl

fun String.decodeAsJwtOrNull(): Jwt? {
  return try {
    JsonDeserializerImpl().deserialize(this.split(".")[1].fromBase64(), Jwt::class)
  } catch (e: Exception) {
    null
  }
}
