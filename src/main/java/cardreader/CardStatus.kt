package cardreader

import app.status.UpdateState

/**
 * Gives card presence, a BatteryState and an optional UpdateState.
 */
interface CardStatus {
    companion object
    val cardPresence: CardPresence
    val cardData: BatteryState
    val cardEvents: UpdateState?
}
