/*
 * Interface view: its numeric id and the endpoints it contains.
 */
package usb.wrapper

interface UsbInterfaceWrapper {
    val endpoints: List<UsbEndpointWrapper>
    val id: Int
}
