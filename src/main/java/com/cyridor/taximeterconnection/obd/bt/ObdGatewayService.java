/*
 * Keeps a Bluetooth RFCOMM link to an OBD adapter and runs queued OBD commands over it. A caller
 * sets the adapter address with setBluetoothAddress, then connect leads to attemptConnect, which
 * opens the socket on a worker thread. On success queueInitJobs queues the reset and setup
 * commands. processQueue takes each job from the inherited commandQueue, runs it on the socket
 * streams, records the outcome in the job status and tells every JobListener. Failed attempts go
 * to reconnect, and stopConnection clears running, empties the queue and closes the socket.
 */
package com.cyridor.taximeterconnection.obd.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Log;

import bluetooth.ConnectionState;

import com.github.pires.obd.commands.protocol.EchoOffCommand;
import com.github.pires.obd.commands.protocol.LineFeedOffCommand;
import com.github.pires.obd.commands.protocol.ObdResetCommand;
import com.github.pires.obd.commands.protocol.SelectProtocolCommand;
import com.github.pires.obd.commands.protocol.TimeoutCommand;

import com.github.pires.obd.enums.ObdProtocols;

import jobs.Job;

import com.github.pires.obd.commands.SpeedCommand;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import com.github.pires.obd.exceptions.UnsupportedCommandException;

public class ObdGatewayService extends AbstractGatewayService {

    private BluetoothDevice remoteDevice = null;
    /**
     * Copy-on-write, so notifyListeners iterates a snapshot, and adding or removing a listener
     * during a notification does not throw ConcurrentModificationException.
     */
    private Set<JobListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Starts empty, so connect refuses to run until setBluetoothAddress supplies an address;
     * attemptConnect also checks it with checkBluetoothAddress.
     */
    private String deviceAddress = "";
    String tag = ObdGatewayService.class.getName();

    /**
     * Runs on the worker thread started by attemptConnect. When running is false nothing is opened
     * and the method goes straight to reconnect; otherwise any previous socket is closed before a
     * new one is created for sppUuid. A connect failure is only logged, so both a thrown
     * IOException and a socket that reports not connected end in reconnect, while success queues
     * the initialization jobs.
     */
    private void connectSocket() throws IOException {
        this.adapter.isEnabled();

        boolean isConnected = false;

        if (this.running) {
            remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);

            // Discovery is cancelled first because an ongoing scan slows down an RFCOMM connect on
            // Android.
            this.adapter.cancelDiscovery();

            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }

            // Instantiate a BluetoothSocket for the remote bluetoothDevice
            // and connect it to a RFCOMM
            // channel.
            this.socket = remoteDevice.createRfcommSocketToServiceRecord(sppUuid);

