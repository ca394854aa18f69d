/*
 * Builder interface: callers chain the with-methods, each returning a CommandBuilder, and then
 * call build to get the resulting string.
 */
package app.emv

import device.DeviceInfo
import device.SystemInfo
import session.SessionInfo

internal interface CommandBuilder {

    fun build(): String

    fun withState(state: String): CommandBuilder

    fun withResponses(responses: List<ByteArray>): CommandBuilder

    fun withContext(context: String): CommandBuilder

    fun withSerial(serial: String): CommandBuilder

    companion object {
        /**
         * The session info may be null and is handed to EmvMessageBuilder as given.
         */
        fun create(
            appInfo: DeviceInfo,
            platformInfo: SystemInfo,
            lastLocation: SessionInfo?,
        ): CommandBuilder = EmvMessageBuilder(
            appInfo,
            platformInfo,
            lastLocation,
        )
    }
}
