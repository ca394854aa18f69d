package com.torlatro.sdk.ui

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

interface TorlatroResult : Parcelable {
    interface Completed<T : Parcelable> : TorlatroResult

    interface Cancelled : TorlatroResult {
        /**
         * The companion itself is the single Cancelled value, reachable as TorlatroResult.Cancelled.
         */
        @Parcelize
        companion object : Cancelled
    }

    interface Failed : TorlatroResult
}
