/*
 * Holds a reader's tag, info, battery state, online flag and command handler in read-only
 * properties.
 */
package app.cardpayment

import cardreader.BatteryState
import cardreader.CardReaderInfo
import cardreader.CommandHandler

class ReaderSnapshot(
    val tag: String,
    val info: CardReaderInfo,
    val batteryState: BatteryState,
    val isOnline: Boolean,
    val reader: CommandHandler
)
