package app.cardpayment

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
    val batteryStatus: BatteryStatus
) {
    /**
     * The battery state is taken from the card status's cardData.
     */
    constructor(tag: String, info: CardReaderInfo, stats : CardStatus): this (tag, info, stats.cardData)

    constructor(tag: String, info: CardReaderInfo, batteryState: BatteryState): this(
        tag,
        info.model,
        info.name,
        info.color,
        info.serial,
        info.capabilities,
        info.software,
        when {
            batteryState is BatteryState.Charging -> BatteryStatus.Charging
            // Discharging at 30 or below is low; above 30, or any other non-charging state, is
            // NotCharging.
            batteryState is BatteryState.Discharging && batteryState.level <= 30 -> BatteryStatus.LowLevel
            else -> BatteryStatus.NotCharging
        }
    )
}
