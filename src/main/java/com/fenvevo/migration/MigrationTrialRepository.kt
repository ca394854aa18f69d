package com.fenvevo.migration

/**
 * Keeps when the last login migration was tried and how long to wait before the next try.
 */
interface MigrationTrialRepository {
    fun persistLastMigrationTrialInfo(migrationTrialInfo: MigrationTrialInfo)

    /** Null when no failed trial is recorded. */
    fun getLastMigrationTrialInfo(): MigrationTrialInfo?

    fun clearMigrationTrialInfo()
}
