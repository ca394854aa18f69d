/*
 * Booking settings that default to zero minimum notice with ASAP booking allowed.
 */
package com.cyridor.common.data.vehicle;

public class VehicleClassProperties {
    public int min_booking_notice=0;
    public boolean asap_booking=true;
}
