package com.fenvevo.merchant.reader.network

import android.content.Context
import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream
import com.nostra13.universalimageloader.core.download.BaseImageDownloader
import java.io.IOException
import java.io.InputStream
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Loads the images the SDK shows from the network through the SDK's HTTP client (its TLS and
 * interceptors); files, content, assets and drawables load as the image loader does by itself.
 */
class OkHttpImageDownloader(
    context: Context,
    private val okHttpClient: OkHttpClient,
) : BaseImageDownloader(context) {

    @Throws(IOException::class)
    override fun getStreamFromNetwork(imageUri: String, extra: Any?): InputStream {
        val response = okHttpClient.newCall(Request.Builder().url(imageUri).build()).execute()
        if (!response.isSuccessful) {
            response.close()
            throw IOException("Image request failed with HTTP ${response.code}: $imageUri")
        }
        val body = response.body ?: throw IOException("Image response without a body: $imageUri")
        return ContentLengthInputStream(body.byteStream(), body.contentLength().toInt())
    }
}
