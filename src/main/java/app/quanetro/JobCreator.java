/*
 * Builds a street-hail job at the driver's current position and hands it to a JobCreatedListener.
 * createJobFromLocation resets job offers and chooses a fallback pickup name: the zone at that
 * point, or the generic hailed string. When the point has coordinates, it reverse-geocodes and
 * uses the street address instead. Each geocode outcome ends in createJob, which fills in a
 * placeholder client, route, passenger count and a type 0 fare quote before calling the listener.
 */
package app.quanetro;

import android.location.Location;

import com.cyridor.common.data.job.fare.FareQuote;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.geo.maps.data.MapsServiceResponse;
import com.cyridor.driver.app.geo.maps.data.MapsServiceResult;
import com.cyridor.geo.data.MapsProxyMeta;

import app.serialize.JsonMapper;

import app.dispatch3.GeoPoint;
import app.dispatch3.HailedJob;
import app.dispatch3.MicroPoint;

import geocode.GeocodeCallback;

import json.JsonException;
import json.JsonObject2;

import app.assignment.GeoZone;

public class JobCreator {
    public interface JobCreatedListener {
        public void onJobCreated(HailedJob job);
    }

    final JobCreatedListener listener;
    final private DriverApp app;

    int passengers = 1;
    /**
     * Used both as the job's wait time and as the route duration: 1800 s, i.e. 30 minutes.
     */
    int waitSeconds = 1800;

    public JobCreator(DriverApp app, JobCreatedListener listener) {
        this.app = app;
        this.listener = listener;
    }

    public void createJobFromLocation() {
        app.getJobOfferManager().reset();

        // first check if the current location is a microzone

        Location location = app.getLocationSource().getLastLocation();
        final GeoPoint point = new GeoPoint(location.getLongitude(), location.getLatitude());

        String nameText = null;

        GeoZone zone = app.getZoneTracker().getZoneAt(new MicroPoint(point));
        if (zone != null) {
            // For example, zone id 12 named "Centre" gives the pickup text "12, Centre".
            nameText = Integer.toString(zone.id) + ", " + zone.name;
        } else {
            nameText = app.getResources().getString(R.string.hailed);
        }

        // Final copy so the anonymous geocode callback can capture it.
        final String fallback = nameText;

        if (point.hasCoordinates()) {
            MapsProxyMeta accid_meta = DriverApp.createMapsProxyMeta("job-creator-from", DriverApp.getInstance().getSessionManager().getSettings().mapsProxyId);

            DriverApp.getMapsService().reverseGeocode(point.lat, point.lon, accid_meta, new GeocodeCallback() {

                @Override
                public void onResult(MapsServiceResponse result) {
                    if (result.results.size() > 0) {
                        MapsServiceResult addr = result.results.get(0);
                        // Only the first result's formatted address is used.
                        createJob(point, addr.formatted_address);
                    } else {
                        // An empty result, like a geocode error, falls back to the zone or hailed
                        // name, so the listener is still called.
                        createJob(point, fallback);
                    }
                }

                @Override
                public void onError(int errorCode, int id, String errorMessage) {
                    createJob(point, fallback);
                }
            });
        } else {
            // Without coordinates no geocode is tried; the job is still built at this point with
            // the fallback name.
            createJob(point, nameText);
        }

    }

    void createJob(GeoPoint point, String nameText) {
        try {
            HailedJob job = new HailedJob(-1, 0, waitSeconds, point);

            job.client.name = app.getResources().getString(R.string.unknown);
            job.route.from = point;
            job.route.fromText = nameText;
            // Fixed placeholder distance; the duration mirrors waitSeconds.
            job.route.distance = 1000;
            job.route.duration = waitSeconds;

            // The extra data carries the passenger count and a serialized fare quote. Type 0 marks
            // it as not fixed, whereas QuanetroEventHandler treats type 1 as a fixed fare and
            // won't auto-finish payment for it.
            JsonObject2 extra = new JsonObject2();
            extra.putInt("passengers", passengers);

            FareQuote quote = new FareQuote();
            quote.type = 0;

            extra.putObject("fare", JsonMapper.toJsonNode(quote));

            job.getExtra().setData(extra);

            listener.onJobCreated(job);


        } catch (JsonException ex) {
            // On a JSON failure the listener is never called, so no job reaches the caller.
            ex.printStackTrace();
        }
    }
}
