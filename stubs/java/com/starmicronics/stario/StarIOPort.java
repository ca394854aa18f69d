package com.starmicronics.stario;

import standin.printer.ReceiptPrinterStandIn;

/**
 * Stand-in for the Star printer library's port (the library is not served by a registry). A port
 * opens onto the printer stand-in attached under the port name (standin.printer) and writes to it;
 * with none attached getPort fails.
 */
public class StarIOPort {
    private final ReceiptPrinterStandIn device;
    private final String portSettings;
    private int endCheckedBlockTimeoutMillis;
    private boolean open = true;

    private StarIOPort(ReceiptPrinterStandIn device, String portSettings) {
        this.device = device;
        this.portSettings = portSettings;
    }

    public static synchronized StarIOPort getPort(String portName, String portSettings, int timeoutMillis)
            throws StarIOPortException {
        ReceiptPrinterStandIn device = ReceiptPrinterStandIn.find(portName);
        if (device == null) {
            throw new StarIOPortException("Failed to open port " + portName);
        }
        return new StarIOPort(device, portSettings);
    }

    public static synchronized void releasePort(StarIOPort port) throws StarIOPortException {
        if (port != null) {
            port.open = false;
        }
    }

    public String getPortSettings() {
        return portSettings;
    }

    public void setEndCheckedBlockTimeoutMillis(int millis) {
        this.endCheckedBlockTimeoutMillis = millis;
    }

    public StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
        return retreiveStatus();
    }

    public void writePort(byte[] data, int offset, int length) throws StarIOPortException {
        if (!open) {
            throw new StarIOPortException("Port is closed");
        }
        device.write(data, offset, length);
    }

    public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
        return retreiveStatus();
    }

    public StarPrinterStatus retreiveStatus() throws StarIOPortException {
        if (!open) {
            throw new StarIOPortException("Port is closed");
        }
        StarPrinterStatus status = new StarPrinterStatus();
        status.offline = device.isOffline();
        return status;
    }
}
