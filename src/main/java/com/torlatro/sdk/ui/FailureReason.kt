/*
 * Parcelable failure reason type with a single parcelized Unknown value.
 */
package com.torlatro.sdk.ui

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

interface FailureReason : Parcelable {
    @Parcelize
    object Unknown : FailureReason
}
