/*
 * One geocode hit: a location plus a full and a short address string.
 */
package com.cyridor.geo.data;

public class MapsProxyGeocodeResult {
    public MapsProxyLatLng location;
    public String formatted_address;
    public String short_formatted_address;

}
