/*
 * Holds geocode results in a list that starts empty, not null.
 */
package com.cyridor.geo.data;

import java.util.ArrayList;

public class MapsProxyGeocodeResponse {
    public ArrayList<MapsProxyGeocodeResult> results;

    public MapsProxyGeocodeResponse()
    {
        results = new ArrayList<>();
    }
}
