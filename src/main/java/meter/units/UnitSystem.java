/*
 * Groups the distance units of one measuring system, listed smallest first.
 */
package meter.units;

public enum UnitSystem {
    METRIC(DistanceUnit.METER, DistanceUnit.KILOMETER),
    IMPERIAL(DistanceUnit.YARD, DistanceUnit.MILE);


    private final DistanceUnit[] units;

    UnitSystem(DistanceUnit... units){
        this.units = units;
    }

    public DistanceUnit[] getUnits(){
        return units;
    }

    /**
     * Relies on the units being given smallest to largest in the constructor.
     */
    public DistanceUnit getLargestUnit(){
        return units[units.length-1];
    }

    public DistanceUnit getSmallestUnit(){
        return units[0];
    }
}
