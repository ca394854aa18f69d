/*
 * Shows a design-library toast for each of three USB reader connection states. showToast maps the
 * state to a toast style and a message resource. It builds the toast with a themed context and
 * places it near the bottom of the screen. All of this runs on the main dispatcher, so callers on
 * background dispatchers can use it directly.
 */
package com.fenvevo.merchant.reader.plugandplay

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.widget.Toast
import com.fenvevo.base.CoroutinesDispatcherProvider
import com.fenvevo.designlib.circuitui.components.SumUpNotification
import com.fenvevo.designlib.circuitui.components.SumUpToastConfig
import com.fenvevo.designlib.circuitui.models.SumUpNotificationToastStyle
import com.fenvevo.merchant.reader.R
import javax.inject.Inject
import kotlinx.coroutines.withContext

class UsbPlugAndPlayToastHelper @Inject constructor(
    private val context: Context,
    private val dispatcherProvider: CoroutinesDispatcherProvider
) {

    enum class ConnectionState {
        USB_CONNECTION_SUCCESSFUL,
        USB_CONNECTION_FAILED,
        USB_DISCONNECTED
    }

    suspend fun showToast(connectionState: ConnectionState) {
        // Toasts need the main thread, so the work switches to it here whatever dispatcher the
        // caller uses.
        withContext(dispatcherProvider.main) {
            // The when is exhaustive over the enum. Adding a state makes this fail to compile
            // until a style and message are given for it.
            val (toastStyle, messageRes) = when (connectionState) {
                ConnectionState.USB_CONNECTION_SUCCESSFUL -> Pair(
                    SumUpNotificationToastStyle.Confirm,
                    R.string.sumup_solo_plug_and_play_connection_success_message
                )
                // Failure and disconnection share the Notify style, and only success uses Confirm.
                ConnectionState.USB_CONNECTION_FAILED -> Pair(
                    SumUpNotificationToastStyle.Notify,
                    R.string.sumup_solo_plug_and_play_connection_failure_message
                )
                ConnectionState.USB_DISCONNECTED -> Pair(
                    SumUpNotificationToastStyle.Notify,
                    R.string.sumup_solo_plug_and_play_connection_disconnected_message
                )
            }

            // The plain context is wrapped in the app theme so the toast component can resolve its
            // styled attributes.
            val theme = ContextThemeWrapper(context, R.style.SumUpTheme)
            // dismissibleByUser is false, so the user cannot close this toast.
            val config = SumUpToastConfig(toastStyle, context.resources.getString(messageRes), dismissibleByUser = false)

            val toast: Toast = SumUpNotification.toast(theme, config)
                .apply {
                    // getDimension gives pixels as a float, and toInt drops the fraction.
                    val yOffset = context.resources.getDimension(R.dimen.margin_16x).toInt()
                    setGravity(Gravity.BOTTOM, 0, yOffset)
                }

            toast.show()
        }
    }
}
