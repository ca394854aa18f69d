package com.fenvevo.migration

import javax.inject.Inject

/**
 * Helper class to handle migration trial logic.
 */
class MigrationTrialHelper @Inject constructor(
    private val repository: MigrationTrialRepository,
) {
    /**
     * Checks if the user can try to migrate based on the timestamp of current migration trial.
     *
     * @param timestamp current timestamp
     * @return true if the user can try to migrate, false otherwise
     */
    fun canTry(timestamp: Long): Boolean {
        val lastMigrationTrialInfo = repository.getLastMigrationTrialInfo()
        // No recorded failure means a try is allowed. The check is strictly greater, so a call at
        // exactly the earliest time is still refused.
        return lastMigrationTrialInfo == null || timestamp > getEarliestTimeToTry(lastMigrationTrialInfo)
    }

    /**
     * Persist the information about failed migration trial.
     *
     * @param timestamp current timestamp
     * @param migrationTrialIntensity the intensity of the migration trial
     */
    fun recordFailedTrial(
        timestamp: Long,
        migrationTrialIntensity: MigrationTrialIntensity = MigrationTrialIntensity.SOFT,
    ) {
        // The next trial info is built from the previously stored record before the new one
        // overwrites it. Swapping these steps would break the backoff sequence.
        repository.persistLastMigrationTrialInfo(
            getNextTrialInfo(timestamp, migrationTrialIntensity),
        )
    }

    /**
     * Clears the information about successful migration trial.
     */
    fun recordSuccessfulTrial() {
        repository.clearMigrationTrialInfo()
    }

    private fun getNextTrialInfo(
        timestamp: Long,
        migrationTrialIntensity: MigrationTrialIntensity = MigrationTrialIntensity.SOFT,
    ): MigrationTrialInfo {
        return MigrationTrialInfo(
            timestamp = timestamp,
            requiredDaysBeforeNextTrial = when (migrationTrialIntensity) {
                // A rough failure always resets the wait to 1 day, whatever came before. A later
                // soft failure then moves it to 2.
                MigrationTrialIntensity.ROUGH -> 1
                MigrationTrialIntensity.SOFT -> calculateRequiredDaysBeforeNextSoftTrial()
            },
        )
    }

    /**
     * Determines the days before the next trial in the sequence of 1, 2, 4, 7.
     */
    private fun calculateRequiredDaysBeforeNextSoftTrial(): Int {
        val lastMigrationTrialInfo = repository.getLastMigrationTrialInfo()
        return if (lastMigrationTrialInfo != null) {
            // Stored waits step 1 -> 2 -> 4 -> 7 and then stay at 7. Any other stored value also
            // yields 7.
            when (lastMigrationTrialInfo.requiredDaysBeforeNextTrial) {
                1 -> 2
                2 -> 4
                else -> 7
            }
        } else {
            1
        }
    }

    private fun getEarliestTimeToTry(trialInfo: MigrationTrialInfo): Long {
        // Example: a failure at t with 7 required days gives 7 * 86400000 = 604800000, so trying
        // is allowed only after t + 604800000.
        val migrationTrialTimeOffset = trialInfo.requiredDaysBeforeNextTrial * DAY_TO_MILLISECONDS
        return trialInfo.timestamp + migrationTrialTimeOffset
    }

    companion object {
        private const val DAY_TO_MILLISECONDS = 86400000
    }
}
