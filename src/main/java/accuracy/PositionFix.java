package accuracy;

/**
 * A position fix as a platform location reports it: speed, accuracy and bearing each come with a
 * has* flag that tells whether the value was measured.
 */
public interface PositionFix {

    long getTime();

    double getLatitude();

    double getLongitude();

    boolean hasSpeed();

    float getSpeed();

    boolean hasAccuracy();

    float getAccuracy();

    boolean hasBearing();

    float getBearing();

    LocationFix.LocationSource getSource();
}
