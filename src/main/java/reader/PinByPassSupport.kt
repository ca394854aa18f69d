/*
 * Maps integer codes to pin-bypass support states, with -1 as Unknown.
 */
package reader

enum class PinByPassSupport(val value: Int) {
    Unknown(-1),Supported(0), NotSupported(1);

    companion object {
        fun fromValue(value: Int): PinByPassSupport {
            // Linear scan over all three constants; any unlisted code, such as 2, throws
            // AssertionError.
            for (pinByPassSupport in values()) {
                if (pinByPassSupport.value == value) {
                    return pinByPassSupport
                }
            }
            throw AssertionError("Unknown PinByPassSupported value $value")
        }

    }
}
