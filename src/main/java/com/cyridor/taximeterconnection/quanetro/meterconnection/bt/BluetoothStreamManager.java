/*
 * Reads a Bluetooth input stream in a loop, splits the bytes into frames and hands each frame to a
 * subclass. A single-thread executor runs the writer that the subclass supplies. run() blocks, so
 * it needs its own thread. It starts the writer, reads up to 64 bytes at a time and appends them
 * to a shared buffer. Each time the buffer ends with the subclass delimiter and hasCompleteFrame
 * agrees, the whole buffer goes to onFrame and is then cleared. On a read error or end of stream
 * it stops the writer, broadcasts "meter.disconnected" locally and ends the loop.
 */
package com.cyridor.taximeterconnection.quanetro.meterconnection.bt;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import protocol.S600Codec;

public abstract class BluetoothStreamManager<K> implements Runnable {
    private static final String TAG = "com.cyridor.taximeterconnection.quanetro.meterconnection.bt.a";

    private final InputStream input;
    private final OutputStream output;
    /**
     * Bytes build up here across reads, so one frame may span several input.read calls.
     */
    private final List<Byte> buffer;
    protected final LinkedBlockingQueue<byte[]> outgoing;
    /**
     * broadcast uses the context through this reference, so it has to still be reachable when a
     * disconnect is reported.
     */
    protected final WeakReference<Context> contextRef;
    private ExecutorService executor;
    /**
     * run() sets this to true, and the loop ends once it becomes false.
     */
    protected boolean running;

    public BluetoothStreamManager(Context context, InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
        this.buffer = new ArrayList<>();
        this.contextRef = new WeakReference<>(context);
        this.outgoing = new LinkedBlockingQueue<>();
        this.executor = Executors.newSingleThreadExecutor();
        this.running = false;
    }

    private void writeBytes(byte[] data) throws IOException {
        output.write(data);
        output.flush();
    }

    /**
     * The check runs after every single byte. With a 2-byte delimiter and 5 buffered bytes, the
     * iterator starts at index 3 and compares bytes 3 and 4 with delim[0] and delim[1].
     */
    private void parseBytes(byte[] input, int size) {
        byte[] delim = getDelimiter();
        for (int i = 0; i < size; i++) {
            this.buffer.add(input[i]);
            if (this.buffer.size() >= delim.length) {
                boolean isDelimiter = true;
                Iterator it = this.buffer.listIterator(this.buffer.size() - delim.length);
                int c = 0;
                while (it.hasNext()) {
                    Byte bObj = (Byte) it.next();
                    byte b = bObj.byteValue();
                    if (delim[c] != b) {
                        isDelimiter = false;
                        break;
                    }
                    c++;
                }
                if (isDelimiter) {
                    // If the codec rejects the frame, the buffer is kept and keeps growing until a
                    // later delimiter completes it.
                    if (this.hasCompleteFrame(this.buffer)) {
                        // onFrame gets the live buffer, which is cleared right after it returns,
                        // so anything kept must be copied.
                        onFrame(this.buffer);
                        this.buffer.clear();
                    }
                }
            }
        }
    }

    /**
     * Check whether the provided buffer content is eligible for processing
     */

    protected boolean hasCompleteFrame(List<Byte> input) {
        // S600Codec.findFrameEnd returns -1 when no frame end is found. The buffer qualifies only
        // when an index is found and is smaller than the buffer size.
        int startIndex = S600Codec.findFrameEnd(input);
        return startIndex != -1 && input.size() > startIndex;
    }

    protected abstract void onFrame(List<Byte> input);

    protected abstract byte[] getDelimiter();

    protected abstract Runnable createWriter();

    protected void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this.contextRef.get()).sendBroadcast(intent);
    }

    public void onAttach(Context context) {

    }

    private void notifyDisconnected() {
        Intent intent = new Intent();
        intent.setAction("meter.disconnected");
        broadcast(intent);
    }

    /**
     * This writes on the calling thread; an IOException is printed and swallowed, so the caller
     * never learns that the write failed.
     */
    protected void send(byte[] data) {
        try {
            writeBytes(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This only queues the bytes. Nothing in this class takes them from outgoing, so the writer
     * from createWriter has to drain it.
     */
    protected void enqueue(byte[] data) {
        this.outgoing.add(data);
    }

    private void restartWorker() {
        // shutdownNow interrupts any earlier writer before a new executor starts a fresh one,
        // which leaves one writer per run.
        executor.shutdownNow();
        executor = Executors.newSingleThreadExecutor();
        executor.execute(createWriter());
    }

    @Override
    public void run() {
        Log.i(TAG, "Start running stream manager");

        byte[] buffer = new byte[64];
        int bytes;
        this.running = true;

        restartWorker();
        while (running) {
            try {
                // Read from the InputStream
                bytes = input.read(buffer);

                // End of stream is turned into an IOException so it takes the same disconnect path
                // as a read failure.
                if (bytes == -1) {
                    throw new IOException();
                }

                parseBytes(buffer, bytes);
            } catch (IOException e) {
                Log.e(TAG, "disconnected", e);
                // The writer is stopped before the disconnect broadcast, and clearing running ends
                // the read loop.
                this.executor.shutdownNow();
                notifyDisconnected();
                this.running = false;
            }
        }
    }
}
