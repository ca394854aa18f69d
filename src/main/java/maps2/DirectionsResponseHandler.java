/*
 * Turns an HTTP directions response into a MapsServiceResponse and reports it to a
 * GeocodeCallback. process reads and parses the response and stores the outcome in fields. finish
 * then reports from those fields, so it depends on process having run first. Each route's first
 * leg and overview polyline become a MapsServiceResult whose place_id is the one given to the
 * constructor.
 */
package maps2;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.driver.app.geo.maps.data.DirectionsResponse;
import com.cyridor.driver.app.geo.maps.data.MapsServiceResponse;
import com.cyridor.driver.app.geo.maps.data.MapsServiceResult;
import com.cyridor.geo.data.MapsProxyLatLng;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

import app.callback.HttpManager;
import app.dispatch3.GeoPoint;
import app.dispatch3.MicroPoint;
import app.dispatch3.RouteLeg;
import app.polyline.PolylineCodec;
import geocode.GeocodeCallback;

public class DirectionsResponseHandler implements HttpManager.ResponseHandler {
    final GeocodeCallback callback;
    final String placeId;
    MapsServiceResponse result;
    String body;
    int statusCode = 0;
    int errorCode = 0;

    public DirectionsResponseHandler(String placeId, GeocodeCallback callback) {
        this.callback = callback;
        this.placeId = placeId;
    }

    public static GeoPoint toPoint(MapsProxyLatLng location) {
        // GeoPoint takes longitude first, so lng is passed before lat.
        return new GeoPoint(location.lng, location.lat);
    }

    /**
     * Decodes a string of signed varints into a flat list of absolute coordinates: lon, lat, lon,
     * lat. Values are read in pairs as deltas, multiplied by 10 and summed, e.g. 5, -3, 2, 1 gives
     * 50, -30, 70, -20. With lngFirst false each pair is read as lat then lon. An odd trailing
     * value is ignored.
     */
    public static ArrayList<Integer> decodePolyline(String placeId, boolean lngFirst) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(placeId.getBytes(StandardCharsets.UTF_8)));
        List<Integer> bytes = new ArrayList<>();
        ArrayList<Integer> points = new ArrayList<>();
        while (in.available() > 0) {
            bytes.add(PolylineCodec.readSignedVarint(in));
        }
        MicroPoint last = new MicroPoint(0, 0);
        for (int i = 1; i < bytes.size(); i += 2) {
            int lon = bytes.get(i - 1) * 10;
            int lat = bytes.get(i) * 10;

            if (!lngFirst) {
                int tmp = lon;
                lon = lat;
                lat = tmp;
            }
            last.lon += lon;
            last.lat += lat;
            points.add(last.lon);
            points.add(last.lat);
        }
        in.close();
        return points;
    }

    @Override
    public int process(HttpResponse response, int recordSize) {
        // A nonzero recordSize or a missing response counts as failure with error code 32768, and
        // no body is read.
        if (recordSize != 0 || response == null) {
            errorCode = 32768;
            return errorCode;
        }
        StatusLine sl = response.getStatusLine();
        if (sl != null) {
            // statusCode stays 0 when there is no status line, so finish reports an error.
            statusCode = sl.getStatusCode();
        }
        body = null;
        DirectionsResponse directionsResult = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            response.getEntity().writeTo(baos);
            body = baos.toString("UTF-8");
            baos.close();
            directionsResult = CommonJSONMapper.get().readValue(body, DirectionsResponse.class);
            // On a read or parse failure the method returns before result is built, so result is
            // not set.
            errorCode = 0;
        } catch (IOException e) {
            errorCode = 32768;
            return errorCode;
        }
        this.result = new MapsServiceResponse();
        // Routes keep the order they have in the response.
        for (DirectionsResponse.DirectionsRouteEntry r : directionsResult.routes) {
            result.results.add(toServiceResult(r));
        }
        return errorCode;
    }

    @Override
    public void finish() {
        // Success needs both HTTP 200 and a clean parse. Otherwise the callback gets the error
        // code, the status and the raw body, which may be null.
        if (statusCode == 200 && errorCode == 0) {
            callback.onResult(result);
        } else {
            callback.onError(errorCode, statusCode, body);
        }
    }

    public MapsServiceResult toServiceResult(DirectionsResponse.DirectionsRouteEntry route) {
        // Only the first leg supplies the endpoints, duration and distance.
        DirectionsResponse.DirectionsRouteLeg leg = route.legs.get(0);
        MapsServiceResult g = new MapsServiceResult();
        g.formatted_address = "LONG_PLACEHOLDER";
        g.short_formatted_address = "SHORT_PLHDR";
        g.meta = new MapsServiceResult.Meta();
        g.place_id = placeId;
        g.location = leg.end_location;
        RouteLeg r = new RouteLeg();
        r.from = toPoint(leg.start_location);
        r.to = toPoint(leg.end_location);
        // Duration and distance values are truncated to int.
        r.duration = leg.duration.value.intValue();
        r.distance = leg.distance.value.intValue();
        try {
            r.routePoints = decodePolyline(route.overview_polyline.points, true);
        } catch (IOException e) {
            // A polyline that fails to decode leaves routePoints null, and the rest of the route
            // is kept.
            r.routePoints = null;
        }
        g.route = r;
        return g;
    }
}
