/*
 * Version record with an id, an int type and seats, luggage and wc counts named like
 * VehicleResource.Capacity's fields.
 */
package com.cyridor.common.data.vehicle;

public class VehicleVersion {
    public String id;
    public int type;
    public int seats;
    public int luggage;
    public int wc;
}
