/*
 * Counts transport errors per reader tag and logs each one as a ComponentException. When a tag
 * that had errors later reports ready, it logs one failed-recovery report and clears that tag's
 * count. The counts map is the only state shared between the three methods.
 */
package cardreader.state

import app.lifecycle.ComponentException
import app.logging3.Logger as Logger2
import device.protocol.DecryptedResponse

object CrashHub {
    private val logger = Logger2.MirivoReaderV2Transport
    /**
     * Number of errors reported per tag since that tag's last ready signal.
     */
    private val errorCounts = LinkedHashMap<String, Int>()

    /**
     * The tag argument only keys the count; the logged exception carries a fixed tag plus the
     * response's string form.
     */
    fun reportArrayIndexOutOfBounds(tag: String, container: DecryptedResponse?) {
        val exception = ComponentException(
            tag = "MirivoV2CrashHub:onArrayIndexOutOfBoundsException",
            message = "Received not parsable command\n" +
                "data=$container"
        )

        // A first error for a tag moves its count from absent to 1, and a second error moves it to
        // 2.
        errorCounts[tag] = (errorCounts[tag] ?: 0) + 1

        logger.log("MirivoV2CrashHub:onArrayIndexOutOfBoundsException", exception)
    }

    fun reportChannelEncryptionFailure(tag: String, container: DecryptedResponse?) {
        val exception = ComponentException(
            tag = "MirivoV2CrashHub:onChannelEncryptionAndroid10Exception",
            message = "Can't initializes the cipher\n" +
                "data=$container"
        )

        errorCounts[tag] = (errorCounts[tag] ?: 0) + 1

        logger.log("MirivoV2CrashHub:onChannelEncryptionAndroid10Exception", exception)
    }

    fun reportReaderReady(tag: String) {
        // With no errors recorded for this tag, nothing is logged.
        if ((errorCounts[tag] ?: 0) == 0) return
        // Removing the entry makes a second ready call for the same tag return early.
        errorCounts.remove(tag)

        val exception = ComponentException(
            tag = "MirivoV2CrashHub:onReaderReady",
            message = "Reader could not recover from restarting"
        )

        logger.log("MirivoV2CrashHub:onReaderReady", exception)
    }
}
