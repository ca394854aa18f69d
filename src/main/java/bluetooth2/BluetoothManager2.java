/*
 * Tracks nearby Bluetooth devices from two sources, classic discovery broadcasts and low-energy
 * scan results, and merges sightings by address into one list. It also builds a connection object
 * for a given spec. The constructor registers the broadcast receiver, which also ends a pending
 * bond wait when the awaited device bonds or fails. A separate receiver answers pairing requests
 * with a PIN passed in through a waiter, and hands the confirmation back the same way. Both the
 * receiver and the LE callback lock the shared device list before touching it.
 */
package bluetooth2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;
import android.util.Log;

import app.device.protocol.HexUtil;
import app.device.protocol.ProtocolListener;

import btconnection.BtConnection;
import channelconnection.ChannelConnection;

import spec.ChannelSpec;
import spec.ConnectionSpec;

import tax.forms.TaxTypeRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import util.ActionSubmitPin;
import util.ByteArrayUtil;
import util.Waiter;

@SuppressLint("MissingPermission")
public class BluetoothManager2 {

    /**
     * Classic discovery hits become new list entries, and bond state changes can end the bond
     * wait; other actions are ignored.
     */
    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                BluetoothDevice bluetooth= intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d("BTMNG","Discovered: " +(bluetooth.getName()==null ? "null" : bluetooth.getName())+" ["+bluetooth.getAddress()+"]");
                DiscoveredDevice d =new DiscoveredDevice();
                d.device = bluetooth;
                // Without an RSSI extra, the entry gets Short.MIN_VALUE.
                d.rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI,Short.MIN_VALUE);

                // A device already listed by address is left untouched, so a repeat classic
                // sighting does not refresh its RSSI.
                synchronized(devices) {
                    boolean found=false;
                    for(DiscoveredDevice dev: devices) {
                        if(d.device.getAddress().equals(dev.device.getAddress())) {
                            found=true;
                            break;
                        }
                    }
                    if(!found)devices.add(d);
                }
            } else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
                BluetoothDevice bd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int state=intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,-1);

                // release the bond wait once the awaited device is bonded or bonding failed
                if(bondState.isWaiting()) {
                    // The waiter's result is taken to be the device being bonded; other addresses
                    // are ignored, and BOND_BONDING keeps the wait open.
                    Object dev = bondState.result;
                    if ((dev != null) && (((BluetoothDevice) dev).getAddress().equals(bd.getAddress()))) {
                        if(state == BluetoothDevice.BOND_NONE || state == BluetoothDevice.BOND_BONDED) {
                            bondState.release();
                        }
                    }
                }
            }
        }
    };
    /**
     * 0 is idle; stopScanning treats 1 as classic discovery and 2 as an LE scan.
     */
    int scanState=0;

    BluetoothAdapter adapter;
    Context context;
    List<DiscoveredDevice> devices;
    /**
     * When a queued task reports a result, any active scan is stopped.
     */
    ActionSubmitPin taskQueue=new ActionSubmitPin();
    public BluetoothManager2(Context context){
        taskQueue.setCallback(new ActionSubmitPin.Callback() {
            @Override
            public void onResult(Object result) {
                stopScanning();
            }
        });
        this.context=context;
        // getDefaultAdapter returns null on hardware without Bluetooth.
        adapter=BluetoothAdapter.getDefaultAdapter();
        devices=new ArrayList<DiscoveredDevice>();
        IntentFilter intf=new IntentFilter(BluetoothDevice.ACTION_FOUND);
        intf.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(foundReceiver, intf);
        intf = new IntentFilter();
    }


    /**
     * Picks the transport by the channel type string and wraps it in a TaxTypeRegistry; an unknown
     * type yields null, which callers must handle.
     */
    public TaxTypeRegistry createConnection(ProtocolListener listener, ConnectionSpec spec){
        if(spec.getChannel().getType().equals(BluetoothConnection.TYPE)){
            return new TaxTypeRegistry(new BtConnection(listener, spec));
        }else if(spec.getChannel().getType().equals(ChannelSpec.TYPE)){
            return new TaxTypeRegistry(new ChannelConnection(listener, spec));
        }else return  null;
    }

    /**
     * A second call finds scanState 0 and returns at once; otherwise queued work is cancelled
     * before the matching scan is stopped.
     */
    public void stopScanning() {
        if(scanState==0)return;

        taskQueue.cancel();
        if(scanState==1) {
            adapter.cancelDiscovery();
        }else if(scanState==2){
            adapter.getBluetoothLeScanner().stopScan(leScanCallback);
        }
        scanState=0;
    }


    /**
     * Unlike the classic receiver, a repeat LE sighting updates the existing entry: its RSSI is
     * overwritten, and its UUIDs and scan records are merged in.
     */
    ScanCallback leScanCallback=new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice bluetooth= result.getDevice();
            ScanRecord scanRecord=result.getScanRecord();
            // Logging is wrapped so that a failure building the message, such as a null scan
            // record, does not skip the list update.
            try {
                Log.d("BTMNG", " Discovered[" + callbackType + "]: " + (bluetooth.getName() == null ? "null" : bluetooth.getName()) + " [" + bluetooth.getAddress() + "] Rssi: " + result.getRssi() + " Adv: " + HexUtil.toHexString(scanRecord.getBytes()));
            }catch (Exception ex){
                ex.printStackTrace();
            }
            synchronized(devices) {
                boolean found=false;
                DiscoveredDevice d=null;
                for(DiscoveredDevice dev: devices) {
                    if(bluetooth.getAddress().equals(dev.device.getAddress())) {
                        found=true;
                        d=dev;
                        break;
                    }
                }
                if(!found) {
                    d = new DiscoveredDevice();
                    d.device = bluetooth;
                }

                d.rssi = result.getRssi();


                // UUIDs are compared with equals, so each entry keeps the union of all UUIDs it
                // has advertised, without duplicates.
                if(scanRecord!=null && scanRecord.getServiceUuids()!=null)
                    for(ParcelUuid pid:scanRecord.getServiceUuids()){
                        UUID uuid=pid.getUuid();
                        boolean f=false;
                        for(int i=0;i<d.serviceUuids.size();i++)
                            if(d.serviceUuids.get(i).equals(uuid)){
                                f=true;
                                break;
                            }
                        if(!f)d.serviceUuids.add(uuid);
                    }


                    // A record is kept only when it is non-null and its bytes match none already
                    // stored.
                    boolean add=scanRecord!=null;
                for(int ik=0;add && ik<d.scanRecords.size();ik++){
                    ScanRecord sr=d.scanRecords.get(ik);
                    if(ByteArrayUtil.matches(sr.getBytes(),scanRecord.getBytes())){
                        add=false;
                    }
                }
                if(add)d.scanRecords.add(scanRecord);


                if(bluetooth.getName()!=null)
                    if(bluetooth.getName().startsWith("DGTX_MDT")){
                        String s=String.valueOf(scanRecord);

                }

                // New entries join the list only once filled, still under the lock.
                if(!found)devices.add(d);
            }
        }
    };

    /**
     * Read by PairingReceiver, which casts its result to String, so a PIN must be set before a
     * pairing request arrives.
     */
    Waiter pinState=new Waiter(false);
    PairingReceiver pairingReceiver= new PairingReceiver();
    IntentFilter pairingFilter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
    /**
     * Its result must be the awaited BluetoothDevice, because the found receiver casts it and
     * compares addresses.
     */
    Waiter bondState=new Waiter(true);
    public interface Notifier{}
    class PairingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST))
            {
                try
                {
                    // The literal key is the value of BluetoothDevice.EXTRA_DEVICE.
                    BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    Log.d("Bonded", String.valueOf(device.getName()));
                    Log.i("BTMDGTX", "Paring broadcast received  " + device.getName());
                    // the waiter holds the PIN on entry and the confirmation result on exit
                    device.setPin(((String) pinState.result).getBytes());
                    boolean confirmed = device.setPairingConfirmation(true);
                    pinState.result=confirmed;
                    Log.i("BTMDGTX", "ParingConfirmation: "+confirmed);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    // Any failure, including a missing PIN, reports false.
                    pinState.result=false;
                }
                // The release sits outside the try, so the waiting side is woken even when pairing
                // threw.
                pinState.release();
            }

        }
    };

    /**
     * Only logs advertising outcomes; errorCode is the platform's failure code.
     */
    private AdvertiseCallback advertiseCallback=new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            Log.w("BTMNG", "Peripheral Advertise Failed: " + errorCode);
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            Log.i("BTMNG", "Peripheral Advertise Started.");
        }
    };
}
