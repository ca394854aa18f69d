/*
 * Snapshot of a card reader's identity, capabilities, software and battery condition, tied to a
 * tag. The secondary constructors copy fields from CardReaderInfo and reduce the cardreader
 * battery state to this package's three-value level, imported as BatteryLevel to avoid the name
 * clash.
 */
package app.cardpayment

import app.cardpayment.BatteryState as BatteryLevel
import cardreader.BatteryState
import cardreader.CardReaderInfo
import cardreader.CardStatus
import cardreader.ReaderFeatures
import cardreader.ReaderSoftwareInfo
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

class ReaderInfo(
    val tag: String,
    val model: ReaderModel,
    val name: String,
    val color: ReaderColor,
    val serial: String,
    val capabilities: ReaderFeatures,
    val software: ReaderSoftwareInfo,
    val batteryStatus: BatteryLevel
) {
    /**
     * getCardData's result goes to the BatteryState constructor below, the only other
     * three-argument one.
     */
    constructor(tag: String, info: CardReaderInfo, stats : CardStatus): this (tag, info, stats.getCardData())

    constructor(tag: String, info: CardReaderInfo, batteryState: BatteryState): this(
        tag,
        info.model,
        info.name,
        info.color,
        info.serial,
        info.capabilities,
        info.software,
        when {
            // Charging wins regardless of level; discharging at 30 or below is LowLevel (30 gives
            // LowLevel, 31 gives NotCharging); any other state is NotCharging.
            batteryState is BatteryState.Charging -> BatteryLevel.Charging
            batteryState is BatteryState.Discharging && batteryState.level <= 30 -> BatteryLevel.LowLevel
            else -> BatteryLevel.NotCharging
        }
    )
}
