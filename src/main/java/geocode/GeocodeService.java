package geocode;

import app.dispatch3.GeoPoint;
import com.cyridor.geo.data.MapsProxyMeta;

/**
 * Lookups through the maps proxy; each answer goes to the given callback.
 */
public interface GeocodeService {
    void lookupPoint(GeoPoint point, String query, MapsProxyMeta meta, GeocodeCallback callback);

    void lookupLatLng(double lat, double lng, MapsProxyMeta meta, GeocodeCallback callback);

    /**
     * Address nearest to the coordinate: a lookup by latitude and longitude.
     */
    default void reverseGeocode(double lat, double lng, MapsProxyMeta meta, GeocodeCallback callback) {
        lookupLatLng(lat, lng, meta, callback);
    }
}
