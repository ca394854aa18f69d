package com.torlatro.sdk.core.permission

import android.Manifest
import android.os.Build
import android.os.Parcelable
import app.remote.TransactionType
import kotlinx.parcelize.Parcelize

/**
 * Something an action needs before its screen can be shown: a runtime permission, a system
 * feature switched on, or a signed-in (or elevated) user. Lower priority values are handled first.
 */
sealed class Prerequisite(val priority: Int) : Parcelable {

    /** The same prerequisite, for callers written against the singleton form. */
    val instance: Prerequisite get() = this

    sealed class Permission(priority: Int) : Prerequisite(priority) {
        abstract val permissions: Array<String>

        @Parcelize
        object Location : Permission(2) {
            override val permissions: Array<String>
                get() = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        }

        @Parcelize
        object Bluetooth : Permission(4) {
            override val permissions: Array<String>
                get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                } else {
                    emptyArray()
                }
        }
    }

    sealed class SystemFeature(priority: Int) : Prerequisite(priority) {
        @Parcelize
        object Network : SystemFeature(0)

        @Parcelize
        object Location : SystemFeature(3)

        @Parcelize
        object Bluetooth : SystemFeature(5)

        @Parcelize
        object NFC : SystemFeature(6)
    }

    sealed class Authentication(val authMode: TransactionType) : Prerequisite(1) {
        /** The token scope asked for; the same as the authentication mode. */
        val scope: TransactionType get() = authMode

        @Parcelize
        class Granted(private val mode: TransactionType) : Authentication(mode)

        @Parcelize
        class Elevated(private val mode: TransactionType) : Authentication(mode)
    }
}
