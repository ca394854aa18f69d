package com.dantsu.escposprinter.connection.bluetooth;

import standin.printer.ReceiptPrinterStandIn;

/**
 * Stand-in for the ESC/POS printer library's list of paired printers (the library is not served
 * by a registry): one connection for each attached printer stand-in (standin.printer).
 */
public class BluetoothPrintersConnections {
    public BluetoothConnection[] getList() {
        ReceiptPrinterStandIn[] printers = ReceiptPrinterStandIn.all();
        BluetoothConnection[] list = new BluetoothConnection[printers.length];
        for (int i = 0; i < printers.length; i++) {
            list[i] = new BluetoothConnection(printers[i]);
        }
        return list;
    }
}
