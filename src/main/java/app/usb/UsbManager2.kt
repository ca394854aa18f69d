/*
 * Declares the USB device API: streams of events and attached devices, connect and close, and
 * suspending byte writes and reads, each keyed by UsbDeviceInfo. The provider lazily builds a
 * single UsbManagerImpl on the IO dispatcher, with a device manager wrapper over the given context
 * and a default transport factory.
 */
package app.usb

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.WorkerThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import usb.wrapper.UsbDeviceManagerImpl
import app.usb.connection.DefaultTransportFactory

@Suppress("unused")
interface UsbManager2 {
    companion object UsbManagerProvider {
        @Volatile
        private var cachedInstance: UsbManager2? = null

        /**
         * Only the first call's context is used to build the instance; later calls return the
         * cached one whatever context they pass.
         */
        @Synchronized
        fun getInstance(context: Context): UsbManager2 = cachedInstance ?: run {
            UsbManagerImpl(
                ioDispatcher = Dispatchers.IO,
                usbManagerWrapper = UsbDeviceManagerImpl(context),
                deviceConnectionFactory = DefaultTransportFactory(
                    ioDispatcher = Dispatchers.IO,
                ),
            ).also { cachedInstance = it }
        }
    }

    fun observeEvents(): SharedFlow<Any>

    fun observeAttachedDevices(): Flow<UsbDeviceInfo>

    suspend fun connect(usbDevice: UsbDeviceInfo)

    suspend fun close(usbDevice: UsbDeviceInfo)

    suspend fun writeToDevice(usbDevice: UsbDeviceInfo, data: ByteArray): Boolean

    suspend fun readFromDevice(usbDevice: UsbDeviceInfo): ByteArray?

    @SuppressLint("MissingPermission")
    @WorkerThread
    fun getAttachedDevices(hasPermission: Boolean = true): List<UsbDeviceInfo>
}
