/*
 * Wraps one lazily created a_2 reader and tracks power and protected-mode flags beside it,
 * serializing reader access through synchronized methods. Most methods delegate straight to the
 * reader. powerOn, powerOff, enterProtectedMode and close also update the flags. processMessages
 * turns Base64 requests into ReaderResponse objects, one per request.
 */
package com.fenvevo.readerlib.mirivo;

import android.util.Base64;

import com.fenvevo.android.logging.Log;
import com.fenvevo.readerlib.model.ChipSigReaderError;
import com.fenvevo.readerlib.model.ReaderResponse;
import com.fenvevo.readerlib.utils.HexUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import q2.a_2;
import q2.b_2;

public class AudioReaderWrapper {
    private AudioReaderFactory mAudioReaderFactory;

    public AudioReaderWrapper(AudioReaderFactory factory) {
        mAudioReaderFactory = factory;
    }

    /**
     * Set only after power-on succeeds; MirivoReaderDetector checks it to decide whether to power
     * on or off.
     */
    private boolean mPoweredOn = false;
    private boolean mProtectedMode = false;

    private a_2 mAudioReader;

    private a_2 getAudioReader() {
        if (mAudioReader == null) {
            mAudioReader = mAudioReaderFactory.getReader();
        }

        return mAudioReader;
    }

    public synchronized void close() {
        mPoweredOn = false;
        mProtectedMode = false;
        getAudioReader().o();
        // Dropping the reference makes the next call ask the factory for a new reader.
        mAudioReader = null;
    }

    public synchronized byte[] enterProtectedMode() throws IOException {
        byte[] result = getAudioReader().u();
        // Set only after the call returns, so a failure leaves the flag unchanged.
        mProtectedMode = true;
        return result;
    }

    public synchronized a_2.b_2 getBattery() throws IOException {
        return getAudioReader().v();
    }

    public synchronized a_2.g_2 getIdent() throws IOException {
        return getAudioReader().z();
    }

    public synchronized int getLastRetries() {
        return getAudioReader().B();
    }

    public synchronized byte[] getLastRevdData() {
        return getAudioReader().A();
    }

    public synchronized byte[] getLastSendData() {
        return getAudioReader().C();
    }

    public synchronized String getSerialNumber() throws IOException {
        return getAudioReader().D();
    }

    public boolean isPoweredOn() {
        return mPoweredOn;
    }

    public boolean isProtectedMode() { return mProtectedMode; }

    public synchronized void powerOff() throws IOException {
        try {
            // Cleared even when the reader is already off.
            mProtectedMode = false;
            if (mPoweredOn) {
                // Cleared before the call, so a failed power-off still leaves the wrapper marked
                // as off, and a later powerOn will power the reader on again.
                mPoweredOn = false;
                getAudioReader().E();
            }
        } catch (IOException e) {
            // on an IO failure during power off the audio reader is closed
            close();
            throw e;
        }
    }

    public synchronized void powerOn() throws IOException {
        if (!mPoweredOn) {
            // If this throws, the flag stays false and the next powerOn tries again.
            getAudioReader().F();
            mPoweredOn = true;
        }
    }

    /**
     * Responses come back in input order; an empty list gives an empty result, and a request that
     * fails keeps null response data.
     */
    public synchronized List<ReaderResponse> processMessages(List<String> base64Messages) {
        List<ReaderResponse> responses = new ArrayList<ReaderResponse>();

        for (String base64Message : base64Messages) {
            Objects.toString(getAudioReader());
            // Decoded outside the try, so malformed Base64 raises IllegalArgumentException out of
            // the method rather than becoming an error response.
            byte[] requestData = Base64.decode(base64Message, Base64.NO_WRAP);
            byte[] responseData = null;
            int errorCode = 0;
            try {
                HexUtils.bsToString(requestData, true);
                responseData = getAudioReader().G(requestData);
            } catch (b_2 ex) {
                Log.e(ex.toString());
                // The reader exception supplies its own code; any other I/O failure counts as 1.
                errorCode = ex.b();
            } catch (IOException ex) {
                Log.e(ex.toString());
                errorCode = 1;
            }
            // Any nonzero code yields a ChipSigReaderError of 1 with null data, so a b_2 code of 5
            // and an IOException produce the same response.
            ReaderResponse response = errorCode == 0 ? new ReaderResponse(responseData) : new ReaderResponse(responseData, new ChipSigReaderError(1));
            responses.add(response);
        }

        return responses;
    }

    public synchronized a_2.c_2 waitForCardAndEMVReset(int timeoutMillis) throws IOException {
        return getAudioReader().Q(timeoutMillis);
    }
}
