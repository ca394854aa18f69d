/*
 * Triggers a USB power cycle by writing "1" to a fixed sysfs file. runUsbPowerCycle returns false
 * if the app is not the register app or if UsbManager lists any connected device. It also returns
 * false when the file cannot be opened, or when writing or flushing fails. Opening the writer is
 * done in its own public method.
 */
package com.fenvevo.merchant.reader.plugandplay

import android.content.Context
import android.hardware.usb.UsbManager
import com.fenvevo.base.common.config.ConfigProvider
import com.fenvevo.reader.core.usb.UsbPowerCycleApi
import java.io.File
import java.io.FileWriter
import java.io.IOException
import javax.inject.Inject

class UsbPowerCycleManager @Inject constructor(
    private val context: Context,
    private val configProvider: ConfigProvider
) : UsbPowerCycleApi {

    private companion object {
        @Deprecated("")
        const val CONTENT_TO_WRITE = "1"

        @Deprecated("")
        const val POWER_CYCLE_PD_FILE_PATH = "/sys/devices/platform/soc@0/" +
            "30800000.bus/30a30000.i2c/i2c-1/1-0008/power_cycle_pd"
    }

    // Checks whether:
    // - The application is register;
    // - No USB device is connected.
    private fun isPowerCycleEligible(): Boolean {
        val isApplicationEligible = configProvider.isRegisterApp
        if (!isApplicationEligible) {
            return false
        }
        val isUsbDeviceConnected = isUsbDeviceConnected()
        return !isUsbDeviceConnected
    }

    private fun isUsbDeviceConnected(): Boolean {
        // The power cycle is blocked if the system lists even one attached USB device.
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val deviceList = usbManager.deviceList
        return deviceList.isNotEmpty()
    }

    @Throws(IOException::class)
    fun getFileWriter(file: File) = FileWriter(file)

    override fun runUsbPowerCycle(): Boolean {
        if (!isPowerCycleEligible()) {
            return false
        }

        val powerCycleFile = File(POWER_CYCLE_PD_FILE_PATH)

        // Opening is kept apart from writing so an open failure returns false before there is any
        // writer to close.
        val fileWriter = try {
            getFileWriter(powerCycleFile)
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }

        // This is set only after both write and flush succeed. The catch below uses it to tell a
        // write failure from a failure while closing.
        var isContentWritten = false
        return try {
            fileWriter.use { writer ->
                writer.write(CONTENT_TO_WRITE)
                writer.flush()
                isContentWritten = true
            }
            true
        } catch (e: IOException) {
            e.printStackTrace()
            // A failure while closing still counts as success once the content was flushed
            isContentWritten
        }
    }
}
