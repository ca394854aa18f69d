/*
 * Detects which reader is plugged in by powering it on, reading its identity and choosing a device
 * class from the name. It then fills in the device's name, version, serial number and battery
 * level. Whatever happens, the reader is powered off and closed before returning, and a failed
 * power-off discards the result. Failures yield null. ArrayIndexOutOfBoundsException during
 * detection is also reported to the backend together with the last exchanged bytes.
 */
package com.fenvevo.readerlib.mirivo;

import android.content.Context;

import com.fenvevo.android.logging.Log;
import com.fenvevo.readerlib.CardReaderManager;
import com.fenvevo.readerlib.Devices.CardReaderDevice;
import com.fenvevo.readerlib.Devices.MirivoEmvChipReaderDevice;
import com.fenvevo.readerlib.Devices.MirivoTRRSChipReaderDevice;
import com.fenvevo.readerlib.model.BackendLogEvent;
import com.fenvevo.readerlib.utils.HexUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import q2.a_2;

public class MirivoReaderDetector {
    /**
     * String.matches must cover the whole name, so the surrounding wildcards let each tag appear
     * anywhere in it.
     */
    public static final String SCR_REGEX = ".*SCR.*";
    public static final String EMV_REGEX = ".*EMV.*";
    public static final String MSR_REGEX = ".*MSR.*";

    private final CardReaderManager mManager;
    private final AudioReaderWrapper mAudioReaderWrapper;

    /**
     * Lets a prepared wrapper be supplied instead of one built from a Context.
     */
    protected MirivoReaderDetector(CardReaderManager manager, AudioReaderWrapper wrapper) {
        mAudioReaderWrapper = wrapper;
        mManager = manager;
    }

    public MirivoReaderDetector(Context context, CardReaderManager manager) {
        this(manager, new AudioReaderWrapper(new AudioReaderFactoryImpl(context)));
    }

    /**
     * Builds {"chipsig_exception": {type, message, lastSentData, lastRecvData, lastRetries}} and
     * hands it to the shared CardReaderManager instance rather than mManager.
     */
    private void sendExceptionToLogger(Exception e) {
        try {
            JSONObject chipSigException = new JSONObject();
            chipSigException.put("type", e.getClass().getCanonicalName());
            chipSigException.put("message", e.getMessage());
            chipSigException.put("lastSentData", HexUtils.nullSafeBsToString(mAudioReaderWrapper.getLastSendData(), false));
            chipSigException.put("lastRecvData", HexUtils.nullSafeBsToString(mAudioReaderWrapper.getLastRevdData(), false));
            chipSigException.put("lastRetries", mAudioReaderWrapper.getLastRetries());

            JSONObject wrapper = new JSONObject();
            wrapper.put("chipsig_exception", chipSigException);

            CardReaderManager.getInstance().logToBackend(new BackendLogEvent(wrapper));
        } catch (IOException | JSONException jsonEx) {
            Log.e("Exception while analysing exception", jsonEx);
        }
    }

    public CardReaderDevice getConnectedDevice() {
        CardReaderDevice discoveredDevice = null;
        try {
            if (!mAudioReaderWrapper.isPoweredOn()) {
                mAudioReaderWrapper.powerOn();
            }
            a_2.g_2 ident = mAudioReaderWrapper.getIdent();

            String deviceName = ident.a;

            CardReaderDevice device = null;
            // Order decides overlaps: an MSR name is refused before the other checks, and a name
            // containing both SCR and EMV becomes a TRRS chip reader. A name matching none leaves
            // device null.
            if (deviceName.matches(MSR_REGEX)) {
                // Thrown so the IOException handler below logs it and null is returned.
                throw new IOException("MSR is not supported anymore");
            } else if (deviceName.matches(SCR_REGEX)) {
                device = new MirivoTRRSChipReaderDevice(mManager);
            } else if (deviceName.matches(EMV_REGEX)) {
                device = new MirivoEmvChipReaderDevice(mManager);
            }

            if (device != null) {
                device.setDeviceName(ident.a);
                device.setDeviceVersion(ident.b);
                device.setSerialNumber(mAudioReaderWrapper.getSerialNumber());


                try {
                    // Battery is read twice; a b_2 from either read records -1 instead of failing
                    // detection, and a null result leaves the level unset.
                    if (mAudioReaderWrapper.getBattery() != null) {
                        device.setBatteryLevel(mAudioReaderWrapper.getBattery().a);
                    }
                } catch (q2.b_2 ex) {
                    device.setBatteryLevel(-1);
                }
            }
            // only a fully detected device is reported
            discoveredDevice = device;
        } catch (IOException ex) {
            Log.e("IOException during MirivoReaderDetection. Failed to detect Mirivo reader", ex);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("ArrayIndexOutOfBoundsException during MirivoReaderDetection. Fatal error in Mirivo Reader Library");
            // Runs in the catch, before finally closes the reader, so the logged bytes and retries
            // come from the failing exchange.
            sendExceptionToLogger(e);
        } finally {
            try {
                if (mAudioReaderWrapper.isPoweredOn()) {
                    mAudioReaderWrapper.powerOff();
                }
            } catch (Exception e) {
                Log.e("In finally: Exception while powering off Mirivo reader.", e);
                // A device already built is discarded when power-off fails.
                discoveredDevice = null;
            }

            // Runs whether or not power-off succeeded, and also when another exception leaves the
            // try.
            mAudioReaderWrapper.close();
        }

        return discoveredDevice;
    }
}
