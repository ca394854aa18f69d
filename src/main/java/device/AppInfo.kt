/*
 * Builds the app-level DeviceInfo from the app's own package data plus a SystemInfo for hardware
 * and locale. The constructor reads the package label and version once and bakes them, with
 * SystemInfo values, into a fixed user-agent string. After that, each getter returns a stored
 * value or forwards to systemInfo. The helpers at the bottom cut text to a length and replace
 * characters outside a small ASCII set before it enters the user agent.
 */
package device

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import app.util.BuildFlags
import java.text.Normalizer
import java.util.Locale

/**
 * Lint's API check is silenced; getLocale guards configuration.locales with its own SDK_INT check.
 */
@SuppressLint("NewApi")
class AppInfo(
    private val context: Context,
    private val deviceId: String,
    private val systemInfo: SystemInfo
) : DeviceInfo {

    private val sdkVersionName = "2.24.2"
    private val sdkVersionCode = 22402

    private val appPackage: String = context.applicationContext.packageName
    private val config = BuildFlags(false)

    private val appVersion: String

    private val userAgent: String

    /**
     * Properties and init run in declaration order, so appPackage is already set here. appVersion
     * must be assigned before getAppVersion is called below. A null package info or versionName
     * fails construction with AssertionError.
     */
    init {
        val packageManager = context.packageManager
        val packageInfo = packageManager.getPackageInfo(context.applicationContext.packageName, 0)
            ?: throw AssertionError()

        appVersion = packageInfo.versionName ?: throw AssertionError()

        val userAgentFormat =
            "{appName} {appVersion} AppId: {appPackage} SDK/2.24.2 (Android {deviceApiLevel}, {deviceModel}, {deviceLocale})"

        // Each placeholder is swapped in turn with a capped, sanitized value: label 48 chars with
        // accents stripped, version 12, package 64; the model falls back to Unknown. For example,
        // the label Café! becomes Cafe?.
        userAgent = userAgentFormat
            .replace(
                "{appName}",
                truncateAndClean(packageManager.getApplicationLabel(packageInfo.applicationInfo), 48)
            )
            .replace("{appVersion}", replaceUnsafe(truncate(getAppVersion(), 12)))
            .replace("{appPackage}", replaceUnsafe(truncate(getAppId(), 64)))
            .replace("{deviceApiLevel}", systemInfo.getApiLevel())
            .replace("{deviceModel}", systemInfo.getDeviceDescription() ?: "Unknown")
            .replace("{deviceLocale}", systemInfo.getLocaleString())
    }

    override fun getDeviceId(): String {
        return deviceId
    }

    override fun getUserAgent(): String {
        return userAgent
    }

    override fun getLocaleCode(): String {
        return getLocale()
    }

    override fun getAppId(): String {
        return appPackage
    }

    override fun getSdkVersion(): String {
        return sdkVersionName
    }

    override fun getAppVersion(): String {
        return appVersion
    }

    override fun getSdkVersionCode(): Int {
        return sdkVersionCode
    }

    override fun getApiLevel(): String = systemInfo.getApiLevel()

    override fun getDeviceDescription(): String? = systemInfo.getDeviceDescription()

    override fun isAtLeast(version: Version): Boolean = systemInfo.isAtLeast(version)

    override fun getModel(): String? = systemInfo.getModel()

    override fun getManufacturer(): String? = systemInfo.getManufacturer()

    override fun getProductDevice(): String? = systemInfo.getProductDevice()

    override fun getLocaleString(): String = systemInfo.getLocaleString()

    /**
     * Gives language_COUNTRY from the first configured locale, so fr-CA gives fr_CA. An empty
     * locale list or a blank part, such as a bare fr locale, gives en_US.
     */
    fun getLocale(): String {
        val myLocale: Locale? = if (Build.VERSION.SDK_INT >= 24)
            context.resources.configuration.locales.takeUnless { it.isEmpty }?.get(0)
        else
            context.resources.configuration.locale

        val language: String? = myLocale?.language?.takeIf { it.isNotBlank() }?.lowercase()
        val country: String? = myLocale?.country?.takeIf { it.isNotBlank() }?.uppercase()

        return if (language != null && country != null) "${language}_$country" else "en_US"
    }

    internal fun stripAccents(sequence: CharSequence): String {
        val tempString = Normalizer.normalize(sequence, Normalizer.Form.NFD)
        return getCombiningMarksPattern().replace(tempString, "")
    }

    internal fun replaceUnsafe(sequence: CharSequence): String {
        return getUnsafeCharsPattern().replace(sequence, "?")
    }

    internal fun truncate(sequence: CharSequence, n: Int): String {
        return sequence.take(n).toString()
    }

    /**
     * Cuts to n chars first, then decomposes and drops combining marks, then turns each run of
     * other disallowed chars into one ?, so My App™! becomes My App?.
     */
    internal fun truncateAndClean(sequence: CharSequence, n: Int): String {
        return replaceUnsafe(stripAccents(truncate(sequence, n)))
    }
}
