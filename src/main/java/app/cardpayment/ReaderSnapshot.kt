package app.cardpayment

import cardreader.BatteryStatus
import cardreader.CardReaderInfo
import cardreader.CommandHandler

/**
 * Groups a reader's tag, info, battery and online state with its command handler. All fields are
 * read-only.
 */
class ReaderSnapshot(
    val tag: String,
    val info: CardReaderInfo,
    val batteryState: BatteryStatus,
    val isOnline: Boolean,
    val reader: CommandHandler
)
