/*
 * Holds a latitude and a longitude and converts them to a MicroPoint, longitude first, each passed
 * through MicroPoint.toMicro.
 */
package com.cyridor.geo.data;

import app.dispatch3.MicroPoint;

public class MapsProxyLatLng {
    public double lat;
    public double lng;

    public MicroPoint toFixCoords()
    {
        return new MicroPoint(MicroPoint.toMicro(this.lng), MicroPoint.toMicro(this.lat));
    }
}
