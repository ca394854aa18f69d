/*
 * Handles the broadcast sent after the user picks a target in the receipt share sheet. It records
 * a receipt_screen analytics event that names the package of the chosen app.
 */
package com.fenvevo.merchant.reader.receiver

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fenvevo.analyticskit.Analytics
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BroadcastReceiver::class)
class ShareReceiptReceiver : Hilt_ShareReceiptReceiver() {

    @Inject
    lateinit var analytics: Analytics

    override fun onReceive(context: Context, intent: Intent) {
        // The Hilt-generated base class injects analytics in its onReceive, so this call must come
        // before analytics is read.
        super.onReceive(context, intent)
        // The share sheet names the chosen app's component. Falls back to "unknown" when the
        // extra is missing.
        val packageName =
            intent.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)?.packageName ?: "unknown"

        val params = Bundle().apply {
            putString("screen", "receipt_screen")
            putString("action", "share_receipt")
            // Always reported as success, since this receiver sets no other result.
            putString("share_result", "success")
            putString("shared_app_name", packageName)
        }
        analytics.trackEvent("receipt_screen", params)
    }
}
