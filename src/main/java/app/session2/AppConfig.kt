/*
 * Declares the endpoint mode and the timeout, in milliseconds, for a session.
 */
package app.session2

interface AppConfig {
    val endpoints: TariffMode
    val timeoutMillis: Long
}
