/*
 * Declares a chained builder for a reader configuration request, where each with-call returns the
 * builder and build() yields a String. The companion factory is the only creation path shown, and
 * it constructs ReaderConfigurationBuilderImpl.
 */
package app.cardreader.configuration

import device.DeviceInfo
import device.SystemInfo
import session.SessionInfo

interface ReaderConfigurationBuilder {
    fun withIdentifier(identifier: String): ReaderConfigurationBuilder

    fun withState(state: String): ReaderConfigurationBuilder

    fun withResponses(responses: List<ByteArray>): ReaderConfigurationBuilder

    fun withContext(context: String): ReaderConfigurationBuilder

    fun withSerial(serial: String): ReaderConfigurationBuilder

    fun withCurrency(currency: String): ReaderConfigurationBuilder

    fun build(): String

    companion object ReaderConfigurationFactory {
        fun create(
            appInfo: DeviceInfo,
            platformInfo: SystemInfo,
            lastLocation: SessionInfo?
        ): ReaderConfigurationBuilder {
            // lastLocation may be null and is passed through as is, alongside the device and
            // system info.
            return ReaderConfigurationBuilderImpl(appInfo, platformInfo, lastLocation)
        }
    }
}
