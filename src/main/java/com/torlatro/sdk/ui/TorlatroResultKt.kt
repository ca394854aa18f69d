/*
 * Reads a TorlatroResult from an Intent extra, giving null when absent.
 */
@file:JvmName("TorlatroResultKt")

package com.torlatro.sdk.ui

import android.content.Intent
import androidx.annotation.Keep

@Keep
fun Intent.torlatroResult(): TorlatroResult? = getParcelableExtra("TorlatroSDKActivity::Result")
