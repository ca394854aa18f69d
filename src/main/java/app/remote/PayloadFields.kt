package app.remote

import app.queue2.toHex
import device.DeviceInfo
import device.SystemInfo
import session.SessionInfo
import json.JsonArray
import json.JsonObject2

/**
 * Each byte array becomes one hex string element, in list order.
 */
fun JsonObject2.putByteArrayList(key: String, value: List<ByteArray>) {
    // add's return value is reassigned, so each step builds on the returned array.
    var array = JsonArray()
    value.forEach { bytes ->
        array = array.add(bytes.toHex())
    }
    put(key, array)
}

fun JsonObject2.putByteArray(key: String, value: ByteArray) {
    put(key, value.toHex())
}

fun JsonObject2.putGpsCoordinates(location: SessionInfo?) {
    // A null location passes null to putNullable instead of skipping the call.
    putNullable("gpsCoordinates", location?.let { toGpsMap(it) })
}

fun JsonObject2.putDeviceInfo(platformInfo: SystemInfo) {
    // Platform is always the literal ANDROID.
    putNullable("DEVICE_PLATFORM", "ANDROID")
    putNullable("DEVICE_NAME", platformInfo.productDevice)
    putNullable("DEVICE_MODEL", platformInfo.deviceDescription)
    putNullable("DEVICE_LOCALE", platformInfo.localeString)
    // Carries the same locale string as DEVICE_LOCALE.
    putNullable("APP_LANGUAGE", platformInfo.localeString)
}

fun JsonObject2.putAppInfo(appInfo: DeviceInfo) {
    putNullable("APP_ID", appInfo.appId)
    putNullable("SDK_VERSION_V2", appInfo.sdkVersion)
    putNullable("UNIQUE_DEVICE_ID", appInfo.deviceId)
}

private fun toGpsMap(location: SessionInfo): JsonObject2 {
    val json = JsonObject2()
    json.putNullable("longitude", location.longitude)
    json.putNullable("latitude", location.latitude)
    json.putNullable("accuracyMeters", location.accuracyMeters)
    return json
}
