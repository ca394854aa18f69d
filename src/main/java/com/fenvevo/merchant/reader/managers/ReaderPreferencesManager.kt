package com.fenvevo.merchant.reader.managers

import android.content.SharedPreferences
import com.fenvevo.merchant.reader.models.Reader
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Keeps what the SDK knows of the paired reader and of its last firmware update.
 */
@Singleton
class ReaderPreferencesManager @Inject constructor(
    private val sharedPreferences: SharedPreferences,
) {

    /**
     * Null when no reader was set up, or the saved name is no longer a [Reader.Type].
     */
    fun getSavedReaderType(): Reader.Type? =
        sharedPreferences.getString(KEY_READER_TYPE, null)?.let { name ->
            Reader.Type.values().firstOrNull { it.name == name }
        }

    fun getSavedReaderMainSoftwareVersion(): String? =
        sharedPreferences.getString(KEY_READER_MAIN_SOFTWARE_VERSION, null)

    fun getDeviceSerialNumber(): String? =
        sharedPreferences.getString(KEY_DEVICE_SERIAL_NUMBER, null)

    fun getReaderOriginFirmwareVersion(): String? =
        sharedPreferences.getString(KEY_READER_ORIGIN_FIRMWARE_VERSION, null)

    fun setReaderOriginFirmwareVersion(version: String?) {
        sharedPreferences.edit().putString(KEY_READER_ORIGIN_FIRMWARE_VERSION, version).apply()
    }

    fun setIsFirmwareUpdateSuccessful(successful: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_FIRMWARE_UPDATE_SUCCESSFUL, successful).apply()
    }

    /**
     * Seconds the last firmware upload took; 0 when none was timed.
     */
    fun getFirmwareUploadDuration(): Int =
        sharedPreferences.getInt(KEY_FIRMWARE_UPLOAD_DURATION, 0)

    private companion object {
        const val KEY_READER_TYPE = "reader_type"
        const val KEY_READER_MAIN_SOFTWARE_VERSION = "reader_main_software_version"
        const val KEY_DEVICE_SERIAL_NUMBER = "reader_device_serial_number"
        const val KEY_READER_ORIGIN_FIRMWARE_VERSION = "reader_origin_firmware_version"
        const val KEY_FIRMWARE_UPDATE_SUCCESSFUL = "reader_firmware_update_successful"
        const val KEY_FIRMWARE_UPLOAD_DURATION = "reader_firmware_upload_duration"
    }
}
