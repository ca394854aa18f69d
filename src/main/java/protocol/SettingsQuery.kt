package protocol

import app.protocol.CommandException

/**
 * Response that carries no fields.
 */
class SettingsQuery protected constructor() : CommandException() {
    /**
     * Empty, but gives the type a companion to hang extension functions on.
     */
    companion object
}
