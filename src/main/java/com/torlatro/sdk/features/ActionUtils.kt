/*
 * Turns an action into an Intent that starts TorlatroActivity, carrying the action as a parcelable
 * extra. The payment, information, refund and transaction extensions all share one builder, which
 * validates first. A failed validation throws ActionValidationError wrapping the cause, and no
 * Intent is returned.
 */
@file:JvmName("ActionUtils")

package com.torlatro.sdk.features

import android.content.Context
import android.content.Intent
import com.torlatro.sdk.ui.TorlatroActivity
import kotlinx.coroutines.Dispatchers
import app.lifecycle.DefaultScopes

private val headlessScope = DefaultScopes.createScope("Action", dispatcher = Dispatchers.Main)

private fun buildIntent(context: Context, action: Action): Intent {
    val error = action.validate().exceptionOrNull()
    // Validation happens here, so callers get the error before any activity is started.
    if (error != null) throw ActionValidationError(error)
    return Intent(context, TorlatroActivity::class.java).putExtra("TorlatroSDKActivity::Action", action)
}

fun Payment.charge(context: Context): Intent {
    return buildIntent(context, this)
}

fun Information.show(context: Context): Intent {
    return buildIntent(context, this)
}

fun Refund.refund(context: Context): Intent {
    return buildIntent(context, this)
}

fun Transaction.retrieve(context: Context): Intent {
    return buildIntent(context, this)
}
