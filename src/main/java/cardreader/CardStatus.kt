/*
 * Reports a card's presence, a BatteryState and an optional UpdateState; the empty companion lets
 * extension functions be declared on CardStatus itself.
 */
package cardreader

import app.status.UpdateState

interface CardStatus {
    companion object
    fun getCardPresence(): CardPresence
    fun getCardData(): BatteryState
    fun getCardEvents(): UpdateState?
}
