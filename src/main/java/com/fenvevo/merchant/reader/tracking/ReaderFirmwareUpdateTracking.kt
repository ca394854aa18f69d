/*
 * Reports a card reader firmware update to analytics, with reader model, serial number, origin and
 * destination firmware versions, outcome and upload duration. recordStartState must run before the
 * update so the origin version is stored in ReaderPreferencesManager. recordEvent later reads it
 * back and compares it with the saved main software version.
 */
package com.fenvevo.merchant.reader.tracking

import android.os.Bundle
import com.fenvevo.analyticskit.Analytics
import com.fenvevo.merchant.reader.helpers.CardReaderHelper
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.merchant.reader.util.StringUtils
import javax.inject.Inject

class ReaderFirmwareUpdateTracking @Inject constructor(
    private val tracker: Analytics,
    private val cardReaderHelper: CardReaderHelper,
    private val readerPreferencesManager: ReaderPreferencesManager
) {

    /**
     * One Bundle is reused by every recordEvent call. Each call rewrites all of its keys, so the
     * values always come from the latest call.
     */
    private val args: Bundle = Bundle()

    fun recordEvent(state: State) {
        val duration = readerPreferencesManager.getFirmwareUploadDuration()
        args.putString("reader_type", cardReaderHelper.getReaderModelName())
        args.putString("serial_number", readerPreferencesManager.getDeviceSerialNumber())
        // A destination version is reported only on SUCCESS and only when the helper finds the
        // saved and origin versions unequal. In every other case, including FAILED, the value is
        // Unknown.
        val destinationFwVersion: String = if (
            state == State.SUCCESS &&
                !StringUtils.areBothSemanticVersionsEqual(
                    readerPreferencesManager.getSavedReaderMainSoftwareVersion(),
                    readerPreferencesManager.getReaderOriginFirmwareVersion()
                )
        ) {
            readerPreferencesManager.getSavedReaderMainSoftwareVersion()
        } else {
            "Unknown"
        }
        args.putString("origin_firmware_version", readerPreferencesManager.getReaderOriginFirmwareVersion())
        args.putString("destination_fw_version", destinationFwVersion)
        args.putString("state", state.name)
        args.putInt("time", duration)
        // Clears the success flag in preferences after each report, whatever the state.
        readerPreferencesManager.setIsFirmwareUpdateSuccessful(false)
        tracker.trackEvent(EVENT_READER_FW_UPDATE_DURATION, args)
    }

    // Remembers the current firmware version as the origin of the update
    fun recordStartState() {
        readerPreferencesManager.setReaderOriginFirmwareVersion(
            readerPreferencesManager.getSavedReaderMainSoftwareVersion()
        )
    }

    enum class State {
        SUCCESS, FAILED
    }

    companion object {
        private const val EVENT_READER_FW_UPDATE_DURATION = "reader_fw_update_tracking"
    }
}
