/*
 * Records metrics for one command–response exchange at a time and publishes them on an EventBus.
 * startRecordingEvent must come first: it builds the shared builder from the request and remembers
 * whether the request was protected. finishRecordingEvents then adds response details and creates
 * the indicator. sendEvent posts that indicator with the raw response on the main thread.
 */
package com.fenvevo.readerlib.pinplus;

import android.os.Handler;
import android.os.Looper;

import com.fenvevo.readerlib.pinplus.model.BaseMessage;
import com.fenvevo.readerlib.pinplus.util.Utils;
import com.fenvevo.readerlib.utils.HexUtils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class ReaderQualityIndicatorCollector {

    private EventBus mBus;
    private ReaderQualityIndicator.Builder mCurrentEventBuilder;
    private boolean mIsProtectedMessage;

    public ReaderQualityIndicatorCollector(EventBus bus) {
        mBus = bus;
    }

    /**
     * Calling this before startRecordingEvent fails because the builder is still null; a null
     * response sets only the duration.
     */
    public ReaderQualityIndicator finishRecordingEvents(byte[] response) {
        if (response != null) {
            mCurrentEventBuilder.setRspLength(Utils.removeFrame(response).length);
            if (mIsProtectedMessage) {
                // Reads index 4 of the framed response, not of the unframed copy, so a protected
                // response needs at least five bytes.
                mCurrentEventBuilder.setRandomPEDValue(HexUtils.intToHexString(Utils.unsignedByte(response[4])));
            }
        }
        return mCurrentEventBuilder.setDuration().create();
    }

    public ReaderQualityIndicator.Builder getCurrentEventBuilder() {
        return mCurrentEventBuilder;
    }

    public void sendEvent(final ReaderQualityIndicator rqi, final byte[] responseData) {
        // Posting through the main looper makes the bus post happen on the main thread whatever
        // thread calls sendEvent; mBus is checked only when the runnable runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mBus != null) {
                    ReaderQualityIndicatorEvent event = new ReaderQualityIndicatorEvent(rqi, responseData);
                    mBus.post(event);
                }
            }
        });
    }

    public void startRecordingEvent(BaseMessage message) {
        // Each call replaces the builder, discarding any exchange that was started but not
        // finished.
        mCurrentEventBuilder = new ReaderQualityIndicator.Builder()
                .setCmdLength(message.getLengthWithoutFrame())
                .setSeqNo(HexUtils.intToHexString(message.getSequenceNumber()))
                .setTimeStamp(new Date());

        mIsProtectedMessage = message.isProtectedMessage();

        // Protected messages record the server random value instead of command and module ids, and
        // finishRecordingEvents later adds the matching PED value.
        if (mIsProtectedMessage) {
            mCurrentEventBuilder.setRandomServerValue(HexUtils.intToHexString(message.getRandomServerNumber()));
        } else {
            mCurrentEventBuilder.setCommandId(HexUtils.intToHexString(message.getCommandId()))
                    .setModuleId(HexUtils.intToHexString(message.getModuleId()));
        }
    }
}
