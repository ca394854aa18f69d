/*
 * FixedConnection replaces the bounded name search of PlacesConnection: it records the box it is
 * given and returns a fixed list or throws a set IOException. searcher wires a PlacesSearcher to a
 * listener that appends each result list and request id. await sleeps and idles the main looper
 * until enough answers arrive or 5 seconds pass. ShadowGeocoder.setIsPresent decides whether
 * connect succeeds.
 */
package places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Address;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLooper;

import placesclient.PlacesConnection;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlacesSearcherTest {

    /**
     * The southwest corner is (59, 23) and the northeast corner is (61, 26).
     */
    static final LatLngBounds BOX = new LatLngBounds(new LatLng(59.0, 23.0), new LatLng(61.0, 26.0));

    /** The platform geocoder has no shadow for a bounded name search: this one answers from a list. */
    static class FixedConnection extends PlacesConnection {
        final List<Address> answer;
        final IOException failure;
        double[] box;

        FixedConnection(List<Address> answer, IOException failure) {
            super(RuntimeEnvironment.getApplication());
            this.answer = answer;
            this.failure = failure;
        }

        @Override
        public List<Address> findByName(String name, int maxResults, Locale locale, double llLat, double llLng, double urLat, double urLng) throws IOException {
            // Stored as southwest latitude, southwest longitude, northeast latitude, northeast
            // longitude, so box[0] is 59 and box[3] is 26 for BOX.
            box = new double[]{llLat, llLng, urLat, urLng};
            // The box is recorded before the failure is thrown, so a failed lookup still leaves it
            // set.
            if (failure != null) throw failure;
            return answer;
        }
    }

    /**
     * With null coordinates the Address has no latitude or longitude set, which is how a result
     * without a location is built.
     */
    static Address address(String line0, String line1, Double lat, Double lng) {
        Address a = new Address(Locale.ROOT);
        a.setAddressLine(0, line0);
        a.setAddressLine(1, line1);
        if (lat != null) {
            a.setLatitude(lat);
            a.setLongitude(lng);
        }
        return a;
    }

    /**
     * Kept index-aligned: answer i arrived with request id i.
     */
    final List<ArrayList<PlacesSearcher.PlaceResult>> answers = new ArrayList<>();
    final List<Integer> ids = new ArrayList<>();

    /**
     * Sleeping lets the search run, and idling lets the listener call that was posted to the main
     * looper run.
     */
    void await(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (answers.size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    PlacesSearcher searcher(FixedConnection c) {
        return new PlacesSearcher(c, (results, requestId) -> {
            answers.add(results);
            ids.add(requestId);
        });
    }

    @Test
    public void hitsInsideTheBoxComeBackWithTheirLocationAndTheRequestId() throws InterruptedException {
        FixedConnection c = new FixedConnection(Arrays.asList(
                address("Mannerheimintie 1", "00100 Helsinki", 60.1699, 24.9384),
                address("Somewhere", "Nowhere", null, null)), null);
        // Without this, connect leaves the connection closed, as the last test shows.
        ShadowGeocoder.setIsPresent(true);
        c.connect();

        // search returns true when a lookup was started, and the id -2 comes back unchanged with
        // the answer.
        assertTrue(searcher(c).search("Mannerheimintie", BOX, null, -2));
        await(1);
        c.disconnect();

        assertEquals(Arrays.asList(-2), ids);
        assertEquals(59.0, c.box[0], 0);
        assertEquals(26.0, c.box[3], 0);
        ArrayList<PlacesSearcher.PlaceResult> r = answers.get(0);
        assertEquals(2, r.size());
        // The label joins the address lines with ", ".
        assertEquals("Mannerheimintie 1, 00100 Helsinki", r.get(0).label.toString());
        assertEquals(60.1699, r.get(0).match.location.lat, 1e-9);
        assertEquals(24.9384, r.get(0).match.location.lng, 1e-9);
        assertNull("without coordinates the place has no match", r.get(1).match);
    }

    @Test
    public void aFailedLookupStillAnswersWithAnEmptyList() throws InterruptedException {
        // The lookup throws, yet the listener still receives an empty list with the same id.
        FixedConnection c = new FixedConnection(null, new IOException("service not available"));
        ShadowGeocoder.setIsPresent(true);
        c.connect();

        searcher(c).search("Mannerheimintie", BOX, null, 3);
        await(1);
        c.disconnect();

        assertEquals(Arrays.asList(3), ids);
        assertTrue(answers.get(0).isEmpty());
    }

    @Test
    public void withoutAGeocoderNothingConnectsAndNothingIsSearched() {
        FixedConnection c = new FixedConnection(new ArrayList<>(), null);
        ShadowGeocoder.setIsPresent(false);
        c.connect();

        // The geocoder is absent, so connect does not connect and search returns false at once.
        assertFalse(c.isConnected());
        assertFalse(searcher(c).search("Mannerheimintie", BOX, null, 1));
        // Runs anything posted, so an empty answers list means no callback was ever scheduled.
        ShadowLooper.idleMainLooper();
        assertTrue(answers.isEmpty());
    }
}
