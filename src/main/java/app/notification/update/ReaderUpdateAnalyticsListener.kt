/*
 * Turns card reader state transitions into analytics events for a background update.
 * onStateChanged tests each old/new pair against an ordered chain of conditions and, for the first
 * that fits, calls sendEvent. sendEvent fills a JSON payload from the reader info and hands it to
 * the tracker. Starting a download renews the shared session id and records the start time, so
 * later events of that run carry the same id and measure elapsed seconds from the same start.
 */
package app.notification.update

import analytics2.AnalyticsEvent2 as AnalyticsEvent
import analytics2.AnalyticsTracker
import android.content.Context
import android.os.PowerManager
import app.status.ReaderErrorCode
import asn1.CardReaderState
import asn1.UpdateState
import cardreader.CardReaderInfo
import cardreader.CommandHandler
import cardreader.ReaderSession
import device.Services
import json.JsonObject2
import java.util.UUID
import java.util.concurrent.TimeUnit

internal class ReaderUpdateAnalyticsListener(
    private val analytics: AnalyticsTracker,
    private val context: Context,
    private val reader: CommandHandler,
) : ReaderStateListener {

    /**
     * Null when the lookup does not yield a PowerManager; isPowerSaveMode then reports false.
     */
    private val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager

    /**
     * Download start in milliseconds, set only by the Started branch; it is 0 until that branch
     * runs.
     */
    private var startTime: Long = 0L

    private val session = SessionTracker()

    /**
     * Holds the id shared by the events of one update run; both methods are synchronized, so a
     * renewal and a read never interleave.
     */
    class SessionTracker {
        private var sessionId: UUID = UUID.randomUUID()

        @Synchronized
        fun getSessionId() = sessionId.toString()

        @Synchronized
        fun renewSessionId() {
            sessionId = UUID.randomUUID()
        }
    }

    private fun sendEvent(
        action: String,
        info: CardReaderInfo,
        reason: String? = null,
        progress: Double? = null,
        time: Long? = null,
        isLowPowerMode: Boolean? = null,
    ) {
        // Optional arguments are written only when non-null, and readerConnectionType only when
        // the handler is a ReaderSession whose device info has text.
        val json = JsonObject2()
        json.put("updateSessionId", session.getSessionId())
        json.put("readerType", info.model.getIdentifier(info.capabilities))
        json.put("serialNumber", info.serial)
        json.put("softwareVersion", info.software.softwareVersionName)
        json.put("firmwareVersion", info.software.firmwareVersion)
        json.put("bluetoothVersion", info.software.bluetoothVersion)
        json.put("sdkVersionV2", "2.24.2")
        reason ?.let { json.put("reason", it) }
        progress ?.let { json.put("progress", it) }
        time ?.let { json.put("elapsedTime", it) }
        isLowPowerMode ?.let { json.put("isLowPowerModeEnabled", it) }

        (reader as? ReaderSession)?.deviceInfo?.text?.let { json.put("readerConnectionType", it) }

        analytics.track(AnalyticsEvent("CardReader", "Update", "Background", action, json))
    }

    private fun isPowerSaveMode(): Boolean {
        return powerManager?.isPowerSaveMode ?: false
    }

    /**
     * Because it is used as an expression, this when must cover every ReaderErrorCode, so a new
     * code will not compile until it gets a name here.
     */
    private fun ReaderErrorCode.errorName() = when (this) {
        ReaderErrorCode.EmptyDescriptor -> "EmptyDescriptor"
        ReaderErrorCode.EmptyResponse -> "EmptyResponse"
        ReaderErrorCode.BackendError -> "BackendError"
        ReaderErrorCode.EmptyContext -> "EmptyContext"
        ReaderErrorCode.EmptyPayload -> "EmptyPayload"
        ReaderErrorCode.EmptyCommands -> "EmptyCommands"
        ReaderErrorCode.UnsupportedConversation -> "UnsupportedConversation"
        ReaderErrorCode.NetworkError -> "NetworkError"
        ReaderErrorCode.AuthRequired -> "AuthRequired"
    }

    // Reports the transitions of a background reader update to analytics
    override fun onStateChanged(old: CardReaderState, new: CardReaderState) {
        // The branches are tested in order, and only the first match reports. Entering Downloading
        // from outside an update, or from Waiting, Finished or Started, opens a new run.
        // Downloading to Downloading does not match, so progress ticks never restart the session.
        if ((old !is CardReaderState.CardReaderUpdating || old.state is UpdateState.Waiting || old.state is UpdateState.Finished || old.state is UpdateState.Started) && new is CardReaderState.CardReaderUpdating && new.state is UpdateState.Downloading) {
            session.renewSessionId()
            startTime = (new.state as UpdateState.Downloading).startTime
            sendEvent("Started", new.info)
        } else if (old is CardReaderState.CardReaderUpdating && old.state !is UpdateState.Failed && new is CardReaderState.CardReaderUpdating && new.state is UpdateState.Failed) {
            // Elapsed time is reported only when the reader was downloading just before; for
            // example, a start of 10000 ms and a timestamp of 25500 ms give 15500 ms, which
            // truncates to 15 seconds.
            val time = if (old.state is UpdateState.Downloading) {
                TimeUnit.MILLISECONDS.toSeconds((new.state as UpdateState.Failed).timestamp - startTime)
            } else {
                null
            }
            sendEvent("StartedReboot", new.info, progress = 100.0, time = time, isLowPowerMode = isPowerSaveMode())
        } else if (old is CardReaderState.CardReaderUpdating && old.state !is UpdateState.Started && new is CardReaderState.CardReaderUpdating && new.state is UpdateState.Started) {
            // Progress and elapsed time come from the preceding Downloading state; from any other
            // state both are null and left out of the event.
            val (progress, time) = if (old.state is UpdateState.Downloading) {
                (old.state as UpdateState.Downloading).progress.let {
                    it to TimeUnit.MILLISECONDS.toSeconds((new.state as UpdateState.Started).timestamp - startTime)
                }
            } else {
                null to null
            }
            val errorCode = (new.state as UpdateState.Started).errorCode
            sendEvent("Failed", new.info, reason = errorCode.errorName(), progress = progress, time = time, isLowPowerMode = isPowerSaveMode())
        } else if (old is CardReaderState.CardReaderUpdating && (old.state is UpdateState.Downloading || old.state is UpdateState.Failed || old.state is UpdateState.Started) && new !is CardReaderState.CardReaderUpdating) {
            val (progress, time) = if (old.state is UpdateState.Downloading) {
                (old.state as UpdateState.Downloading).progress.let {
                    it to TimeUnit.MILLISECONDS.toSeconds(Services.clock.getCurrentTimeMillis() - startTime)
                }
            } else {
                null to null
            }
            sendEvent("Failed", new.info, reason = "Disconnected", progress = progress, time = time, isLowPowerMode = isPowerSaveMode())
        } else if (old is CardReaderState.CardReaderUpdating && old.state is UpdateState.Failed && new is CardReaderState.CardReaderUpdating) {
            if (new.state is UpdateState.Waiting) {
                sendEvent("Failed", new.info, reason = "Unknown", isLowPowerMode = isPowerSaveMode())
            }
            if (new.state is UpdateState.Finished) {
                sendEvent("Finished", new.info)
            }
        }
    }
}
