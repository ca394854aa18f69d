/*
 * Bundles a setup controller and a printer channel, with no behavior of its own.
 */
package app.session2

import app.service.SetupController
import gardaria.printer.PrinterChannel

class QuanetroComponent(
        private val setupService: SetupController,
        private val quanetroClient: PrinterChannel,
)
