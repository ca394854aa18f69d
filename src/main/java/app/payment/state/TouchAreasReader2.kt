/*
 * Reads rectangles from an XML resource whose id comes from a metadata entry and scales them to
 * display pixels. read looks up the id, opens the parser through xmlFetcher and walks its tokens
 * lazily in one sequence. StartTagMapper keeps only start tags. A viewport tag sets the scale
 * factors, and each area tag's four edges become a Rect if they pass bounds checks. A missing
 * resource, an XML error or an I/O error is logged and yields an empty list.
 */
package app.payment.state

import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import java.io.IOException
import app.logging3.Logger
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

internal class TouchAreasReader2(
    private val displayMetrics: DisplayMetrics,
    private val metaData: Bundle?,
    private val xmlFetcher: (Int) -> XmlResourceParser
) : TouchAreasReader {

    override fun read(): List<Rect> {
        // A null metaData and an absent key both give -1, so read returns an empty list without
        // calling xmlFetcher.
        val resId = metaData?.getInt("com.torlatro.sdk.feature.cardreader.sdk.touch_areas", -1) ?: -1
        if (resId == -1) {
            return emptyList()
        }
        return try {
            // use closes the parser on return or exception. The sequence is lazy and toList drives
            // it one tag at a time, so a viewport tag only rescales areas that come after it;
            // earlier areas keep scale 1.
            xmlFetcher(resId).use { p ->
            var xScale = 1F
            var yScale = 1F
            // Walk the XML tokens until the end of the document
            generateSequence {
                // Every element carries the same parser, so later stages read the attributes of
                // the tag currently under it.
                val token = p.nextToken()
                if (token == XmlPullParser.END_DOCUMENT) {
                    null
                } else {
                    token to p
                }
            }
                .mapNotNull(StartTagMapper)
                .onEach { onTag ->
                    if (onTag.first == "viewport") {
                        val width = p.getAttributeIntValue(null, "width", -1)
                        val height = p.getAttributeIntValue(null, "height", -1)
                        // If either dimension is missing, the earlier scales stay. With 1080
                        // pixels wide and a width of 360, xScale is 3.
                        if (width != -1 && height != -1) {
                            xScale = displayMetrics.widthPixels.toFloat() / width.toFloat()
                            yScale = displayMetrics.heightPixels.toFloat() / height.toFloat()
                        }
                    }
                }
                .filter { onTag -> onTag.first == "area" }
                .map {
                    // The edges nest as ((left, right), top), bottom, and a missing attribute
                    // becomes -1.
                    p.getAttributeIntValue(null, "left", -1) to
                            p.getAttributeIntValue(null, "right", -1) to
                            p.getAttributeIntValue(null, "top", -1) to
                            p.getAttributeIntValue(null, "bottom", -1)
                }
                .mapNotNull {
                    // Drops an area whose left or top is negative (including missing) or whose
                    // right or bottom lies before its opposite edge. Equal edges pass.
                    if (it.first.first.first < 0 ||
                        it.first.first.second < it.first.first.first ||
                        it.first.second < 0 ||
                        it.second < it.first.second
                    ) {
                        null
                    } else {
                        it
                    }
                }
                .map {
                    // Every edge is scaled from viewport units to display pixels. For example, at
                    // xScale 3, left 10 and right 50 become 30 and 150.
                    Rect(
                        (it.first.first.first * xScale).toInt(),
                        (it.first.second * yScale).toInt(),
                        (it.first.first.second * xScale).toInt(),
                        (it.second * yScale).toInt()
                    )
                }.toList()
            }
        } catch (error: Resources.NotFoundException) {
            Logger.tag("AreasReader").error("Error parsing touch areas metadata", error)
            emptyList()
        } catch (error: XmlPullParserException) {
            Logger.tag("AreasReader").error("Error parsing touch areas metadata", error)
            emptyList()
        } catch (error: IOException) {
            Logger.tag("AreasReader").error("Error parsing touch areas metadata", error)
            emptyList()
        }
    }

    /**
     * Maps START_TAG tokens to the tag name paired with the parser and all other tokens to null,
     * which mapNotNull then drops.
     */
    private object StartTagMapper : (Pair<Int, XmlResourceParser>) -> Pair<String?, XmlResourceParser>? {
        override fun invoke(onTag: Pair<Int, XmlResourceParser>): Pair<String?, XmlResourceParser>? {
            return if (onTag.first == XmlPullParser.START_TAG) {
                val parser = onTag.second
                parser.name to parser
            } else {
                null
            }
        }
    }
}
