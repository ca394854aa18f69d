package com.torlatro.sdk.core.error

import android.os.Parcelable

/**
 * Why an SDK action failed; each reason is its own Parcelable type, reported by its class name.
 */
interface TorlatroSDKFailureReason : Parcelable
