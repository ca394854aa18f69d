/*
 * Records a route as two varint strings, coordinate deltas in points and time gaps in deltas,
 * which toSegment copies out. addSample keeps a sample only when it lies more than 50 from the
 * last kept point and more than 5 time units after it. reset starts over from the point (0, 0) and
 * time 0.
 */
package quanetro.route;

import com.cyridor.common.data.workshift.TraceData;

import app.geo.TripMath;

import app.dispatch3.MicroPoint;

import app.polyline.PolylineCodec;

public class RouteRecorder {
    private StringBuffer points;
    private StringBuffer deltas;
    private MicroPoint lastPoint;
    private int encodedLon;
    private int encodedLat;
    int lastTime;

    public RouteRecorder() {
        this.reset();
    }

    public void addSample(MicroPoint p, int timestamp) {
        double dist = TripMath.haversineDistanceScaled(p, lastPoint);
        int dt = timestamp - lastTime;
        if (dist > 50. && dt > 5) {
            // Deltas are truncated to multiples of 10, and the encoded position advances by that
            // truncated amount so rounding does not accumulate. For example, lon 1234 from 0
            // writes 123 and stores 1230.
            int dlon = (p.lon - encodedLon) / 10;
            int dlat = (p.lat - encodedLat) / 10;
            encodedLon += dlon * 10;
            encodedLat += dlat * 10;

            PolylineCodec.writeSignedVarint(dlon, points);
            PolylineCodec.writeSignedVarint(dlat, points);
            PolylineCodec.writeVarint(dt, deltas);
            lastPoint = p;
            lastTime = timestamp;
        }
    }

    public TraceData.RouteSegment toSegment() {
        TraceData.RouteSegment s = new TraceData.RouteSegment();
        s.pts = points.toString();
        s.tdlt = deltas.toString();
        return s;
    }

    public void reset() {
        this.points = new StringBuffer();
        this.deltas = new StringBuffer();
        this.lastPoint = new MicroPoint(0, 0);
        this.encodedLon = 0;
        this.encodedLat = 0;
        this.lastTime = 0;
    }
}
