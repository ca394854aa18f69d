/*
 * Builds identity and version strings for the running package through Context's PackageManager.
 * ConfigProvider decides whether lookup failures are logged and whether getId appends an extra
 * suffix.
 */
package com.fenvevo.base.common.config

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import com.fenvevo.android.logging.Log
import javax.inject.Inject

class AppPropertiesProvider @Inject constructor(
    private val context: Context,
    private val configProvider: ConfigProvider,
) {

    /**
     * Every "kaching" in the package name is replaced first. If verbose is false, only the
     * replaced name is returned. If verbose is true and the version code is 42, " (42)" is added,
     * plus a trailing "d" on internal builds.
     */
    fun getId(verbose: Boolean): String {
        return context.packageName.replace("kaching", "sumup")
            .let {
                if (verbose) {
                    "$it (${getVersionCode()})".let {
                        if (configProvider.isInternalBuild) {
                            "${it}d"
                        } else {
                            it
                        }
                    }
                } else {
                    it
                }
            }
    }

    /**
     * Returns an empty string when the package is not found or versionName is null; the failure is
     * logged only on internal builds.
     */
    fun getVersionText(): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        if (configProvider.isInternalBuild) {
            Log.e("Could not get versionName from " + context.packageName)
        }
        ""
    }

    /**
     * On lookup failure this returns Long.MAX_VALUE, which getId then prints as it is.
     */
    fun getVersionCode(): Long {
        return try {
            PackageInfoCompat.getLongVersionCode(
                context.packageManager.getPackageInfo(context.packageName, 0)
            )
        } catch (e: PackageManager.NameNotFoundException) {
            if (configProvider.isInternalBuild) {
                Log.e("Could not get versionCode from " + context.packageName)
            }
            Long.MAX_VALUE
        }
    }
}
