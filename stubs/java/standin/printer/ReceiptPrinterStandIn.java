package standin.printer;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a receipt printer at the end of a Bluetooth link: it keeps every byte it is sent.
 * The printer library stand-ins (com.starmicronics.* and com.dantsu.escposprinter.* under
 * stubs/java) write to the printer attached under their port name; with none attached, opening
 * fails as it does when no printer is paired. setOffline makes the printer report offline after a
 * write.
 */
public final class ReceiptPrinterStandIn {
    private static final Map<String, ReceiptPrinterStandIn> attached = new LinkedHashMap<>();

    private final String portName;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile boolean offline;

    private ReceiptPrinterStandIn(String portName) {
        this.portName = portName;
    }

    /**
     * Attaches a printer under portName (e.g. "BT:"), replacing any printer attached there.
     */
    public static synchronized ReceiptPrinterStandIn attach(String portName) {
        ReceiptPrinterStandIn p = new ReceiptPrinterStandIn(portName);
        attached.put(portName, p);
        return p;
    }

    public static synchronized void detachAll() {
        attached.clear();
    }

    /**
     * The printer attached under portName, or null.
     */
    public static synchronized ReceiptPrinterStandIn find(String portName) {
        return attached.get(portName);
    }

    /**
     * All attached printers, in the order they were attached.
     */
    public static synchronized ReceiptPrinterStandIn[] all() {
        return attached.values().toArray(new ReceiptPrinterStandIn[0]);
    }

    public String getPortName() {
        return portName;
    }

    public synchronized void write(byte[] data, int offset, int length) {
        received.write(data, offset, length);
    }

    public synchronized byte[] received() {
        return received.toByteArray();
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isOffline() {
        return offline;
    }
}
