/*
 * Adds writers to JsonObject2 for byte data, GPS coordinates, device fields and app fields. Bytes
 * are written as hex strings, and missing values are written as JSON null so that every key stays
 * present.
 */
package app.remote

import app.queue2.toHex
import device.DeviceInfo
import device.SystemInfo
import session.SessionInfo
import json.JsonArray
import json.JsonObject2
import org.json.JSONObject

fun JsonObject2.putByteArrayList(key: String, value: List<ByteArray>) {
    // The value returned by add is kept and used for the next element.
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
    // A null location writes gpsCoordinates as JSON null rather than leaving the key out.
    putNullable("gpsCoordinates", location?.let { toGpsMap(it) })
}

fun JsonObject2.putDeviceInfo(platformInfo: SystemInfo) {
    // The platform is fixed, whatever SystemInfo reports.
    putNullable("DEVICE_PLATFORM", "ANDROID")
    putNullable("DEVICE_NAME", platformInfo.getProductDevice())
    putNullable("DEVICE_MODEL", platformInfo.getDeviceDescription())
    putNullable("DEVICE_LOCALE", platformInfo.getLocaleString())
    // APP_LANGUAGE reuses the same locale string as DEVICE_LOCALE.
    putNullable("APP_LANGUAGE", platformInfo.getLocaleString())
}

fun JsonObject2.putAppInfo(appInfo: DeviceInfo) {
    putNullable("APP_ID", appInfo.getAppId())
    putNullable("SDK_VERSION_V2", appInfo.getSdkVersion())
    putNullable("UNIQUE_DEVICE_ID", appInfo.getDeviceId())
}

private fun toGpsMap(location: SessionInfo): JsonObject2 {
    val json = JsonObject2()
    json.putNullable("longitude", location.longitude)
    json.putNullable("latitude", location.latitude)
    json.putNullable("accuracyMeters", location.accuracyMeters)
    return json
}

/** Writes a null value as JSON null, so the key is still present. */
private fun JsonObject2.putNullable(key: String, value: Any?): JsonObject2 = put(key, value ?: JSONObject.NULL)
