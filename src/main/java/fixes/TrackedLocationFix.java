package fixes;

import android.location.Location;
import android.location.LocationManager;

import accuracy.LocationFix;

/**
 * The location the GPS timeout monitor tracks last, as a LocationFix. Check the has* methods before
 * the matching getters, since Location reports 0 for values it lacks.
 */
public class TrackedLocationFix implements LocationFix {
    private final Location location;

    public TrackedLocationFix(Location location) {
        this.location = location;
    }

    @Override
    public double getLatitude() {
        return location.getLatitude();
    }

    @Override
    public double getLongitude() {
        return location.getLongitude();
    }

    @Override
    public float getAccuracy() {
        return location.getAccuracy();
    }

    @Override
    public boolean hasAltitude() {
        return location.hasAltitude();
    }

    @Override
    public long getTime() {
        return location.getTime();
    }

    @Override
    public boolean isMock() {
        return location.isFromMockProvider();
    }

    @Override
    public boolean hasBearing() {
        return location.hasBearing();
    }

    @Override
    public float getBearing() {
        return location.getBearing();
    }

    @Override
    public float getSpeed() {
        return location.getSpeed();
    }

    /**
     * Only the GPS and network provider names are mapped; any other provider, or none, gives
     * UNKNOWN.
     */
    @Override
    public LocationSource getSource() {
        String provider = location.getProvider();
        if (LocationManager.GPS_PROVIDER.equals(provider)) return LocationSource.GPS;
        if (LocationManager.NETWORK_PROVIDER.equals(provider)) return LocationSource.NET;
        return LocationSource.UNKNOWN;
    }
}
