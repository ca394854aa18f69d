/*
 * Android service that hands out short-lived Bluetooth connections to dongles by address. It uses
 * RFCOMM for addresses with no cached scan result and BLE for devices a scan found. Connections
 * are kept in an expiry map that each write pushes forward, and scheduleRelease closes a
 * connection only once its expiry has passed. Scans fill an address-to-device cache. Pollers
 * repeatedly open sessions for each address until stopped. Most work runs on background handlers,
 * and each shared collection is guarded by its own monitor.
 */
package com.cyridor.dongle.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import app.events.EventListener;
import app.events.ServiceCallback;
import app.handler.HandlerHolder;
import app.ipc.RemoteService;
import app.ipc.ServiceBinder;

public final class DongleService extends Service implements RemoteService {

    private final ServiceBinder binder = new ServiceBinder(this);

    /**
     * Maps each tracked connection to the wall-clock time in milliseconds after which
     * scheduleRelease may close it. Guarded by its own monitor.
     */
    private final Map<DeviceConnection, Long> connectionExpiry = new LinkedHashMap<>();
    /**
     * Connections owned by a periodic writer are never released by scheduleRelease, and
     * findConnection returns them without a usability check.
     */
    private final List<PeriodicWriter> periodicTasks = new LinkedList<>();
    /**
     * At most one poller per address; submitStatus replaces any earlier one.
     */
    private final Map<String, PeriodicPoller> intervalTasks = new HashMap<>();
    /**
     * Scan results reused across calls, so the same address yields the same DongleDevice instance.
     */
    private final Map<String, DongleDevice> devicesByAddress = new HashMap<>();

    /**
     * Runs PeriodicWriter reposts. asyncHandler runs sessions, delayed releases and scan timeouts.
     * connectHandler is passed to every BLE connection.
     */
    private final HandlerHolder intervalHandler = new HandlerHolder("DongleIntervals");
    private final HandlerHolder asyncHandler = new HandlerHolder("DongleAsyncEvents");
    private final HandlerHolder connectHandler = new HandlerHolder("LeConnectHandler");

    private BluetoothAdapter bluetoothAdapter = null;

    /**
     * Grace period added to each expiry and to each poller's interval. cancelTimer replaces it,
     * with a floor of zero.
     */
    private long pollIntervalMillis = 500;

    /**
     * How long lookupDevice scans for an address, as long as the dongle dialog's search.
     */
    private static final long LOOKUP_SCAN_MILLIS = 4000L;

    /**
     * Synchronized, so two callers asking for the same address cannot both create a connection.
     * The result is null if no usable connection exists and the RFCOMM connect fails.
     */
    public synchronized DeviceConnection getOrCreateConnection(final String address, final UUID serviceUuid) {
        DeviceConnection conn = findConnection(address);
        if(conn == null) {
            conn = createConnection(address, serviceUuid);
        }

        return conn;
    }

    /**
     * Builds an address-to-name map. Bonded devices go in first, so their names win over those of
     * tracked or writer-owned connections to the same address. A bonded device with no name gets
     * emptyName.
     */
    @Override
    public Map<String, String> fetchProperties(final String name, final String emptyName) {
        final Set<BluetoothDevice> paired;
        paired = bluetoothAdapter.getBondedDevices();
        final Map<String, String> names = new HashMap<>();

        for(BluetoothDevice device : paired) {
            names.put(device.getAddress(), device.getName() == null ? emptyName : device.getName());
        }

        synchronized(connectionExpiry) {
            for(DeviceConnection conn : connectionExpiry.keySet()) {
                if (!names.containsKey(conn.getAddress())) {
                    names.put(conn.getAddress(), describeDevice(conn, name, emptyName));
                }
            }
        }

        synchronized(periodicTasks) {
            Iterator<PeriodicWriter> iter = periodicTasks.iterator();

            PeriodicWriter task;
            DeviceConnection connection;
            while(iter.hasNext()) {
                task = iter.next();
                connection = task.getConnection();

                if (!names.containsKey(connection.getAddress())) {
                    names.put(connection.getAddress(), describeDevice(connection, name, emptyName));
                }
            }
        }

        return names;
    }

