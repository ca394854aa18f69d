package geomath;

import com.google.android.gms.maps.model.LatLng;

/**
 * Spherical geometry on the mean earth radius.
 */
public final class GeoUtils {

    static final double EARTH_RADIUS_METERS = 6371009.0;

    private GeoUtils() {
    }

    /**
     * The point reached by going distanceMeters from start along the great circle that leaves it
     * at headingDegrees (clockwise from north).
     */
    public static LatLng offset(LatLng start, double distanceMeters, double headingDegrees) {
        double angular = distanceMeters / EARTH_RADIUS_METERS;
        double heading = Math.toRadians(headingDegrees);
        double lat1 = Math.toRadians(start.latitude);
        double lng1 = Math.toRadians(start.longitude);

        double sinLat2 = Math.sin(lat1) * Math.cos(angular) + Math.cos(lat1) * Math.sin(angular) * Math.cos(heading);
        double lat2 = Math.asin(sinLat2);
        double lng2 = lng1 + Math.atan2(Math.sin(heading) * Math.sin(angular) * Math.cos(lat1), Math.cos(angular) - Math.sin(lat1) * sinLat2);

        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2));
    }
}
