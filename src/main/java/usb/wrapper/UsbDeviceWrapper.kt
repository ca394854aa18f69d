/*
 * Read-only view of a USB device's identifiers, name and interfaces.
 */
package usb.wrapper

interface UsbDeviceWrapper {
    val deviceId: Int
    val productId: Int
    val vendorId: Int
    val interfaces: List<UsbInterfaceWrapper>
    val productName: String
}
