/*
 * Holds the compiled regexes AppInfo uses to clean text, plus a factory that builds AppInfo with
 * the shared system info.
 */
package device

import android.content.Context

private val combiningMarksPattern = "\\p{Mn}+".toRegex()
/**
 * Allows only ASCII letters, digits, space, dot, hyphen and underscore; a run of anything else
 * matches as one.
 */
private val unsafeCharsPattern = "[^A-Za-z0-9 .\\-_]+".toRegex()

fun getCombiningMarksPattern(): Regex {
    return combiningMarksPattern
}

fun getUnsafeCharsPattern(): Regex {
    return unsafeCharsPattern
}

fun DeviceInfo.Instance.createDeviceInfo(context: Context, deviceId: String): DeviceInfo {
    return AppInfo(context, deviceId, Services.systemInfo)
}
