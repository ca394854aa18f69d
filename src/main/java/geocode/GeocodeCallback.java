package geocode;

import com.cyridor.driver.app.geo.maps.data.MapsServiceResponse;

/**
 * Outcome of a maps proxy lookup (geocode or directions): the parsed response, or the error code,
 * HTTP status and body.
 */
public interface GeocodeCallback {
    void onResult(MapsServiceResponse result);

    void onError(int errorCode, int statusCode, String message);
}
