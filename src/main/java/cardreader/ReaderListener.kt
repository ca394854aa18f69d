/*
 * Receives callbacks when a tag appears, along with its reader model and the CommandHandler for
 * talking to it, and when the tag is lost.
 */
package cardreader

import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

interface ReaderListener {
    fun onTagLost(tag: String)
    fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler)
}
