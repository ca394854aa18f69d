/*
 * Declares the "SM" request, which carries a single TaxiState.
 */
package app.messages

import app.protocol.CommandException
import app.protocol.TaxiState

class StatusRequest(val status: TaxiState) : CommandException("SM") {
    companion object
}