            try {
                // connect blocks until the link is up or fails, which is why this runs on the
                // worker thread instead of the caller's.
                this.socket.connect();
                isConnected = this.socket.isConnected();
            } catch (IOException e) {
                Log.e(tag, "Connection attempt failed...", e);
            }
        }

        if (isConnected) {
            queueInitJobs();
        } else {
            reconnect();
        }
    }

    /**
     * Called once per processed job from the queue thread, so listeners run on that thread and see
     * the job's status already set.
     */
    private void notifyListeners(Job job) {
        for (JobListener listener : listeners) {
            listener.onJobUpdated(job);
        }
    }

    /**
     * Start and configure the connection to the OBD interface.
     *
     * @throws IOException if connection could not be established
     */
    private void startObdConnection() throws IOException {
        Log.d(tag, "Starting connection to OBD");
        // running is set before attemptConnect because connectSocket checks it on the worker
        // thread and opens nothing while it is false. Any exception tears the connection down and
        // is rethrown wrapped in an IOException.
        running = true;
        try {
            attemptConnect();
        } catch (Exception e) {
            Log.e(tag, "startObdConnection: Could not connect to device",e);
            e.printStackTrace();
            stopConnection();
            throw new IOException(e);
        }
    }

    /**
     * The job should be in state NEW, since processQueue only runs NEW jobs and just logs any
     * other.
     */
    public void enqueueJob(Job job) {
        super.enqueueCommand(job);

    }

    /**
     * Any earlier connect thread is cancelled first. If the adapter is missing or disabled, or the
     * address is invalid, no thread is started and the reconnect loop tries again later.
     */
    @Override
    protected void attemptConnect() {
        if (workerThread != null) workerThread.interrupt();

        this.running = true;

        Log.i(tag, "Attempting to connect...");

        setState(ConnectionState.STATE_CONNECTING);

        // With no adapter, Bluetooth off, or an address that fails checkBluetoothAddress, the
        // state stays STATE_CONNECTING and reconnect schedules the next try.
        if (this.adapter == null || !this.adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            reconnect();
            return;
        }

        this.workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connectSocket();

                    // running may be cleared while connect() is blocking. In that case
                    // the socket that was just opened is closed again.
                    if (!running && socket != null) {
                        try {
                            closeSocket();
                        } catch (IOException e) {
                            Log.e(tag, "Could not close socket: ", e);
                            e.printStackTrace();
                        }
                    }

                } catch (IOException e) {
                    // An IOException escaping connectSocket, such as one from closing the old
                    // socket, closes whatever socket exists; this path calls no reconnect.
                    try {
                        closeSocket();
                    } catch (IOException e2) {
                        Log.e(tag, "Could not close socket: ", e2);
                        e2.printStackTrace();
                    }
                }
            }
        });

        this.workerThread.start();
    }

    /**
     * Needs a device address set beforehand; without one the service is stopped, the state becomes
     * STATE_FAILED and an IOException is thrown. Otherwise any failure from startObdConnection
     * also stops the connection and surfaces as a new IOException without the original cause.
     */
    public void connect() throws IOException {
        if (deviceAddress == null || "".equals(deviceAddress)) {
            Log.e(tag, "No Bluetooth bluetoothDevice has been selected.");
            stopConnection();
            setState(ConnectionState.STATE_FAILED);
            throw new IOException();
        } else {
            this.adapter.getRemoteDevice(deviceAddress);
            this.adapter.cancelDiscovery();

            try {
                startObdConnection();
            } catch (Exception e) {
                Log.e(tag, "There was an error while establishing connection. -> ");
                stopConnection();
                throw new IOException();
            }

        }
    }

    /**
     * Runs on the worker thread right after the socket connects, so STATE_CONNECTED is reported
     * before any command has been answered.
     */
    protected void queueInitJobs() {
        Log.d(tag, "Queueing initialization jobs.");
        setState(ConnectionState.STATE_CONNECTED);

        try {
            // The one-second sleeps after the reset and after protocol selection block the worker
            // thread and only delay enqueueing; processQueue runs the commands in queue order as
            // they arrive.
            enqueueJob(new Job(new ObdResetCommand()));
            Thread.sleep(1000);
            enqueueJob(new Job(new EchoOffCommand()));
            enqueueJob(new Job(new EchoOffCommand()));
            enqueueJob(new Job(new LineFeedOffCommand()));
            enqueueJob(new Job(new TimeoutCommand(0x3e)));

            SelectProtocolCommand cmd = new SelectProtocolCommand(ObdProtocols.AUTO);
            enqueueJob(new Job(cmd));
            Thread.sleep(1000);

            enqueueJob(new Job(new SpeedCommand()));
            enqueueJob(new Job(new SpeedCommand()));
            enqueueJob(new Job(new SpeedCommand()));
            enqueueJob(new Job(new SpeedCommand()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.sequence = 0L;

        Log.d(tag, "Initialization jobs queued.");
    }

    /**
     * Loops until its thread is interrupted, taking one job at a time. Only NEW jobs run: they
     * move to RUNNING, then to FINISHED, or to EXECUTION_ERROR when the socket is not connected.
     * UnsupportedCommandException gives NOT_SUPPORTED, an IOException whose message contains
     * "Broken pipe" gives BROKEN_PIPE, and any other IOException or exception gives
     * EXECUTION_ERROR.
     */
    @Override
    protected void processQueue() {
        Job job = null;
        while (!Thread.currentThread().isInterrupted()) {
            // Reset on each pass so a job from the previous iteration is not reported again if
            // take is interrupted.
            job = null;
            try {
                job = commandQueue.take();

                if (job.getStatus().equals(Job.JobStatus.NEW)) {
                    job.setStatus(Job.JobStatus.RUNNING);
                    if (socket.isConnected()) {
                        job.getCommand().run(socket.getInputStream(), socket.getOutputStream());
                        job.setStatus(Job.JobStatus.FINISHED);
                    } else {
                        job.setStatus(Job.JobStatus.EXECUTION_ERROR);
                        Log.e(tag, "Cant run command on a closed socket");
                    }
                } else
                    Log.e(tag, "Job state was not new, so it shouldn't be in queue.");
            } catch (InterruptedException e) {
                Log.d(tag, "executeQueue: interupted");
                job = null;
                // The interrupt flag is restored so the while condition sees it and the loop ends.
                Thread.currentThread().interrupt();
            } catch (UnsupportedCommandException u) {
                if (job != null) {
                    job.setStatus(Job.JobStatus.NOT_SUPPORTED);
                }
                Log.d(tag, "Command not supported. -> " + u.getMessage());
            } catch (IOException io) {
                if (job != null) {
                    if (io.getMessage() != null && io.getMessage().contains("Broken pipe"))
                        job.setStatus(Job.JobStatus.BROKEN_PIPE);
                    else
                        job.setStatus(Job.JobStatus.EXECUTION_ERROR);
                }
                Log.e(tag, "IO error. -> " + io.getMessage());
            } catch (Exception e) {
                if (job != null) {
                    job.setStatus(Job.JobStatus.EXECUTION_ERROR);
                    Log.e(tag, "Failed to run command " + job.getCommand().getName() + ". -> " + e.getMessage());
                }
            }

            // Every job taken from the queue is reported once, whatever its final status,
            // including jobs passed over because they were not NEW.
            if (job != null) {
                this.notifyListeners(job);
            }

        }
    }

    public void addListener(JobListener listener) {
        listeners.add(listener);
    }

    /**
     * Acts only when the disconnected device has the same address as remoteDevice and a socket
     * exists; reconnect is scheduled before the socket is closed. Other devices, or a disconnect
     * before any remote device is known, are ignored.
     */
    @Override
    protected void onAclDisconnected(Intent intent) {
        Log.i(tag, "ACL Disconnect Received:" + intent.getAction());

        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        if (remoteDevice != null) {
            if (device.getAddress().equals(remoteDevice.getAddress())) {

                if (socket != null) {
                    reconnect();
                    try {
                        closeSocket();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Any bond state change closes the current socket, whatever the new state or device.
     */
    @Override
    protected void onBondStateChanged(Intent intent) {
        intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);

        try {
            closeSocket();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null address leaves remoteDevice as it was; a malformed one makes getRemoteDevice throw
     * IllegalArgumentException.
     */
    public void setBluetoothAddress(String address) {
        this.deviceAddress = address;
        if (deviceAddress != null) {
            remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
        }
    }

    /**
     * Clearing running first makes a worker thread still inside connect close its socket
     * afterwards; clearing the queue drops pending jobs without notifying listeners, and stopSelf
     * then stops the service.
     */
    public void stopConnection() {

        running = false;
        commandQueue.clear();

        try {
            closeSocket();
        } catch (IOException e) {
            e.printStackTrace();
        }
        stopSelf();
    }

    public void removeListener(JobListener listener) {
        listeners.remove(listener);
    }


    /**
     * Receives job outcomes on the queue-processing thread, once for each job taken from the
     * queue.
     */
    public interface JobListener {
        void onJobUpdated(Job job);
    }
}
