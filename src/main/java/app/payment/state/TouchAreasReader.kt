/*
 * Supplies the rectangles that the touch configuration treats as areas. The factory builds
 * TouchAreasReader2 from the display metrics, the application's own meta-data bundle and a
 * function that opens an XML resource by id. Each call to create reads the package info again. A
 * single factory instance is reached through the companion.
 */
package app.payment.state

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect

internal interface TouchAreasReader {
    fun read(): List<Rect>

    class TouchAreasReaderFactory private constructor() {
        fun create(context: Context): TouchAreasReader = TouchAreasReader2(
            displayMetrics = context.resources.displayMetrics,
            metaData = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            ).metaData,
            xmlFetcher = { id -> context.resources.getXml(id) },
        )

        companion object {
            val instance = TouchAreasReaderFactory()
        }
    }

    companion object {
        val factory: TouchAreasReaderFactory
            get() = TouchAreasReaderFactory.instance
    }
}
