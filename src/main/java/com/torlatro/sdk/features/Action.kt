package com.torlatro.sdk.features

import android.os.Parcelable

/**
 * Parcelable request carrying a feature id, valid by default unless overridden.
 */
interface Action : Parcelable {
    val featureId: String

    fun validate(): Result<Unit> {
        return Result.success(Unit)
    }
}
