/*
 * Implements MigrationTrialRepository but keeps nothing. Persist and clear do nothing, and
 * getLastMigrationTrialInfo always returns null, so saved trial info is never read back.
 */
package com.fenvevo.merchant.reader.identitylib.stub

import com.fenvevo.migration.MigrationTrialInfo
import com.fenvevo.migration.MigrationTrialRepository
import javax.inject.Inject

class StubMigrationRepository @Inject constructor() : MigrationTrialRepository {
    override fun persistLastMigrationTrialInfo(migrationTrialInfo: MigrationTrialInfo) {

    }

    override fun getLastMigrationTrialInfo(): MigrationTrialInfo? {
        return null
    }

    override fun clearMigrationTrialInfo() {

    }
}
