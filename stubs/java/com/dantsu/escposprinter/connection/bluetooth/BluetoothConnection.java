package com.dantsu.escposprinter.connection.bluetooth;

import standin.printer.ReceiptPrinterStandIn;

/**
 * Stand-in for the ESC/POS printer library's Bluetooth connection (the library is not served by a
 * registry): it writes to a printer stand-in (standin.printer).
 */
public class BluetoothConnection {
    private final ReceiptPrinterStandIn device;

    public BluetoothConnection(ReceiptPrinterStandIn device) {
        this.device = device;
    }

    public String getName() {
        return device.getPortName();
    }

    public void write(byte[] data) {
        device.write(data, 0, data.length);
    }
}
