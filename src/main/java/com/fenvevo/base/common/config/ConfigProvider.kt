package com.fenvevo.base.common.config

/**
 * Provider encapsulating configurable app behaviors like checking if it is debug or release-like flavor.
 */
interface ConfigProvider {

    /**
     *  Returns [isDev0] or [isDodo]
     */
    val isDebugBuild: Boolean
        get() = isDev0 || isDodo

    /**
     * Returns true if the build is a debug build ([isDebugBuild]) or [BuildFlavor.Kiwi].
     */
    val isTestingBuild: Boolean
        get() = isDebugBuild || isKiwi

    /**
     * The flavor is worked out from the application id on every access and is never cached.
     */
    val isKiwi: Boolean
        get() = buildFlavor == BuildFlavor.Kiwi

    val isDev0: Boolean
        get() = buildFlavor == BuildFlavor.Dev0

    val isDodo: Boolean
        get() = buildFlavor == BuildFlavor.Dodo

    val applicationId: String

    val isInternalBuild: Boolean

    var isAppInBackground: Boolean

    /**
     * Any application id containing "register", in any letter case, marks a register app.
     */
    val isRegisterApp
        get() = applicationIdContains("register")

    /**
     * Returns true if app is used by a partner SDK app.
     */
    val isSdk: Boolean

    /**
     * Returns true if the environment changing feature is allowed. Otherwise it must always stay on the
     * default environment.
     */
    val areEnvironmentChangesAllowed: Boolean

    /**
     * Gets the default environment which will be set as active on the app without
     * interruption.
     */
    val defaultEnvironment: String

    /**
     * Returns true if AppCenter updates are enabled, otherwise false.
     */
    val areAppCenterUpdatesEnabled: Boolean

    /**
     * The checks run in order and ignore case, so an id containing both "dev0" and "kiwi" counts
     * as Dev0.
     */
    private val buildFlavor: BuildFlavor
        get() = when {
            applicationIdContains("dev0") -> BuildFlavor.Dev0
            applicationIdContains("kiwi") -> BuildFlavor.Kiwi
            // An id matching none of these names is Unknown, so the debug and testing checks
            // report false.
            applicationIdContains("dodo") -> BuildFlavor.Dodo
            else -> BuildFlavor.Unknown
        }

    private fun applicationIdContains(other: String): Boolean =
        applicationId.contains(other, ignoreCase = true)
}
