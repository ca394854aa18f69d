package com.torlatro.sdk.features

import androidx.fragment.app.Fragment
import app.lifecycle.ServiceRegister
import com.torlatro.sdk.core.permission.Prerequisite

/**
 * A feature of the SDK, registered under its ID. The SDK activity asks the feature of an action for
 * the prerequisites to meet and then for the screen that handles the action.
 */
interface FeatureConf {
    fun getID(): String

    /** Looks up the components the feature needs. */
    fun setup(register: ServiceRegister)

    fun start()

    fun stop()

    fun requirements(action: Action): List<Prerequisite>

    fun screen(action: Action): Fragment?

    /** Every action is valid unless the feature says otherwise. */
    fun isActionValid(action: Action): Boolean = true
}
