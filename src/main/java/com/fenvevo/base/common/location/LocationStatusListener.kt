package com.fenvevo.base.common.location

fun interface LocationStatusListener {
    /**
     * [enabled]: location services are on. [openSystemSettings]: they can only be turned on in the
     * system settings (no in-app prompt was offered).
     */
    fun onStatus(enabled: Boolean, openSystemSettings: Boolean)
}
