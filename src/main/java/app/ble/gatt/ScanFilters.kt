/*
 * Converts the app's scan filter type into Android ScanFilter objects and builds low-latency scan
 * settings for the running device.
 */
package app.ble.gatt

import android.annotation.SuppressLint
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.os.ParcelUuid
import bluetooth.ScanFilter2
import device.ApiLevel
import device.SystemInfo

fun ScanFilter2.toScanFilter() = buildScanFilter(this)

@SuppressLint("NewApi")
fun SystemInfo.createScanSettings(): ScanSettings =
    ScanSettings.Builder()
        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        .apply {
        // setMatchMode exists only from API 23, which is why there is a runtime check and the
        // NewApi lint is suppressed.
        if (this@createScanSettings.isAtLeast(ApiLevel.Marshmallow))
            this.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
    }.build()

private fun buildScanFilter(filter: ScanFilter2): ScanFilter?
{
    // Returns null instead of an empty filter, so callers must handle it.
    if (filter.serviceUuid == null && filter.address == null)
        return null

    return ScanFilter.Builder().setServiceUuid(filter.serviceUuid?.let { ParcelUuid(it) }).setDeviceAddress(filter.address).build()
}
