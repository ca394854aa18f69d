/*
 * Shared GATT helpers: the client characteristic configuration descriptor UUID, two lazily created
 * child loggers of the bluetooth logger, and readable names for BluetoothProfile connection
 * states.
 */
package app.ble.gatt

import android.bluetooth.BluetoothProfile
import app.logging3.Logger as Logger2
import bluetooth.bluetooth
import java.util.UUID

@Suppress("KDocMissingDocumentation")
internal val CLIENT_CHARACTERISTIC_CONFIGURATION_DESCRIPTOR: UUID = UUID(45088566677504L, -9223371485494954757L)

/**
 * The logger is created on first access, so the child logger is looked up only when it is used.
 */
private val gattLazy: Lazy<Logger2> = lazy { Logger2.bluetooth.get("Gatt") }
internal val Logger2.Companion.BluetoothGatt: Logger2 get() = gattLazy.value

private val gattWrapperLazy: Lazy<Logger2> = lazy { Logger2.bluetooth.get("GattWrapper") }
internal val Logger2.Companion.BluetoothGattWrapper: Logger2 get() = gattWrapperLazy.value

internal fun getStateName(state: Int): String = state.stateName()

/**
 * Any value outside the four BluetoothProfile states yields STATE_UNKNOWN.
 */
private fun Int.stateName(): String = when (this) {
	BluetoothProfile.STATE_DISCONNECTED -> "STATE_DISCONNECTED "
	BluetoothProfile.STATE_CONNECTING -> "STATE_CONNECTING "
	BluetoothProfile.STATE_CONNECTED -> "STATE_CONNECTED "
	BluetoothProfile.STATE_DISCONNECTING -> "STATE_DISCONNECTING "
	else -> "STATE_UNKNOWN"
}
