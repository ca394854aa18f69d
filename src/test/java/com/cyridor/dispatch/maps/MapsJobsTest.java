/*
 * Signs a driver in against a DispatchServer that has a JobsStandIn attached, with a MapsProxy
 * that knows two places, station and harbour. Each test then drives one maps feature, either from
 * a real screen or straight through JobController or the maps service. Positions reach the app as
 * GPS fixes that fix() feeds to the platform location manager. The checks read what reached the
 * server (jobs.job, server.calls), what reached the proxy (requests, refused) or what was drawn on
 * PlayServicesMap. waitFor() and the looper loops let the main looper run while the app's requests
 * finish on other threads.
 */
package com.cyridor.dispatch.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.activity.CreateJobActivity;
import com.cyridor.dispatch.activity.DestinationSelectActivity;
import com.cyridor.dispatch.activity.GoogleMap;
import com.cyridor.dispatch.activity.JobViewTabActivity;
import com.cyridor.dispatch.jobs.ShadowJobTabHost;
import com.cyridor.dispatch.activity.PlacesSearchActivity;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.dispatch.standin.MapsProxy;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.geo.maps.data.MapsServiceResponse;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowLooper;

import app.jobs.JobController;
import geocode.GeocodeCallback;
import maps2.DirectionsResponseHandler;
import tracking.RouteTracker;