    /**
     * Only BLE connections get the prefix or emptyName. Other connection types return getName()
     * unchanged, which may be null.
     */
    private static String describeDevice(final DeviceConnection conn, final String name, final String emptyName) {
        String deviceName = conn.getName();
        if(conn instanceof BleConnection) {
            if(deviceName == null) {
                deviceName = emptyName;
            } else {
                // For example, name "BLE " and device name "Dongle" give "BLE Dongle".
                deviceName = String.format("%s%s", name, deviceName);
            }
        }

        return deviceName;
    }

    /**
     * Only the first task for the connection is removed and stopped.
     */
    private void stopPeriodicTask(final DeviceConnection conn) {
        PeriodicWriter task;

        final ListIterator<PeriodicWriter> iter = periodicTasks.listIterator();

        while(iter.hasNext()) {
            task = iter.next();

            if(task.getConnection().equals(conn)) {
                iter.remove();

                task.stop();
                break;
            }
        }
    }

    /**
     * Only extends connections that are still tracked, so a late write to a released connection
     * does not bring it back. With pollIntervalMillis 500, a write at time 10000 sets the expiry
     * to 10500.
     */
    private void refreshExpiry(final DeviceConnection conn) {
        synchronized(connectionExpiry) {
            if(connectionExpiry.containsKey(conn)) {
                connectionExpiry.put(conn, System.currentTimeMillis() + pollIntervalMillis);
            }
        }
    }

    /**
     * Adds the connection if it is absent, unlike refreshExpiry.
     */
    private void setExpiry(final DeviceConnection conn) {
        synchronized(connectionExpiry) {
            connectionExpiry.put(conn, System.currentTimeMillis() + pollIntervalMillis);
        }
    }

    //Just a search for existing connection
    private synchronized DeviceConnection findConnection(final String address) {
        // Connections that are no longer usable are dropped from the expiry map while the search
        // passes over them. The first usable match is returned.
        Iterator<DeviceConnection> iter;

        DeviceConnection conn;

        synchronized(connectionExpiry) {
            iter = connectionExpiry.keySet().iterator();

            while(iter.hasNext()) {
                conn = iter.next();

                if(!conn.isUsable()) {
                    iter.remove();
                } else if (conn.getAddress().equals(address)) {
                    return conn;
                }
            }
        }

        synchronized(periodicTasks) {
            Iterator<PeriodicWriter> piter = periodicTasks.iterator();

            PeriodicWriter task;

            while(piter.hasNext()) {
                task = piter.next();
                conn = task.getConnection();

                if(conn.getAddress().equals(address)) {
                    return conn;
                }
            }
        }

        return null;
    }

    /**
     * The RfcommConnection constructor blocks while it tries a secure socket and then an insecure
     * one. If both fail, the IOException becomes a null result.
     */
    private synchronized DeviceConnection createConnection(final String address, final UUID serviceUuid) {
        DeviceConnection conn;

        try {
            conn = new RfcommConnection(this, serviceUuid, bluetoothAdapter.getRemoteDevice(address), asyncHandler);

            // Registered before connect, so the refresh that connect fires already reaches this
            // listener.
            conn.addRefreshListener(
                    refreshed -> refreshExpiry(refreshed)
            );

            conn.connect();
        } catch(IOException ex) {
            return null;
        }

        // The refresh fired inside connect finds no entry yet, so tracking starts here. Later
        // writes extend the expiry through the refresh listener.
        setExpiry(conn);
        return conn;
    }

