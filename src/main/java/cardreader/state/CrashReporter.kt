/*
 * Logs reader failures as errors, each carrying a ComponentException, and counts failures per tag
 * in a map that all three report methods share. Each of the two failure reports adds one to its
 * tag's count. reportReaderRecoveryFailure logs only when that count is above zero and then drops
 * the tag, so a later recovery report for the same tag stays silent until another failure is
 * counted.
 */
package cardreader.state

import app.lifecycle.ComponentException
import app.logging3.Logger
import device.protocol.DecryptedResponse

private val Logger.Companion.MirivoV3CrashHub: Logger by lazy { Logger.create("MirivoV3CrashHub") }

internal object CrashReporter {
	private val logger = Logger.MirivoV3CrashHub
	private val tagCounts: MutableMap<String, Int> = mutableMapOf()

	fun reportUnparsableData(tag: String, container: DecryptedResponse?) {
		// A tag seen for the first time starts at 0, so its first failure stores 1 and its second
		// stores 2.
		val count = tagCounts.getOrElse(tag) { 0 } + 1
		tagCounts[tag] = count

		logger.error(
			"MirivoV3CrashHub:onArrayIndexOutOfBoundsException",
			throwable = ComponentException(
				"MirivoV3CrashHub:onArrayIndexOutOfBoundsException",
				"Received not parsable command" + "\n" +
						"data=$container"

			)
		)
	}

	fun reportCipherInitFailure(tag: String, container: DecryptedResponse?) {
		val count = tagCounts.getOrElse(tag) { 0 } + 1
		tagCounts[tag] = count

		logger.error(
			"MirivoV3CrashHub:onChannelEncryptionAndroid10Exception",
			throwable = ComponentException(
				"MirivoV3CrashHub:onChannelEncryptionAndroid10Exception",
				"Can't initializes the cipher" + "\n" +
						"data=$container"
			)
		)
	}

	// Reports only when earlier failures were counted for this tag
	fun reportReaderRecoveryFailure(tag: String) {
		if (tagCounts.getOrElse(tag) { 0 } == 0) {
			return
		}
		// Removing the entry resets the tag, so the same failures cannot be reported as a recovery
		// failure twice.
		tagCounts.remove(tag)

		logger.error(
			"MirivoV3CrashHub:onReaderReady",
			throwable = ComponentException(
				"MirivoV3CrashHub:onReaderReady",
				"Reader could not recover from restarting"
			)
		)
	}
}
