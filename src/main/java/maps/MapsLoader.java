/*
 * Answers geocode lookups, by point with a query or by raw coordinates, through a
 * MapsRequestSender. Each lookup first fetches a JWT named maps_cache from the app's session
 * manager. The token callback then forwards the request with that token and the language. If no
 * token arrives, the caller's callback gets an error instead and no request is sent.
 */
package maps;

import app.dispatch3.GeoPoint;
import app.jobs.SessionManager;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.geo.data.MapsProxyMeta;
import geocode.GeocodeCallback;
import geocode.GeocodeService;
import maps2.MapsRequestSender;

import java.util.Locale;

public class MapsLoader implements GeocodeService {
    final MapsRequestSender cache;
    /**
     * Read from the default locale once, when the loader is created, so later locale changes don't
     * reach it.
     */
    String language = Locale.getDefault().getLanguage();

    public MapsLoader(MapsRequestSender cache) {
        this.cache = cache;
    }

    @Override
    public void lookupPoint(final GeoPoint point, final String query, final MapsProxyMeta meta, final GeocodeCallback callback) {
        DriverApp.getInstance().getSessionManager().fetchJwt("maps_cache", new SessionManager.TokenCallback() {
            @Override
            public void onTokenReceived(String token) {
                cache.requestByPoint(point, query, meta, language, token, callback);
            }

            @Override
            public void onTokenFailed() {
                // Both lookups report a token failure with the same codes and message.
                callback.onError(1, 200, "Failed to get JWT token");
            }
        });
    }

    @Override
    public void lookupLatLng(final double lat, final double lng, final MapsProxyMeta meta, final GeocodeCallback callback) {
        DriverApp.getInstance().getSessionManager().fetchJwt("maps_cache", new SessionManager.TokenCallback() {
            @Override
            public void onTokenReceived(String token) {
                cache.requestByLatLng(lat, lng, meta, language, token, callback);
            }

            @Override
            public void onTokenFailed() {
                callback.onError(1, 200, "Failed to get JWT token");
            }
        });
    }
}