/**
 * The maps jobs from the started, signed-in app against the dispatch server and maps proxy
 * stand-ins: the Map tab (main menu, job tabs) showing the driver, the job and its route; a hail's pickup
 * reverse-geocoded to an address; the places search finding a hail's destination and the
 * directions to a place; the route of a job recorded while the passenger is on board.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MapsJobsTest {
    /** The first id the jobs stand-in gives a job. */
    static final long FIRST_JOB = 7000;

    DispatchServer server;
    JobsStandIn jobs;
    MapsProxy proxy;
    Activity main;
    DriverApp app;

    @Before
    public void signIn() throws Exception {
        // The driver's credentials are the ones StartApp.signIn uses, so the sign-in below can
        // succeed.
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver");
        jobs = new JobsStandIn(server);
        // Each place has an id, a full address, a short label and a position. The ids are what
        // geocodePlace and the requests log refer to.
        proxy = new MapsProxy()
                .addPlace("station", "Station Square 1, 111 20 Centrum", "Station Square 1", 59.33020, 18.05840)
                .addPlace("harbour", "Harbour Road 3, 116 45 Southside", "Harbour Road 3", 59.31720, 18.09330)
                .attach(server).start();
        server.start();
        main = StartApp.launch(server);
        // signIn returns false if the app did not get past sign-in, and setup stops there.
        assertTrue(StartApp.signIn(main));
        app = (DriverApp) main.getApplication();
    }

    @After
    public void stop() {
        proxy.stop();
        server.stop();
    }

    @Test
    @Config(shadows = {PlayServicesMap.ShadowSupportMapFragment.class, PlayServicesMap.ShadowBitmapDescriptorFactory.class,
            ShadowJobTabHost.class}, instrumentedPackages = "com.google.android.gms.maps")
    public void mapTabShowsTheDriverAndTheJob() throws Exception {
        JobsStandIn.Job job = jobs.addJob("Station Square 1", 59.33020, 18.05840, "Harbour Road 3", 59.31720, 18.09330,
                "Anna", "+46700000001");
        // the route as the server sends it: lat, lon of each point
        job.routePoints = server.object().arrayNode().add(59.33020).add(18.05840).add(59.32500).add(18.07500)
                .add(59.31720).add(18.09330);
        JobController controller = app.getJobController();
        // Starts the trip so that the job just added becomes the controller's active job.
        controller.startTripWithInspection(1, 0, null);
        waitFor(() -> controller.getActiveJob() != null);
        // Puts the driver at 59.329, 18.060 before the map opens; this becomes the first marker
        // expected below.
        fix(59.32900, 18.06000, 0);
        // The SupportMapFragment shadow hands out current.map, so the fresh map has to be
        // installed before GoogleMap's screen asks for it.
        PlayServicesMap drawn = PlayServicesMap.current = new PlayServicesMap();

        // main menu -> job tabs -> the Map tab's screen
        withText(main.getWindow().getDecorView(), app.getString(R.string.Job_view)).performClick();
        // Running the looper lets the click start the tab screen, whose intent is then taken from
        // main.
        ShadowLooper.idleMainLooper();
        TabActivity tabs = Robolectric.buildActivity(JobViewTabActivity.class, Shadows.shadowOf(main).getNextStartedActivity())
                .setup().get();
        ShadowTabHost host = Shadow.extract(tabs.getTabHost());
        // The tab tagged MAP must open the app's GoogleMap screen. That intent is then used to
        // build the screen directly.
        Intent map = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(host.getSpecByTag("MAP"))).getContentAsIntent();
        assertEquals(GoogleMap.class.getName(), map.getComponent().getClassName());
        Robolectric.buildActivity(GoogleMap.class, map).setup();
        // onMapReady is posted to the main looper and the markers follow it. The loop allows at
        // most 20 × 500 ms = 10 s of looper time to reach three markers.
        for (int i = 0; i < 20 && drawn.markerPositions().size() < 3; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }

        // The markers are expected in the order they were added: the driver's fix first, then the
        // pickup, then the destination.
        assertEquals(List.of(new LatLng(59.32900, 18.06000), new LatLng(59.33020, 18.05840), new LatLng(59.31720, 18.09330)),
                drawn.markerPositions());
        // A single polyline, made from the route's three lat/lon pairs.
        assertEquals(List.of(List.of(new LatLng(59.33020, 18.05840), new LatLng(59.32500, 18.07500), new LatLng(59.31720, 18.09330))),
                drawn.polylines);
    }

    @Test
    public void directionsToAPlaceComeFromTheMapsProxy() throws Exception {
        // A fix a few metres from station, so the route starts where the driver is.
        fix(59.33045, 18.05861, 0);
        Activity search = Robolectric.buildActivity(PlacesSearchActivity.class,
                new Intent(main, DriverApp.resolveAlias(PlacesSearchActivity.class))).setup().get();

        // what a chosen suggestion without a location does: ask the maps proxy the way to its place id
        Method geocodePlace = PlacesSearchActivity.class.getDeclaredMethod("geocodePlace", String.class, String.class);
        geocodePlace.setAccessible(true);
        geocodePlace.invoke(search, "Harbour Road 3", "harbour");
        // The screen finishes once it has a result; only then is its result intent set.
        waitFor(search::isFinishing);

        PlacesSearchActivity.GeocodeResult chosen = CommonJSONMapper.get().readValue(
                Shadows.shadowOf(search).getResultIntent().getStringExtra("address_json"), PlacesSearchActivity.GeocodeResult.class);
        assertEquals("Harbour Road 3", chosen.point.label);
        List<Integer> points = chosen.route.routePoints;
        // The route points are in micro-degrees, so the driver's fix 59.33045, 18.05861 becomes
        // 59330450, 18058610. The last pair is harbour's position, 59317200, 18093300.
        assertEquals(List.of(59330450, 18058610), points.subList(0, 2));
        assertEquals(List.of(59317200, 18093300), points.subList(points.size() - 2, points.size()));
        assertTrue(chosen.route.duration > 0);
        // Exactly one proxy request is expected, tagged with where it came from.
        assertEquals(List.of("directions/route places-search-select"), proxy.requests());
    }

    @Test
    public void hailPickupIsReverseGeocodedToTheNearestAddress() throws Exception {
        // Same position as in the directions test; station at 59.33020, 18.05840 is the nearest
        // known address.
        fix(59.33045, 18.05861, 0);
        Intent intent = new Intent(main, DriverApp.resolveAlias(CreateJobActivity.class));
        Activity hail = Robolectric.buildActivity(CreateJobActivity.class, intent).setup().get();

        hail.findViewById(R.id.act_createjob_ok).performClick();
        waitFor(() -> jobs.job(FIRST_JOB) != null);

        assertEquals("Station Square 1, 111 20 Centrum", jobs.job(FIRST_JOB).from);
        // A single reverse-geocode request, tagged as coming from the job creator's from field.
        assertEquals(List.of("geocode/coordinate job-creator-from"), proxy.requests());
    }

    @Test
    public void hailPickupKeepsItsPlainNameWhenTheProxyRefusesAnExpiredToken() throws Exception {
        // The server's jwt answer now carries a token whose third argument is a time 60 s in the
        // past, in epoch seconds, which the proxy refuses.
        server.handle("jwt", (s, d, c) -> s.object().put("token",
                proxy.token(MapsProxy.AUDIENCE, 100, System.currentTimeMillis() / 1000 - 60)));
        fix(59.33045, 18.05861, 0);
        Activity hail = Robolectric.buildActivity(CreateJobActivity.class,
                new Intent(main, DriverApp.resolveAlias(CreateJobActivity.class))).setup().get();

        hail.findViewById(R.id.act_createjob_ok).performClick();
        waitFor(() -> jobs.job(FIRST_JOB) != null);

        // With no address from the proxy, the pickup keeps the app's hailed string.
        assertEquals(app.getString(R.string.hailed), jobs.job(FIRST_JOB).from);
        assertEquals(1, proxy.refused());
    }

    @Test
    public void theMapsTokenIsFetchedOnceWhileItIsValid() throws Exception {
        List<String> found = new ArrayList<>();
        // Collects either the first result's formatted address or "error " plus the status code,
        // so a failure shows up in the list comparison.
        GeocodeCallback collect = new GeocodeCallback() {
            @Override
            public void onResult(MapsServiceResponse result) {
                found.add(result.results.get(0).formatted_address);
            }

            @Override
            public void onError(int errorCode, int statusCode, String message) {
                found.add("error " + statusCode);
            }
        };
        // Calls the maps service directly, without any screen.
        DriverApp.getMapsService().reverseGeocode(59.33045, 18.05861, DriverApp.createMapsProxyMeta("test", 100), collect);
        waitFor(() -> found.size() == 1);
        DriverApp.getMapsService().reverseGeocode(59.31700, 18.09300, DriverApp.createMapsProxyMeta("test", 100), collect);
        waitFor(() -> found.size() == 2);

        assertEquals(List.of("Station Square 1, 111 20 Centrum", "Harbour Road 3, 116 45 Southside"), found);
        // Both lookups run with one jwt call, so the second request reuses the token from the
        // first.
        assertEquals(1, server.calls().stream().filter("jwt"::equals).count());
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void hailDestinationIsFoundByPlacesSearch() throws Exception {
        // The address table is a static list, so it is emptied before this test's one address is
        // added.
        DeviceGeocoder.addresses.clear();
        DeviceGeocoder.add("Harbour Road 3, 116 45 Southside", 59.31720, 18.09330);
        fix(59.33045, 18.05861, 0);
        Activity hail = Robolectric.buildActivity(CreateJobActivity.class,
                new Intent(main, DriverApp.resolveAlias(CreateJobActivity.class))).setup().get();

        // destination: the address search heading the zone list
        hail.findViewById(R.id.act_createjob_zone_btn).performClick();
        // The screens open each other for a result, so each one is built by hand from the recorded
        // intent.
        Intent toDestination = Shadows.shadowOf(hail).getNextStartedActivityForResult().intent;
        Activity destination = Robolectric.buildActivity(DestinationSelectActivity.class, toDestination).setup().get();
        ListView zones = destination.findViewById(R.id.act_destselect_lv);
        zones.getAdapter().getView(0, null, zones).performClick();
        Intent toSearch = Shadows.shadowOf(destination).getNextStartedActivityForResult().intent;
        Activity search = Robolectric.buildActivity(PlacesSearchActivity.class, toSearch).setup().get();
        ((EditText) search.findViewById(R.id.act_address_search_auto_tv)).setText("Harbour");
        ListView places = search.findViewById(R.id.act_address_search_listview);
        // Waits for the background search by giving up to 100 rounds of 100 ms looper time plus 20
        // ms of real time each.
        for (int i = 0; i < 100 && places.getAdapter().getCount() == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);

        // Results are passed back by hand, innermost first: the search's result goes to the
        // destination screen before the destination screen's result is read and handed to the hail
        // screen.
        Shadows.shadowOf(destination).receiveResult(toSearch, Activity.RESULT_OK, Shadows.shadowOf(search).getResultIntent());
        Shadows.shadowOf(hail).receiveResult(toDestination, Activity.RESULT_OK, Shadows.shadowOf(destination).getResultIntent());
        hail.findViewById(R.id.act_createjob_ok).performClick();
        waitFor(() -> jobs.job(FIRST_JOB) != null);

        JobsStandIn.Job sent = jobs.job(FIRST_JOB);
        assertEquals("Harbour Road 3, 116 45 Southside", sent.to);
        // The destination's position must match the address's position to within 1e-5°.
        assertEquals(59.31720, sent.toLat, 1e-5);
        assertEquals(18.09330, sent.toLon, 1e-5);
    }

    @Test
    public void routeIsRecordedWhileThePassengerIsOnBoard() throws Exception {
        JobsStandIn.Job job = jobs.addJob("Station Square 1", 59.33020, 18.05840, "Harbour Road 3", 59.31720, 18.09330,
                "Anna", "+46700000001");
        JobController controller = app.getJobController();
        controller.startTripWithInspection(1, 0, null);
        waitFor(() -> controller.getActiveJob() != null);
        // Moves the job to status 3 and waits until the active job reports that state. Fixes sent
        // from then on are expected in the route.
        controller.setJobStatus(job.id, 3, JobController.MeterStartMode.MANUAL, null);
        waitFor(() -> controller.getActiveJob().state.state == 3);

        // Three fixes 10 s apart, so each one passes the location manager's update interval.
        fix(59.32800, 18.06500, 10);
        fix(59.32500, 18.07500, 20);
        fix(59.32000, 18.08500, 30);

        RouteTracker tracker = app.getRouteTracker();
        assertEquals(job.id, tracker.getLastTimestamp());
        // lon, lat pairs in micro-degrees, to 10 micro-degrees
        ArrayList<Integer> points = DirectionsResponseHandler.decodePolyline(tracker.getRouteSegment().pts, true);
        // The last pair is the last fix: 18.085 → 18085000 and 59.32 → 59320000.
        assertEquals(List.of(18085000, 59320000), points.subList(points.size() - 2, points.size()));
        // Three fixes give at least three pairs, that is six integers.
        assertTrue(points.toString(), points.size() >= 6);

        // Fixes off the 10-micro-degree grid: the recorded route stays within 10 micro-degrees of them.
        fix(59.315009, 18.095009, 40);
        fix(59.310018, 18.105018, 50);
        points = DirectionsResponseHandler.decodePolyline(tracker.getRouteSegment().pts, true);
        // Pairs are longitude then latitude, so the last two values are the newest fix's longitude
        // and latitude.
        int lon = points.get(points.size() - 2);
        int lat = points.get(points.size() - 1);
        // 59.310018 becomes 59310018 in micro-degrees; each coordinate must be less than 10 away.
        assertTrue(points.toString(), Math.abs(lon - 18105018) < 10 && Math.abs(lat - 59310018) < 10);
    }

    @Test
    public void routeIsClearedOnceTheJobIsDone() throws Exception {
        JobsStandIn.Job job = jobs.addJob("Station Square 1", 59.33020, 18.05840, "Harbour Road 3", 59.31720, 18.09330,
                "Anna", "+46700000001");
        JobController controller = app.getJobController();
        controller.startTripWithInspection(1, 0, null);
        waitFor(() -> controller.getActiveJob() != null);
        controller.setJobStatus(job.id, 3, JobController.MeterStartMode.MANUAL, null);
        waitFor(() -> controller.getActiveJob().state.state == 3);
        fix(59.32800, 18.06500, 10);
        RouteTracker tracker = app.getRouteTracker();
        // One fix during status 3 is enough for the route to have points.
        assertTrue(tracker.getRouteSegment().pts.length() > 0);

        // Status 4 ends the job; the controller then has no active job.
        controller.setJobStatus(job.id, 4, JobController.MeterStartMode.MANUAL, null);
        waitFor(() -> controller.getActiveJob() == null);
        // A fix after the job has ended should add nothing, so the route string must be empty.
        fix(59.32000, 18.08500, 20);

        assertEquals("", tracker.getRouteSegment().pts);
    }

    /** A GPS fix from the device's location manager, secondsLater after the first. */
    void fix(double lat, double lon, int secondsLater) throws Exception {
        // A 5 m accuracy is set on every fix.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        // Wall-clock time is a fixed base plus secondsLater, so fixes keep the same spacing in
        // every test.
        location.setTime(1_800_000_000_000L + secondsLater * 1000L);
        // the location manager holds back fixes that come sooner than the app's update interval
        location.setElapsedRealtimeNanos((1000L + secondsLater) * 1_000_000_000L);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(manager).simulateLocation(location);
        // Running the looper delivers the simulated fix to the app's listeners before the test
        // goes on.
        ShadowLooper.idleMainLooper();
    }

    /** The view showing the text, or the nearest clickable one around it. */
    static View withText(View view, String text) {
        // contentEquals compares the TextView's CharSequence text with the label.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // Climbs to the first clickable ancestor. If none is clickable, it stops at the top
            // view.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view;
        }
        // Searches depth first and returns the first match in child order. The result is null if
        // no view shows the text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds; the app's requests run on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows at most 200 rounds with a 50 ms sleep each, about 10 s of real time, then fails
        // with an AssertionError.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }
}
