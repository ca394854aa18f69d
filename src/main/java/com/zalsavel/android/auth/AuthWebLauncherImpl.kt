/*
 * Opens web pages for authentication in a Chrome Custom Tab when Chrome offers a service for the
 * Custom Tabs action, and otherwise in any browser through a plain ACTION_VIEW intent. warmUp
 * binds to Chrome's Custom Tabs service, warms it up and then runs a callback with the client. The
 * stored connection is replaced on each warmUp, re-stored on connect and dropped on disconnect.
 * prepare and the constructor both use warmUp, then unbind as soon as the callback has run, so no
 * binding is held between calls.
 */
package com.zalsavel.android.auth

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import androidx.annotation.ColorInt
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsServiceConnection
import com.zalsavel.android.auth.log.Loggable
import com.zalsavel.android.auth.log.Logger
import com.zalsavel.android.auth.log.withStackTrace
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.asFailure
import com.zalsavel.android.core.data.result.asSuccess
import java.lang.ref.WeakReference

internal class AuthWebLauncherImpl(
    override val logger: Logger,
    private val context: Context,
    private val isCustomTabsSupported: () -> Boolean = {
        val intent = Intent(CUSTOM_TABS_SERVICE_ACTION).apply { setPackage(CHROME_PACKAGE_NAME) }
        try {
            context.packageManager.queryIntentServices(intent, 0).isNotEmpty()
        } catch (e: Exception) {
            false
        }
    }
) : AuthWebLauncher, Loggable {

    override val logTag = "AuthWebLauncherImpl"

    // Null before any warm-up and after a disconnect. get() can also yield null, so every use goes
    // through safe calls.
    internal var connection: WeakReference<CustomTabsServiceConnection?>? = null

    init {
        // Construction only warms the browser: the binding is released as soon as the service
        // connects.
        warmUp {
            // Cleanly unbind from Custom Tab service
            connection?.get()?.let { unbindService(it) }
        }
    }

    /**
     * Launch the page in a standard web browser.
     */
    private fun launchStandardBrowser(activity: Activity, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW).apply { data = uri }
        activity.startActivity(intent)
    }

    // Any exception is swallowed, for example Android's IllegalArgumentException for a connection
    // that is not bound, so unbinding twice does no harm.
    internal fun unbindService(connection: ServiceConnection) = try {
        context.unbindService(connection)
    } catch (e: Exception) {
    }

    // Delegates to OAuthActivity, passing the URI, colour and task id, rather than opening a
    // browser directly.
    override fun launchContainerActivity(
        activity: Activity,
        uri: Uri,
        taskId: String,
        @ColorInt toolbarColor: Int
    ) = activity.startActivity(OAuthActivity.intent(activity, uri, toolbarColor, taskId))

    /**
     * Shows url using Custom Tab if supported otherwise standard Web Browser will be used.
     */
    internal fun launchCustomTab(activity: Activity, uri: Uri, @ColorInt color: Int): Result<Boolean, Throwable> {
        // The result is true when a Custom Tab was started and false when the standard browser was
        // used.
        val isUsingCustomTab = if (isCustomTabsSupported.invoke()) {
            CustomTabsIntent.Builder()
                .setDefaultColorSchemeParams(
                    CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(color)
                        .setNavigationBarColor(color)
                        .build()
                )
                .build()
                .apply {
                    intent.data = uri
                    // Pinned to Chrome, the same package the support check queried.
                    intent.setPackage(CHROME_PACKAGE_NAME)
                }.run {
                    // Request code 1, so the activity's onActivityResult sees the tab closing with
                    // that code.
                    activity.startActivityForResult(intent, 1)
                    true
                }
        } else {
            launchStandardBrowser(activity, uri)
            false
        }
        return isUsingCustomTab.asSuccess()
    }

    // If the Custom Tab path throws (for example because no activity matches), the standard
    // browser is tried. The first exception is dropped, and a Failure holds only the second.
    override fun launchInBrowser(activity: Activity, uri: Uri, @ColorInt toolbarColor: Int): Result<Boolean, Throwable> = try {
        info(withStackTrace("Launching browser with URI $uri"))
        launchCustomTab(activity, uri, toolbarColor)
    } catch (e1: Exception) {
        try {
            launchStandardBrowser(activity, uri)
            false.asSuccess()
        } catch (e2: Exception) {
            e2.asFailure()
        }
    }

    override fun prepare(vararg uris: Uri) {
        warmUp { client ->
            if (uris.isNotEmpty()) {

                // Optimize each URL excluding the most likely one
                val secondaryUrlBundles = when {
                    // With uris [a, b, c], a becomes the likely URL and b and c become bundles
                    // under KEY_URL. A single URI gives null extras.
                    uris.size > 1 -> {
                        listOf(*uris.asList().subList(1, uris.size).map { uri ->
                            Bundle().apply {
                                putParcelable(CustomTabsService.KEY_URL, uri)
                            }
                        }.toTypedArray())
                    }
                    else -> null
                }

                // First warm up most likely URI, others as secondary hints.
                client?.newSession(null)?.mayLaunchUrl(uris.first(), null, secondaryUrlBundles)
            }

            // Cleanly unbind from Custom Tab service
            connection?.get()?.let { unbindService(it) }
        }
    }

    /**
     * Warms up the Custom Tabs browser and calls [onWarmedUp] once the service is connected.
     */
    internal fun warmUp(onWarmedUp: (CustomTabsClient?) -> Unit) {
        // When unsupported, onWarmedUp never runs, so neither hints nor unbinding happen.
        if (isCustomTabsSupported.invoke()) {
            connection = WeakReference(object : CustomTabsServiceConnection() {
                override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                    client.warmup(0)
                    // Re-stored on connect so a later unbind targets this connection, even if
                    // another warmUp has replaced the field meanwhile.
                    connection = WeakReference(this)
                    onWarmedUp.invoke(client)
                }

                override fun onServiceDisconnected(name: ComponentName) {
                    // Dropping the reference turns later unbind attempts into no-ops.
                    connection?.clear()
                    connection = null
                }
            })
            connection?.get()?.let {
                // Binds only while the weak reference still holds the connection.
                CustomTabsClient.bindCustomTabsService(context, CHROME_PACKAGE_NAME, it)
            }
        }
    }

    companion object {
        private const val CHROME_PACKAGE_NAME = "com.android.chrome"

        private const val CUSTOM_TABS_SERVICE_ACTION = "android.support.customtabs.action.CustomTabsService"
    }
}
