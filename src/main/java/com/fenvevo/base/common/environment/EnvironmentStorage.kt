/*
 * Stores and reads the current environment name in a named preference store, passing every other
 * PreferenceStorage call to the storage that the builder builds for that name.
 */
package com.fenvevo.base.common.environment

import com.fenvevo.base.common.storage.PreferenceStorage
import com.fenvevo.base.common.storage.PreferenceStorageBuilder
import javax.inject.Inject

class EnvironmentStorage @Inject constructor(preferenceBuilder: PreferenceStorageBuilder) :
    PreferenceStorage by preferenceBuilder.build(PREFERENCE_NAME) {

    fun getEnvironmentName(): String? = getString(KEY_ENVIRONMENT_NAME)

    fun setEnvironmentName(name: String) {
        put(KEY_ENVIRONMENT_NAME, name)
    }

    companion object {
        private const val PREFERENCE_NAME = "kaching_user_preferences"

        private const val KEY_ENVIRONMENT_NAME = "environment_name"
    }
}
