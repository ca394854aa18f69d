/*
 * Describes one location reading: position, accuracy, time, optional altitude and bearing, speed,
 * a mock flag and the source that produced it.
 */
package accuracy;

public interface LocationFix {


    enum LocationSource {GPS, NET, UNKNOWN}

    double getLatitude();

    double getLongitude();

    float getAccuracy();

    boolean hasAltitude();

    long getTime();

    boolean isMock();

    boolean hasBearing();

    float getBearing();

    float getSpeed();

    LocationSource getSource();
}
