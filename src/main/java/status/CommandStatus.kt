package status

import java.util.Locale

/**
 * Status word a card reader returns for a command.
 */
object CommandStatus {
    /**
     * Formats a status word as four upper-case hex digits, e.g. 0x9000.
     */
    fun format(status: Int): String = String.format(Locale.US, "0x%04X", status and 0xFFFF)
}
