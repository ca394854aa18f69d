/*
 * Contract for maps lookups that report their outcome through a GeocodeCallback instead of a
 * return value.
 */
package maps2;

import com.cyridor.geo.data.MapsProxyMeta;

import app.dispatch3.GeoPoint;
import geocode.GeocodeCallback;

public interface MapsRequestSender {
    /**
     * Lookup by raw coordinates, with latitude passed before longitude.
     */
    public void requestByLatLng(double latitude,
                                double longitude,
                                MapsProxyMeta meta,
                                String languageCode,
                                String regionCode,
                                GeocodeCallback callback);

    /**
     * Lookup by GeoPoint with an extra filter string. Meta, language and region codes are passed
     * as in the coordinate variant.
     */
    public void requestByPoint(GeoPoint point,
                               String filterString,
                               MapsProxyMeta proxyMeta,
                               String languageCode,
                               String regionCode,
                               GeocodeCallback callback);
}
