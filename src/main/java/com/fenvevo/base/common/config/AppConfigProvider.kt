/*
 * Implements ConfigProvider by copying each BuildConfiguration value into a field once, at
 * construction. The flavor and register checks come from the interface's default getters, based on
 * applicationId.
 */
package com.fenvevo.base.common.config

import javax.inject.Inject

class AppConfigProvider @Inject constructor(
    buildConfiguration: BuildConfiguration
) : ConfigProvider {

    /**
     * This is the only mutable field; it starts false and does not come from BuildConfiguration.
     */
    override var isAppInBackground: Boolean = false

    override val applicationId: String = buildConfiguration.applicationId

    override val isInternalBuild: Boolean = buildConfiguration.isInternalBuild

    override val isSdk: Boolean = buildConfiguration.isSdk

    override val areEnvironmentChangesAllowed: Boolean = buildConfiguration.areEnvironmentChangesAllowed

    override val defaultEnvironment: String = buildConfiguration.defaultEnvironment

    override val areAppCenterUpdatesEnabled: Boolean = buildConfiguration.areAppCenterUpdatesEnabled

}
