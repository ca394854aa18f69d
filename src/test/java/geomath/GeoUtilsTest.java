/*
 * Checks GeoUtils.offset, which moves a point a given number of meters along a bearing in degrees.
 * The moved points are compared with the platform's Location.distanceBetween, which serves as an
 * independent measure.
 */
package geomath;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeoUtilsTest {

    /**
     * distanceBetween writes its result in meters into the first slot of the array it is given.
     */
    static float meters(LatLng a, LatLng b) {
        float[] r = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, r);
        return r[0];
    }

    @Test
    public void northKeepsTheLongitudeAndMovesOneDegreePer111Km() {
        // 111195 m is one degree of arc on a sphere of radius 6371 km (2π × 6371000 / 360 ≈
        // 111195). Bearing 0 goes due north from 60° to 61°, and the longitude stays exact.
        LatLng p = GeoUtils.offset(new LatLng(60.0, 24.0), 111195.0, 0);
        assertEquals(61.0, p.latitude, 0.001);
        assertEquals(24.0, p.longitude, 1e-9);
    }

    @Test
    public void theSearchBoxCornersLieTheAskedDistanceAwayOnTheDiagonals() {
        LatLng center = new LatLng(60.17, 24.94);
        // 100 km × √2 ≈ 141421 m is the half diagonal of a box 200 km on a side. So bearings 225
        // and 45 reach its south-west and north-east corners, checked here to within 0.5 percent,
        // about 707 m.
        double dist = 100000 * Math.sqrt(2);
        LatLng lb = GeoUtils.offset(center, dist, 225);
        LatLng rt = GeoUtils.offset(center, dist, 45);

        assertEquals(dist, meters(center, lb), dist * 0.005);
        assertEquals(dist, meters(center, rt), dist * 0.005);
        assertEquals(true, lb.latitude < center.latitude && lb.longitude < center.longitude);
        assertEquals(true, rt.latitude > center.latitude && rt.longitude > center.longitude);
    }
}
