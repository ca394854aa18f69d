package com.cyridor.common.data.vehicle;

/**
 * What an order's status shows of the vehicle serving it.
 */
public class PublicVehicleInfo {
    public int id;
    public String callsign = "";
    public String plate = "";
}
