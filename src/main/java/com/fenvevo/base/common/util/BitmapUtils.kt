/*
 * Decodes an image stream into a Bitmap, turning the null that BitmapFactory returns for
 * undecodable data into an IllegalArgumentException.
 */
package com.fenvevo.base.common.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.InputStream

import javax.inject.Inject

internal class BitmapUtils @Inject constructor() {
    fun decodeStream(inputStream: InputStream): Bitmap {
        return BitmapFactory.decodeStream(inputStream)
            ?: throw IllegalArgumentException("Stream does not contain a decodable image")
    }
}
