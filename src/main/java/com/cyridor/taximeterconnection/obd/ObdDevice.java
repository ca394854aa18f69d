/*
 * Reads vehicle speed from an OBD adapter over Bluetooth through a bound ObdGatewayService and
 * keeps the latest value for getValue. setCallback binds the service and registers for local
 * "obd.connectionChanged" broadcasts. Once the service is bound, initiate gives it the address and
 * starts a connection. Connection states arrive in onReceive and go to setState, where
 * STATE_CONNECTED starts the base-class timeout. While polling, a SpeedCommand is queued whenever
 * the service is connected and idle, and each finished job marks the device ready and stores the
 * speed. destroy disconnects, unregisters the receiver and unbinds.
 */
package com.cyridor.taximeterconnection.obd;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyridor.taximeterconnection.generic.ExternalDeviceImpl;
import com.cyridor.taximeterconnection.obd.bt.AbstractGatewayService;
import com.cyridor.taximeterconnection.obd.bt.ObdGatewayService;

import com.github.pires.obd.commands.SpeedCommand;

import jobs.Job;

import java.io.IOException;

import ui.Notifier;

import resources.Strings;

import bluetooth.ConnectionState;

public class ObdDevice extends ExternalDeviceImpl implements ObdGatewayService.JobListener {
    private String tag = ObdDevice.class.getName();

    private ObdGatewayService service;
    /**
     * True from onServiceConnected until the service disconnects or is unbound; it guards queuing
     * jobs on service.
     */
    private boolean bound;
    /**
     * True from bindService in setCallback until unbindGatewayService, whether or not the
     * connection has arrived.
     */
    private boolean serviceBound;
    /**
     * Latest metric speed from a finished SpeedCommand; 0 until the first one finishes.
     */
    private int value;
    /**
     * Records that polling was requested, so a later connected broadcast can restart the loop.
     */
    private boolean polling = false;
    private Handler handler;
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // A request is queued only once the previous one has drained, so requests never pile
            // up. The task reposts itself every 100 ms until its handler's callbacks are removed.
            if (service != null && service.isConnected() && service.isQueueEmpty()) {
                requestValue();
            }

            handler.postDelayed(pollTask, 100);
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(tag, "ObdGatewayService connected");
            ObdDevice.this.service = (ObdGatewayService) ((AbstractGatewayService.LocalBinder) service).getService();
            if (callback != null) callback.onReady();
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            setState(ConnectionState.STATE_NONE);
            bound = false;
        }
    };

    private void unbindGatewayService() {
        // The serviceBound guard makes repeat calls no-ops. The unbind runs whenever setCallback
        // bound the service, even before it connected.
        if (serviceBound) {
            // The connection is stopped only if one exists; the unbind below runs either way.
            if (bound && service.isConnected()) {
                service.removeListener(this);
                service.stopConnection();
            }

            getContext().unbindService(serviceConnection);
            serviceBound = false;
            bound = false;
        }
    }


    public ObdDevice(Context context) {
        this.setContext(context);
    }

    private void requestValue() {
        if (bound) {
            service.enqueueJob(new Job(new SpeedCommand()));
        }
    }

    private void registerConnectionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("obd.connectionChanged");

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(this, filter);
    }


    public int getValue() {
        return value;
    }

    public void startPolling() {
        this.polling = true;

        // Any earlier loop is cancelled first, so repeated calls never run two poll loops.
        if (this.handler != null) this.handler.removeCallbacksAndMessages(null);
        this.handler = new Handler();
        this.handler.post(pollTask);
    }

    public void stopPolling() {
        this.polling = false;

        if (this.handler != null) this.handler.removeCallbacksAndMessages(null);
        this.handler = null;
    }


    @Override
    public void onJobUpdated(Job job) {
        if (job.getStatus().equals(Job.JobStatus.EXECUTION_ERROR)) {

        } else if (job.getStatus().equals(Job.JobStatus.BROKEN_PIPE)) {
            // A broken pipe halts the poll loop and asks the service to reconnect. Polling stays
            // requested, so the next connected broadcast restarts it.
            if (bound) {
                Log.e(tag, "stateUpdate: Broken pipe");
                if (handler != null) handler.removeCallbacksAndMessages(null);
                if (this.service != null) this.service.reconnect();
            }
        } else if (job.getStatus().equals(Job.JobStatus.NOT_SUPPORTED)) {

        } else if (job.getStatus().equals(Job.JobStatus.FINISHED)) {
            // Any finished job marks the device ready, which keeps the base-class timeout from
            // disconnecting it.
            if (!ready) setReady(true);
            if (job.getCommand() instanceof SpeedCommand) {
                this.value = ((SpeedCommand) job.getCommand()).getMetricSpeed();
            }
        }
    }

    @Override
    public void setCallback(ReadyCallback callback) {
        Intent intent = new Intent(getContext(), ObdGatewayService.class);
        // bindService returns before the service is connected, and service is filled in later by
        // onServiceConnected.
        getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
        this.callback = callback;
        registerConnectionReceiver();
    }


    @Override
    public void initiate() {
        // With no adapter the user is told Bluetooth is unsupported; if it is off they are asked
        // to enable it, and no connection starts.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            Notifier.showBluetoothUnsupported(getContext());
        } else if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Notifier.showToast(getContext(), Strings.bluetoothDisabled);
            Notifier.requestEnableBluetooth(getContext(), 8163);
        } else {
            setState(ConnectionState.STATE_INITIATING);

            // If the service is not bound yet, the state stays STATE_INITIATING and no connection
            // is attempted.
            if (this.service != null) {
                this.service.addListener(this);
                this.service.setBluetoothAddress(this.address);
                try {
                    this.service.connect();
                } catch (IOException e) {
                    Log.e(tag, "initiateConnection: Could not initiate connection", e);
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void disconnect() {
        // stopPolling clears the polling flag, so connected broadcasts after this do not restart
        // the loop.
        if (this.service != null) this.service.stopConnection();
        stopPolling();
    }

    @Override
    public void destroy() {
        disconnect();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this);
        this.unbindGatewayService();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            if ("obd.connectionChanged".equals(intent.getAction())) {
                ConnectionState state = (ConnectionState) intent.getSerializableExtra("connection_state");
                setState(state);
                // setState runs first so the timeout is scheduled, and polling restarts only if it
                // had been requested.
                if (state.equals(ConnectionState.STATE_CONNECTED) && this.polling) {
                    Log.d(tag, "onReceive: Got connected state update");
                    startPolling();
                }
            }
        }
    }

    @Override
    protected void notifyTimeout() {
        String message = getContext().getString(Strings.timeoutTitle) + ": " + getContext().getString(Strings.timeoutMessage);
        Notifier.showNotification(getContext(), message);
    }
}
