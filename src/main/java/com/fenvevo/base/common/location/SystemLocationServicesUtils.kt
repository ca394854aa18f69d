/*
 * Static wrappers over the framework LocationManager's provider lists, callable from Java as plain
 * static methods.
 */
package com.fenvevo.base.common.location

/**
 * The providers of the system location service.
 */
object SystemLocationServicesUtils {

    @JvmStatic
    fun getAllProviders(locationManager: android.location.LocationManager): List<String> =
        locationManager.allProviders

    /**
     * The true argument limits the list to enabled providers.
     */
    @JvmStatic
    fun getEnabledProviders(locationManager: android.location.LocationManager): List<String> =
        locationManager.getProviders(true)
}
