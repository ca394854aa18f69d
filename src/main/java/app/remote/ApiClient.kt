/*
 * Declares an HTTP client contract with JSON posts, file uploads, GETs with optional query
 * parameters and a cookie lookup by URL. Each request call reports back through Callback2, which
 * gets either a Response2 or an IOException.
 */
package app.remote

import java.io.File
import java.io.IOException
import okhttp3.Cookie

interface ApiClient {
    fun baseUrl(): String

    fun postJson(path: String, body: String, callback: Callback2)

    fun uploadFile(
        path: String,
        fieldName: String,
        file: File,
        mediaType: String,
        fileName: String?,
        callback: Callback2
    )

    fun get(path: String, queryParams: Map<String, String>?, callback: Callback2)

    fun getCookies(url: String?): List<Cookie>

    interface Callback2 {
        fun onResponse(response: Response2)
        fun onFailure(error: IOException)
    }

    interface Response2 {
        fun isSuccessful(): Boolean
        val code: Int
        val message: String
        val body: String
        fun close()
    }
}