    /**
     * The delay is the time left before expiry. For example, expiry 10500 at time 10200 gives 300
     * ms. An untracked or already expired connection gives 0.
     */
    public synchronized void scheduleRelease(final DeviceConnection connection) {
        final long delay;

        synchronized(connectionExpiry) {
            final Long expiry = connectionExpiry.get(connection);
            if(expiry != null) {
                delay = Math.max(0, expiry - System.currentTimeMillis());
            } else {
                delay = 0;
            }
        }

        asyncHandler.getHandler().postDelayed(
                () -> {
                    synchronized (connectionExpiry) {
                        final Long expiry = connectionExpiry.get(connection);
                        // A write in the meantime moved the expiry into the future, so the
                        // connection stays open and the check is scheduled again.
                        if (expiry == null || expiry - System.currentTimeMillis() <= 0) {
                            connectionExpiry.remove(connection);
                        } else {
                            asyncHandler.getHandler().post(() -> scheduleRelease(connection));
                            return;
                        }
                    }

                    // A connection owned by a periodic writer stays open and is no longer tracked
                    // for expiry.
                    synchronized(periodicTasks) {
                        for(PeriodicWriter task : periodicTasks) {
                            if(task.getConnection().equals(connection)) return;
                        }
                    }

                    // Release fires the disconnect listeners before disconnect closes the link.
                    if (connection.isUsable()) {
                        connection.release();
                        connection.disconnect();
                    }
                },
                delay
        );
    }

    /**
     * The callback gets the connection or null. Only a non-null connection gets a release
     * scheduled for when its expiry passes.
     */
    @Override
    public void startSession(final String address, final UUID serviceUuid, final UUID writeUuid, final UUID readUuid, final ServiceCallback callback) {
        asyncHandler.getHandler().post(
                () -> acquireConnection(address, serviceUuid, writeUuid, readUuid, (final DeviceConnection connection) -> {
                    callback.onServiceEvent(connection);

                    if(connection != null) {
                        scheduleRelease(connection);
                    }
                })
        );
    }

    /**
     * For a cached device, this connects over BLE, hands the connection to the callback and
     * releases it straight away. For an unknown address it first scans for the device, then
     * connects with the caller's callback and does not release; a device the scan does not find
     * gives the callback null.
     */
    @Override
    public void stopSession(final String address, final UUID serviceUuid, final UUID writeUuid, final UUID readUuid, final ServiceCallback callback) {
        asyncHandler.getHandler().post(
                () -> {
                    final DongleDevice device;
                    synchronized(devicesByAddress) {
                        device = devicesByAddress.get(address);
                    }

                    if(device != null) {
                        device.connect(
                                conn -> {
                                    if(conn != null) {
                                        callback.onServiceEvent(conn);
                                        conn.release();
                                    }
                                },
                                serviceUuid,
                                writeUuid,
                                readUuid
                        );
                    } else {
                        lookupDevice(
                                address,
                                dev -> {
                                    if(dev == null) {
                                        callback.onServiceEvent(null);
                                    } else {
                                        dev.connect(callback, serviceUuid, writeUuid, readUuid);
                                    }
                                }
                        );
                    }
                }
        );
    }

    /**
     * Tries three sources in order: an existing usable connection, then a new RFCOMM connection
     * when no scanned device is cached, otherwise a BLE connect through the cached device. The
     * first two always call the callback, possibly with null.
     */
    private void acquireConnection(final String address, final UUID serviceUuid, final UUID writeUuid, final UUID readUuid, final ServiceCallback callback) {
        DeviceConnection conn = findConnection(address);

        if (conn != null) {
            callback.onServiceEvent(conn);
        } else {
            final DongleDevice device;
            synchronized(devicesByAddress) {
                device = devicesByAddress.get(address);
            }

            if(device == null) {
                conn = getOrCreateConnection(address, serviceUuid);
                callback.onServiceEvent(conn);
            } else {
                device.connect(
                        connection -> {
                            // A failed BLE connect never reaches the caller's callback.
                            if(connection == null) return;

                            if(connection instanceof RfcommConnection) {
                                connection.addDisconnectListener(disconnected -> {
                                    synchronized(connectionExpiry) {
                                        connectionExpiry.remove(disconnected);
                                    }
                                });
                                connection.addConnectListener(connected -> setExpiry(connected));
                            }

                            callback.onServiceEvent(connection);
                        },
                        serviceUuid,
                        writeUuid,
                        readUuid
                );
            }
        }
    }

