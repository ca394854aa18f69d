package places;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLngBounds;
import com.cyridor.driver.app.geo.maps.data.MapsServiceResult;
import com.cyridor.geo.data.MapsProxyLatLng;

import app.geo.GeoUtils;
import placesclient.PlacesConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Looks up places by free text inside a bounding box and hands each answer, tagged with the
 * caller's request id, to the listener on the main thread. A failed lookup answers with an empty
 * list, so the caller's count of pending requests still goes down.
 */
public class PlacesSearcher {

    static final int MAX_RESULTS = 10;

    public interface Connection {
        void connect();

        void disconnect();

        boolean isConnected();
    }

    public interface ResultsListener {
        void onResults(ArrayList<PlaceResult> results, int requestId);
    }

    /**
     * One suggestion. label is the text shown and returned, address the full address; match
     * carries the location when the lookup already knows it, and placeId is set when the place
     * must be geocoded by id instead.
     */
    public static class PlaceResult {
        public CharSequence label;
        public CharSequence address;
        public CharSequence placeId;
        public MapsServiceResult match;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PlaceResult)) {
                return false;
            }
            PlaceResult other = (PlaceResult) o;
            return Objects.equals(str(address), str(other.address)) && Objects.equals(str(placeId), str(other.placeId))
                    && Objects.equals(lat(), other.lat()) && Objects.equals(lng(), other.lng());
        }

        @Override
        public int hashCode() {
            return Objects.hash(str(address), str(placeId), lat(), lng());
        }

        private static String str(CharSequence s) {
            return s == null ? null : s.toString();
        }

        private Double lat() {
            return match != null && match.location != null ? match.location.lat : null;
        }

        private Double lng() {
            return match != null && match.location != null ? match.location.lng : null;
        }
    }

    private final PlacesConnection connection;
    private final ResultsListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PlacesSearcher(PlacesConnection connection, ResultsListener listener) {
        this.connection = connection;
        this.listener = listener;
    }

    /**
     * Starts one lookup; locale null means the device language. Returns false, and answers
     * nothing, while the connection is down.
     */
    public boolean search(final String query, final LatLngBounds bounds, final Locale locale, final int requestId) {
        return connection.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<PlaceResult> results = new ArrayList<>();
                try {
                    List<Address> found = connection.findByName(query, MAX_RESULTS, locale,
                            bounds.southwest.latitude, bounds.southwest.longitude,
                            bounds.northeast.latitude, bounds.northeast.longitude);
                    if (found != null) {
                        for (Address a : found) {
                            results.add(toResult(a));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deliver(results, requestId);
            }
        });
    }

    void deliver(final ArrayList<PlaceResult> results, final int requestId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResults(results, requestId);
            }
        });
    }

    static PlaceResult toResult(Address a) {
        PlaceResult r = new PlaceResult();
        String text = GeoUtils.joinAddressLines(a, ", ");
        r.label = text;
        r.address = text;
        if (a.hasLatitude() && a.hasLongitude()) {
            MapsServiceResult match = new MapsServiceResult();
            match.formatted_address = text;
            match.location = new MapsProxyLatLng();
            match.location.lat = a.getLatitude();
            match.location.lng = a.getLongitude();
            r.match = match;
        }
        return r;
    }
}
