/*
 * Gathers what a session needs: config, logger, network settings and vendor session.
 */
package app.session2

import app.logging2.Logger2
import gardaria.quanetro.GardariaConfig

interface SessionContext {
    val config: AppConfig
    val logger: Logger2
    val network: GardariaConfig
    val session: QuanetroVendor
}
