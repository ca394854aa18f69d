/*
 * Checks a list of prerequisites (runtime permissions, system features, authentication) and
 * returns the ones not yet met, in priority order. requestPrerequisites sorts the list, then
 * checkPrerequisite sends each item to hasPermissions, isSystemFeatureEnabled or checkAuth. A met
 * prerequisite maps to null and is dropped. System services are looked up lazily on first use.
 * checkAuth runs on the IO dispatcher and returns the requirement itself when the user is logged
 * out, or an Elevated variant when they are logged in but have no token.
 */
package com.torlatro.sdk.core.permission

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.nfc.NfcAdapter
import android.os.Build
import androidx.core.content.ContextCompat
import auth.Auth
import auth2.AuthService
import com.zalsavel.android.auth.dto.decodeAsJwtOrNull
import com.torlatro.sdk.core.permission.Prerequisite.Authentication
import com.torlatro.sdk.core.permission.Prerequisite.SystemFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import app.lifecycle.BaseLifecycleComponent
import logging.LogTagged
import app.logging3.Logger
import app.network.ConnectionType
import app.network.HttpClientFactory
import permission.PermissionRequester
import permissions.requirements.PermissionRequester as PermissionStore
import app.user.UserModule
import user.awaitUserId
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume

internal class PermissionModule(
    private val context: Context,
    private val auth: Auth?,
    private val authProvider: AuthService?,
    private val userModule: UserModule?,
    private val networkModule: HttpClientFactory?,
) : BaseLifecycleComponent(), LogTagged, PermissionRequester {

    /**
     * The getter calls create on every read, so no instance is kept here.
     */
    override val store: PermissionStore
        get() = PermissionStore.create(context)

    override suspend fun requestPrerequisites(requested: List<Prerequisite>): List<Prerequisite> {
        // sortedWith is stable, so items of equal priority keep their requested order. With
        // priorities 2 and 1, the priority-1 item is checked and, if unmet, returned first.
        return requested.sortedWith(PrerequisiteComparator).mapNotNull { prerequisite ->
            checkPrerequisite(prerequisite)
        }
    }

    /**
     * all returns true for an empty array, so a Permission with no entries counts as granted.
     */
    private fun hasPermissions(permissions: Array<String>) = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    private val bluetoothManager by lazy {
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    }

    private val locationManager by lazy {
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    private val nfcAdapter by lazy {
        // An exception from getDefaultAdapter becomes null, the same result as a device with no
        // adapter.
        runCatching {
            NfcAdapter.getDefaultAdapter(context)
        }.getOrNull()
    }

    /**
     * Sorts ascending, so a lower priority value comes earlier.
     */
    private object PrerequisiteComparator : Comparator<Prerequisite> {
        override fun compare(o1: Prerequisite, o2: Prerequisite): Int {
            return compareValues(o1.priority, o2.priority)
        }
    }

    private suspend fun checkPrerequisite(requirement: Prerequisite): Prerequisite? {
        return when (requirement) {
            is Prerequisite.Permission -> {
                if (hasPermissions(requirement.permissions))
                    null
                else
                    requirement
            }

            is SystemFeature -> {
                if (isSystemFeatureEnabled(requirement))
                    null
                else
                    requirement
            }

            is Authentication -> checkAuth(requirement)
        }
    }

    private fun isSystemFeatureEnabled(systemFeature: SystemFeature): Boolean {
        return when (systemFeature) {
            SystemFeature.Bluetooth -> bluetoothManager.adapter.isEnabled
            SystemFeature.Network -> isNetworkConnected()
            // On API 28 and above the single system switch is read. Below that, location counts as
            // enabled if either the network or the GPS provider is on.
            SystemFeature.Location -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                locationManager.isLocationEnabled
            } else {
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                        || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            }

            // Comparing with true maps a missing adapter to disabled.
            SystemFeature.NFC -> nfcAdapter?.isEnabled == true
        }
    }

    private suspend fun checkAuth(requirement: Authentication): Prerequisite? {
        return withContext(Dispatchers.IO) {
            // The local copy lets the compiler smart-cast the nullable property.
            val auth = auth
            if (auth == null) {
                // Without an Auth instance the token is requested from the auth provider
                val authProvider = authProvider ?: return@withContext null
                // Suspends until the callback resumes the continuation. Each branch of the when
                // below resumes it exactly once.
                suspendCancellableCoroutine<Authentication?> { continuation ->
                    authProvider.getAccessTokenOrNullAsync(requirement.scope, true) { token ->
                        Logger.w(this@PermissionModule, "Get access token for scope[${requirement.scope}]")
                        // Branch order matters. A token always wins, then a logged-out user gets
                        // login, then an offline logged-in user is let through, and otherwise
                        // elevation is asked for.
                        when {
                            token != null -> continuation.resume(null).also {
                                Logger.w(this@PermissionModule, "Access token for scope[${requirement.scope}] is available")
                            }

                            authProvider.isLoggedIn.not() -> continuation.resume(requirement).also {
                                Logger.w(this@PermissionModule, "Access token for scope[${requirement.scope}] is null, show Login page")
                            } // show login

                            // If networkModule is null this comparison is false, so a logged-in
                            // user without a token falls through to elevation.
                            networkModule?.connectionType == ConnectionType.Unknown -> continuation.resume(null)
                            // let user proceed when
                            // - No network available
                            // - User logged in

                            else -> continuation.resume(Authentication.Elevated(requirement.scope)).also {
                                Logger.w(this@PermissionModule, "User logged in but Access token for scope[${requirement.scope}] is null, show Elevation")
                            } // show elevation
                        }
                    }
                }
            } else {
                Logger.d(this@PermissionModule, "Fetching token for ${auth.scopeResolver.getScopesFor(requirement.scope).joinToString(", ")}")
                // Waits at most two minutes (120000 ms) for a token.
                val token = auth.awaitAccessToken(requirement.scope, TimeUnit.MINUTES.toMillis(2))

                Logger.d(this@PermissionModule, "auth.isLoggedIn is ${auth.isLoggedIn()}")
                // isLoggedIn is called again here, apart from the debug log call above.
                when {
                    token != null -> null
                    auth.isLoggedIn().not() -> requirement // show login
                    else -> Authentication.Elevated(requirement.scope) // show elevation
                }?.let {
                    return@withContext it
                }

                val tokenUserId = token?.decodeAsJwtOrNull()?.user?.userId
                val moduleUserId = userModule?.awaitUserId()
                // A mismatch is only logged and the check still passes. When both IDs are null
                // they count as equal.
                if (tokenUserId != moduleUserId) {
                    Logger.w(this@PermissionModule, "Authenticated token ($tokenUserId) and in module ($moduleUserId) not same!")
                }

                null
            }
        }
    }

    private fun isNetworkConnected(): Boolean {
        val networkModule = networkModule
        // A missing network module counts as not connected.
        return networkModule != null && networkModule.connectionType != ConnectionType.Unknown
    }
}
