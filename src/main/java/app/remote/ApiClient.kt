package app.remote

import java.io.File
import java.io.IOException
import okhttp3.Cookie

interface ApiClient {
    fun baseUrl(): String

    /**
     * Nothing is returned; results arrive only through the Callback.
     */
    fun postJson(path: String, body: String, callback: Callback)

    fun uploadFile(
        path: String,
        fieldName: String,
        file: File,
        mediaType: String,
        fileName: String?,
        callback: Callback
    )

    fun get(path: String, queryParams: Map<String, String>?, callback: Callback)

    fun getCookies(url: String?): List<Cookie>

    interface Callback {
        fun onResponse(response: Response)
        fun onFailure(error: IOException)
    }

    /**
     * Response exposes close, so whoever receives one is expected to close it.
     */
    interface Response {
        fun isSuccessful(): Boolean
        val code: Int
        fun message(): String
        fun getBody(): String
        fun close()
    }
}
