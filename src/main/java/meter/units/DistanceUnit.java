/*
 * Lists distance units, each with a factor to multiply meters by and a symbol, and converts
 * between units by going through meters.
 */
package meter.units;

public enum DistanceUnit {
    METER(1.0, "m"),
    KILOMETER(0.001, "km"),
    YARD(1.0936133, "y"),
    MILE(0.0006215040397762585, "mi");

    private final double factor;
    private final String symbol;

    DistanceUnit(double factor, String symbol) {
        this.factor = factor;
        this.symbol = symbol;
    }

    public double toUnit(double meters){
        return meters * factor;
    }

    /**
     * Divides by this unit's factor to get meters, then multiplies by the target's factor. For
     * example, 1 km becomes 1 / 0.001 = 1000 m, which is about 0.6215 mi.
     */
    public double convertTo(double value, DistanceUnit to) {
        double meters = value / factor;
        return to.toUnit(meters);
    }

    public String getSymbol() {
        return symbol;
    }



}
