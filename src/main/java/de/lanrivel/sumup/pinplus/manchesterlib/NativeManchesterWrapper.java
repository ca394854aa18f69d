/*
 * Process-wide singleton that passes Manchester-coded data between Java and a native library over
 * audio, running either the base codec's path or a native OpenSL path chosen by a static flag.
 * Sends run on one single-thread executor and native send and receive callbacks on another, where
 * they are handed to the current delegate. getInstance sizes buffers from the device's output
 * rate, start may replace that rate from AudioConfig, and setUseOpenSL refuses to switch while the
 * current path is active.
 */
package de.lanrivel.sumup.pinplus.manchesterlib;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NativeManchesterWrapper extends ManchesterCodec implements ManchesterDelegate {
    private static final String LOG_TAG = NativeManchesterWrapper.class.getSimpleName();
    /**
     * Both executors are single-threaded: sends run one at a time in call order, and delegate
     * callbacks run in their own queue apart from sends.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private static final ExecutorService callbackExecutorService = Executors.newSingleThreadExecutor();

    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Shared by every use of the singleton; set in getInstance, and the rate is overwritten by
     * start.
     */
    private static int sSampleRate;
    private static int sDataBufferShortsCount;
    private static int sTrackBufferBytesCount;
    private static boolean sUseOpenSL = false;

    /**
     * Kept within 4 to 20 by the setter; send divides the sample rate by it for the base
     * frequency, for example 44100 / 8 = 5512.5.
     */
    private volatile int mSampleRateDivider = 8;

    private volatile ManchesterDelegate delegate;
    private boolean hasDelegate;

    private static volatile NativeManchesterWrapper sInstance;

    static {
        System.loadLibrary("NativeManchesterWrapper");
    }

    private native void addSamples(short[] inBuf);

    private native int openSLStart();

    private native void openSLStop();

    private native void openSLClose();

    private native long openSLOpen(int sampleRate, int bufferSize, int optionalParam);

    private native void getOutputSamples(int bufSizeShorts, short[] outBuf);

    private native boolean openSLIsRunning();

    private native void sendData(byte[] data, float baseFrequency, float sampleRate);


    private NativeManchesterWrapper(int sampleRate, int outputBufferSize) throws IOException {
        super(sampleRate, outputBufferSize);
    }

    public static synchronized NativeManchesterWrapper getInstance() throws IOException {
        if (sInstance != null) {
            return sInstance;
        }
        // Sizes are computed only on the first call; the buffer holds 16-bit samples, so its short
        // count is half the byte count, for example 3528 bytes give 1764 shorts.
        sSampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);

        sTrackBufferBytesCount = AudioTrack.getMinBufferSize(sSampleRate, AudioFormat.CHANNEL_OUT_STEREO, ENCODING);
        sDataBufferShortsCount = sTrackBufferBytesCount / 2;

        sInstance = new NativeManchesterWrapper(sSampleRate, sDataBufferShortsCount);
        return sInstance;
    }

    // Called from native code
    private static void nativeOnReceived(final int ch, final byte[] data) {
        // The callback moves to the callback queue so the native thread is not blocked.
        // The delegate is read when the task runs, so clearing the delegate first suppresses it.
        callbackExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // Relies on getInstance having set sInstance before native code calls back.
                ManchesterDelegate d = sInstance.delegate;
                if (d != null) {
                    d.onReceived(ch, data);
                }
            }
        });
    }

    // Called from native code
    private static void nativeOnSent(final int ch) {
        callbackExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                ManchesterDelegate d = sInstance.delegate;
                if (d != null) {
                    d.onSent(ch);
                }
            }
        });

    }

    public synchronized int getSampleRateDivider() {
        return mSampleRateDivider;
    }

    @Override
    public void onReceived(int channel, byte[] data) {
        Log.d(LOG_TAG, "onReceived");
    }

    @Override
    public void onSent(int channel) {
        Log.d(LOG_TAG, "onSent");
    }

    @Override
    protected int process(short[] samplesIn, short[] samplesOut) {
        // Output is pulled from the native side into the inherited outBuf before the inherited
        // inBuf is passed to addSamples.
        getOutputSamples(bufSizeShorts, outBuf);
        addSamples(inBuf);
        return 0;

    }

    @Override
    public synchronized void release() {
        // The path is chosen by the current flag; the OpenSL path stops before it closes.
        if (!sUseOpenSL) {
            super.release();
            return;
        }

        openSLStop();
        openSLClose();
    }

    public void send(final byte[] data) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Rate and divider are read when the task runs, so a change made while the task is
                // queued applies to it.
                NativeManchesterWrapper.this.sendData(data, ((float) NativeManchesterWrapper.sSampleRate) / NativeManchesterWrapper.this.mSampleRateDivider, (float) NativeManchesterWrapper.sSampleRate);
            }
        });
    }

    public synchronized void setDelegate(ManchesterDelegate delegate) {
        this.delegate = delegate;
        hasDelegate = delegate != null;
    }

    public synchronized void setSampleRateDivider(int sampleRateDivider) {
        // Both bounds are inclusive: 4 and 20 are accepted, 3 and 21 throw.
        if (sampleRateDivider < 4) {
            throw new IllegalArgumentException("Divider to small ( >= 4)");
        }
        if (sampleRateDivider > 20) {
            throw new IllegalArgumentException("Divider to large ( <= 20)");
        }
        mSampleRateDivider = sampleRateDivider;
        Log.v(LOG_TAG, "Set devider: " + mSampleRateDivider);
    }

    public synchronized boolean setUseOpenSL(boolean useOpenSL) {
        // The check uses the path now selected, not the requested one: false while OpenSL is
        // running, or while the base class holds a track.
        if (sUseOpenSL && openSLIsRunning())
            return false;

        if (!sUseOpenSL && track != null)
            return false;

        sUseOpenSL = useOpenSL;
        return true;
    }

    @Override
    public synchronized void start(Context context) throws IOException {
        int sampleRate;

        AudioConfig config = AudioConfig.fromContext(context);

        sampleRate = config.getSampleRate();
        // The static rate is replaced before either path starts, so later sends use the configured
        // rate.
        sSampleRate = sampleRate;

        if (!sUseOpenSL) {
            super.start(context);
            return;
        }
        // The last argument is 1 only for the voice recognition audio source, else 0.
        openSLOpen(sampleRate, config.getBufferSize(), mAudioSource == MediaRecorder.AudioSource.VOICE_RECOGNITION ? 1 : 0);

        openSLStart();
    }

    public boolean usesOpenSL() {
        return sUseOpenSL;
    }
}
