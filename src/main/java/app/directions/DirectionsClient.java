/*
 * Builds geocoding and directions request URLs under a base URL and sends them as HTTP GETs with a
 * bearer token through the shared HttpManager. Both request methods append path segments, a
 * language parameter and the JSON-serialized meta to a fresh builder over the base URL. Coordinate
 * lookups go through the private get helper, which hands the response to a MapsResponseHandler.
 * Route requests build their GET inline so that a DirectionsResponseHandler receives the
 * destination place id along with the callback.
 */
package app.directions;

import android.net.Uri;

import app.callback.HttpManager;
import app.dispatch3.GeoPoint;

import com.cyridor.geo.data.MapsProxyMeta;

import geocode.GeocodeCallback;

import java.util.Locale;

import maps2.DirectionsResponseHandler;
import maps2.MapsMetaSerializer;
import maps2.MapsRequestSender;
import maps2.MapsResponseHandler;

import org.apache.http.client.methods.HttpGet;

public class DirectionsClient implements MapsRequestSender {

    final String baseUrl;

    public DirectionsClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    private void get(String url, String accessToken, GeocodeCallback cb) {
        HttpGet req = new HttpGet(url);
        req.setHeader("Authorization", "Bearer " + accessToken);
        HttpManager.getInstance().execute(req, new MapsResponseHandler(cb));
    }

    /**
     * Each call parses the base URL again and returns a new builder, so segments appended for one
     * request never carry into the next.
     */
    private Uri.Builder baseUri() {
        return Uri.parse(baseUrl).buildUpon();
    }

    @Override
    public void requestByLatLng(double lat, double lng, MapsProxyMeta meta, String language, String accessToken, GeocodeCallback cb) {
        // A null Locale makes String.format apply no localization, so the separator is always a
        // dot: 52.5 and 13.4 become "52.500000,13.400000".
        String latLng = String.format((Locale) null, "%f,%f", lat, lng);
        String url = baseUri()
                .appendPath("geocode")
                .appendPath("coordinate")
                .appendQueryParameter("latlng", latLng)
                .appendQueryParameter("language", language)
                .appendQueryParameter("meta", MapsMetaSerializer.toJson(meta))
                .build().toString();

        get(url, accessToken, cb);
    }

    @Override
    public void requestByPoint(GeoPoint origin, String destinationPlaceId, MapsProxyMeta meta, String language, String accessToken, GeocodeCallback cb) {
        // The destination is sent as "place_id:" followed by the id, and the origin as the
        // GeoPoint's lat and lon joined by a comma.
        String url = baseUri()
                .appendPath("directions")
                .appendPath("route")
                .appendQueryParameter("destination", String.format("place_id:%s", destinationPlaceId))
                .appendQueryParameter("origin", String.format("%s,%s", origin.lat, origin.lon))
                .appendQueryParameter("language", language)
                .appendQueryParameter("meta", MapsMetaSerializer.toJson(meta))
                .build().toString();

        // The GET is built here rather than through get because this handler also needs
        // destinationPlaceId.
        HttpGet req = new HttpGet(url);
        req.setHeader("Authorization", "Bearer " + accessToken);
        HttpManager.getInstance().execute(req, new DirectionsResponseHandler(destinationPlaceId, cb));
    }
}
