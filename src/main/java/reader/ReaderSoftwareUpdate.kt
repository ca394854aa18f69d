/*
 * Maps integer codes to reader software update states, from Unknown at -1 to Necessary at 2.
 */
package reader

enum class ReaderSoftwareUpdate(val value: Int) {
    Unknown(-1), UpToDate(0), Available(1),Necessary(2);

    companion object {
        fun fromValue(value: Int): ReaderSoftwareUpdate {
            // Linear scan over the constants; any other code throws AssertionError.
            for (readerSoftwareUpdate in values()) {
                if (readerSoftwareUpdate.value == value) {
                    return readerSoftwareUpdate
                }
            }
            throw AssertionError("Unknown ReaderSoftwareUpdate value $value")
        }
    }
}
