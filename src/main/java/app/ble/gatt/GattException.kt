/*
 * An IOException that carries the GATT status of a failed read or write.
 */
package app.ble.gatt

import java.io.IOException

class GattException(private val errorCode: Int, message: String) : IOException(message)
