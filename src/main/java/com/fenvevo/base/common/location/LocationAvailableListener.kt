package com.fenvevo.base.common.location

import android.location.Location

interface LocationAvailableListener {
    /** The position; null when none is known. */
    fun onLocationSuccess(location: Location?)

    fun onLocationFailure(message: String?)
}
