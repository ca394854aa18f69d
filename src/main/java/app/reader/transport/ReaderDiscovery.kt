/*
 * Lists attached readers; the factory returns the shared ReaderHub instance, so every caller gets
 * the same object.
 */
package app.reader.transport

import app.usb.UsbManager2

interface ReaderDiscovery{
    suspend fun discoverReaders(): List<ReaderInfo>

    companion object {
        fun factory(usbManager: UsbManager2): ReaderDiscovery =
            ReaderHub.getOrCreate(usbManager)
    }
}
