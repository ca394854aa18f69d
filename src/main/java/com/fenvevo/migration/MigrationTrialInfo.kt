package com.fenvevo.migration

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

/**
 * Migration trial info class.
 *
 * @param timestamp timestamp of the trial
 * @param requiredDaysBeforeNextTrial required days before next trial
 */
@JsonClass(generateAdapter = true)
@Parcelize
data class MigrationTrialInfo(
    val timestamp: Long,
    val requiredDaysBeforeNextTrial: Int,
) : Parcelable
