/*
 * Contract for producing readable wait, distance and initial-fare text for a tariff.
 */
package app.pricing;

public interface RateDescriptor {
    public String getWaitDescription();
    public String getDistanceDescription(String strOver);
    public String getInitialDescription();
}