    /**
     * Holding the intervalTasks lock keeps cancel and replace atomic against other calls. The
     * poller waits interval plus the grace period, for example 1000 + 500 = 1500 ms.
     */
    @Override
    public void submitStatus(final String address, final UUID serviceUuid, final UUID writeUuid, final UUID readUuid, final boolean useWrite, final long interval) {
        synchronized (intervalTasks) {
            cancelRequest(address);

            intervalTasks.put(
                    address,
                    new PeriodicPoller(address, interval+pollIntervalMillis, serviceUuid, writeUuid, readUuid, useWrite, this, asyncHandler)
            );
        }
    }

    /**
     * Scans for timeout milliseconds, keeping unbonded devices in a list sorted by name and then
     * address. When the time is up it stops the scan and returns the matching DongleDevices, from
     * the cache where possible.
     */
    @Override
    public void fetchItems(final long timeout, final EventListener<List<DongleDevice>> callback) {
        final ScanCallback scanCallback;
        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();

        final List<BluetoothDevice> discovered = new ArrayList<>();

        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                final BluetoothDevice device = result.getDevice();

                if (callbackType == 4) {
                    discovered.remove(device);
                    return;
                }

                // Bonded devices are left out, and a device already in the list is not added
                // twice.
                if (!discovered.contains(device) && device.getBondState() == BluetoothDevice.BOND_NONE) {
                    int index = Collections.binarySearch(
                            discovered,
                            device,
                            (o1, o2) -> {
                                final String name1 = o1.getName();
                                final String name2 = o2.getName();

                                // Reached only when the names differ. A device with no name sorts
                                // before any named one, and equal names fall through to the
                                // address.
                                if (name1 != name2 && (name1 == null || !name1.equals(name2))) {
                                    if (name1 == null) {
                                        return -1;
                                    }

                                    if (name2 == null) {
                                        return 1;
                                    }

                                    return name1.compareTo(name2);
                                }

                                return o1.getAddress().compareTo(o2.getAddress());
                            }
                    );

                    // binarySearch returns -(insertion point) - 1 when there is no match. For
                    // example, -3 inserts at index 2, which keeps the list sorted. Devices with
                    // equal names, or with no name, are ordered by address, so each is kept.
                    if (index < 0) {
                        discovered.add(-(index + 1), device);
                    }
                }
            }
        };

        final ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder()
                .setScanMode(2)
                .setReportDelay(0L)
                .setLegacy(false)
                .setPhy(255)
                .setCallbackType(1);

        scanner.startScan(
                Collections.emptyList(),
                scanSettingsBuilder.build(),
                scanCallback
        );

        asyncHandler.getHandler().postDelayed(
                () -> {
                    scanner.stopScan(scanCallback);

                    final List<DongleDevice> devices = new LinkedList<>();

                    DongleDevice device;

                    // Each device is looked up and added under the cache lock, so a concurrent
                    // lookupDevice for the same address cannot create a second instance.
                    for(BluetoothDevice bd : discovered) {
                        synchronized(devicesByAddress) {
                            device = devicesByAddress.get(bd.getAddress());
                            if(device == null) {
                                device = new DongleDevice(this, bd, connectHandler);
                                devicesByAddress.put(bd.getAddress(), device);
                            }
                        }
                        devices.add(device);
                    }

                    callback.onEvent(devices);
                },
                timeout
        );
    }

    /**
     * A cached device is returned at once on the caller's thread. Otherwise the scan runs until a
     * result with this address arrives, or for LOOKUP_SCAN_MILLIS, after which it stops and the
     * callback gets null.
     */
    public void lookupDevice(final String address, final EventListener<DongleDevice> callback) {
        final DongleDevice existing;

        synchronized(devicesByAddress) {
            existing = devicesByAddress.get(address);
        }

        if(existing != null) {
            callback.onEvent(existing);
        } else {
            final ScanCallback scanCallback;
            final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            // Whichever comes first, a match or the timeout, sets this flag and answers; the other
            // then returns without calling back.
            final AtomicBoolean answered = new AtomicBoolean(false);

            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    final BluetoothDevice device = result.getDevice();

                    if (callbackType == 4) {
                        return;
                    }

                    // The scan has no filters, so each result is checked against the address here.
                    if(!device.getAddress().equals(address)) return;

                    if(answered.getAndSet(true)) return;

                    final DongleDevice dongleDevice = new DongleDevice(
                            DongleService.this,
                            device,
                            connectHandler
                    );

                    scanner.stopScan(this);

                    synchronized(devicesByAddress) {
                        devicesByAddress.put(
                                address,
                                dongleDevice
                        );
                    }

                    callback.onEvent(dongleDevice);
                }
            };

            final ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder()
                    .setScanMode(2)
                    .setReportDelay(0L);

            // The extended scan settings apply only from Android O. fetchItems sets them without
            // this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                scanSettingsBuilder
                        .setLegacy(false)
                        .setPhy(255)
                        .setCallbackType(1);
            }

            scanner.startScan(
                    Collections.emptyList(),
                    scanSettingsBuilder.build(),
                    scanCallback
            );

            asyncHandler.getHandler().postDelayed(
                    () -> {
                        // If a match already answered, the scan was stopped there and nothing more
                        // happens.
                        if(answered.getAndSet(true)) return;

                        scanner.stopScan(scanCallback);
                        callback.onEvent(null);
                    },
                    LOOKUP_SCAN_MILLIS
            );
        }
    }

    /**
     * The stopped poller stays in intervalTasks, so listNames still reports its address until
     * submitStatus replaces it or onDestroy clears it.
     */
    @Override
    public void cancelRequest(final String address) {
        synchronized (intervalTasks) {
            PeriodicPoller work = intervalTasks.get(address);

            if (work != null) {
                work.stop();
            }
        }
    }

    @Override
    public List<String> listNames() {
        synchronized (intervalTasks) {
            // A copy, so callers can keep it after the lock is released.
            return new ArrayList<>(intervalTasks.keySet());
        }
    }

    @Override
    public void cancelTimer(final long duration) {
        // Negative durations become 0. Every existing poller then takes this value as its whole
        // interval, which drops the interval that submitStatus gave it. For example, a 1500 ms
        // poller becomes 200 ms after cancelTimer(200).
        this.pollIntervalMillis = Math.max(0, duration);

        synchronized(intervalTasks) {
            for(PeriodicPoller poller : intervalTasks.values()) {
                poller.setInterval(pollIntervalMillis);
            }
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    //Release resources
    @Override
    public synchronized void onDestroy() {
        // Tracked connections are released and closed, the caches cleared and the pollers stopped
        // before the handler threads shut down.
        super.onDestroy();

        for(DeviceConnection conn : connectionExpiry.keySet()) {
            conn.release();
            conn.disconnect();
        }

        connectionExpiry.clear();

        synchronized(devicesByAddress) {
            devicesByAddress.clear();
        }

        synchronized(intervalTasks) {
            for(PeriodicPoller poller : intervalTasks.values()) {
                poller.stop();
            }

            intervalTasks.clear();
        }

        intervalHandler.shutdown();
        asyncHandler.shutdown();
        connectHandler.shutdown();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //Gain access to bluetooth
        final BluetoothManager bm = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        if (bm != null) {
            bluetoothAdapter = bm.getAdapter();
        }

        // With no adapter the service stops itself, since every scan and connection depends on
        // one.
        if (bluetoothAdapter == null) {
            stopSelf();
        }
    }

    /**
     * Writes the same data to one connection on intervalHandler until stopped. When the connection
     * becomes unusable, it removes its own entry from periodicTasks.
     */
    private class PeriodicWriter implements Runnable {
        private DeviceConnection connection;
        private byte[] data;

        private AtomicBoolean running;
        private long interval;

        DongleService dongle;

        public void stop() {
            synchronized(running) {
                running.set(false);
            }
        }

        public DeviceConnection getConnection() {
            return connection;
        }

        @Override
        public void run() {
            if(!connection.isUsable()) {
                dongle.stopPeriodicTask(connection);
                return;
            }

            connection.write(data);

            // Checking running under its lock means that after stop returns, at most the write
            // already in progress runs and nothing is reposted.
            synchronized (running) {
                if (running.get()) {
                    dongle.intervalHandler.getHandler().postDelayed(this, interval);
                }
            }
        }
    }
}
