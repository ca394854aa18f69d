/*
 * Repeatedly opens a session for one address through the remote service until stopped.
 * Construction posts the first poll. Each poll calls stopSession when useWrite is set and
 * startSession otherwise, passing a callback that ignores the result, then reposts itself after
 * the current interval.
 */
package com.cyridor.dongle.service;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import app.events.ServiceCallback;
import app.handler.HandlerHolder;
import app.ipc.RemoteService;

final class PeriodicPoller {

    private final String address;
    private final UUID serviceUuid;
    private final UUID writeUuid;
    private final UUID readUuid;
    private final boolean useWrite;

    private final RemoteService dongle;
    private final HandlerHolder handler;

    /**
     * Starts true, so polling begins without a separate start call.
     */
    private final AtomicBoolean running = new AtomicBoolean(true);
    /**
     * Read at each repost, so a new interval takes effect after the delay already pending.
     */
    private long interval;

    public PeriodicPoller(final String address, final long interval, final UUID serviceUuid, final UUID writeUuid, final UUID readUuid, final boolean useWrite, final RemoteService dongle, final HandlerHolder handler) {
        this.address = address;
        this.interval = interval;

        this.serviceUuid = serviceUuid;
        this.writeUuid = writeUuid;
        this.readUuid = readUuid;

        this.useWrite = useWrite;

        this.dongle = dongle;
        this.handler = handler;

        // The first poll runs as soon as the handler reaches it, before any interval has passed.
        handler.getHandler().post(this::poll);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void stop() {
        synchronized(running) {
            running.set(false);
        }
    }

    public void poll() {
        ServiceCallback dummyCallback = (DeviceConnection obj) -> {};

        // Checking and reposting under the lock means that after stop returns, no further poll is
        // scheduled.
        synchronized(running) {
            if(running.get()) {
                if(useWrite)
                    dongle.stopSession(address, serviceUuid, writeUuid, readUuid, dummyCallback);
                else {
                    dongle.startSession(address, serviceUuid, writeUuid, readUuid, dummyCallback);
                }

                handler.getHandler().postDelayed(this::poll, interval);
            }
        }
    }
}
