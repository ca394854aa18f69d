/*
 * Small shared helpers: URL-safe Base64 without padding or wrapping, starting a HandlerThread to
 * obtain a Handler, and turning an HTTP response into HttpException.
 */
@file:JvmName("ExtensionsKt")

package com.zalsavel.android.auth

import android.os.Handler
import android.os.HandlerThread
import android.util.Base64
import app.http.Response2
import com.zalsavel.android.auth.exceptions.HttpException
import java.nio.charset.Charset

internal fun String.fromBase64(charset: Charset = Charsets.UTF_8) = Base64.decode(this, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING).run { String(this, charset) }

internal fun HandlerThread.handler(): Handler {
    // The thread must be started first, since its looper is null until it runs.
    start()
    return Handler(looper)
}

internal fun ByteArray.toBase64() = Base64.encodeToString(this, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

internal fun String.toBase64(charset: Charset = Charsets.UTF_8) = toByteArray(charset).toBase64()

internal fun Response2<*>.toException(): HttpException = HttpException(code, message)
