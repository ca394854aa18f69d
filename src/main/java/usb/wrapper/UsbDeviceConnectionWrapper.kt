/*
 * Abstracts an open USB device connection: claiming and releasing interfaces, control and bulk
 * transfers, request-based reads and a suspending close, where suspend members may wait on a lock
 * or blocking I/O.
 */
package usb.wrapper

interface UsbDeviceConnectionWrapper {
    suspend fun close()
    fun controlTransfer(
        requestType: Int,
        request: Int,
        value: Int,
        index: Int,
        buffer: ByteArray,
        length: Int,
        timeout: Int,
    ): Int

    fun claimInterface(interfaceWrapper: UsbInterfaceWrapper)
    suspend fun readWithUsbRequest(endpointWrapper: UsbEndpointWrapper): ByteArray?
    fun releaseInterface(interfaceWrapper: UsbInterfaceWrapper)
    suspend fun bulkTransfer(
        endpointWrapper: UsbEndpointWrapper,
        data: ByteArray,
        timeout: Int,
    ): Int
}
