/*
 * Id and name pair, both null until assigned.
 */
package com.cyridor.common.data.vehicle;

public class VehicleClassType {
    public String id;
    public String name;

}
