package gardaria.quanetro

import app.settings.SettingsProvider
import app.settings.QuanetroSettings
import gardaria.printer.PrinterChannel

/**
 * Container that wires together all the necessary parts to get the Quanetro API to work
 * properly.
 */
class QuanetroGateway(
    quanetroClient: PrinterChannel
) : PrinterPort {
    /**
     * Wrapper around [PrinterChannel] client to support queuing commands
     */
    private val client = QueuedQuanetroClient(quanetroClient)

    /**
     * Settings are built on first access, not when the gateway is constructed.
     */
    private val settings by lazy {
        val prefs = SettingsProvider.create()
        QuanetroSettings(prefs)
    }

    /**
     * An empty companion object lets extension functions be declared on it.
     */
    companion object
}
