/*
 * A mutable label-and-time pair whose setters return the same instance so calls can be chained;
 * empty() gives an empty label at time 0.
 */
package app.location;

public final class Marker {
    private String label;
    private long time;

    public Marker(String label, long time) {
        this.label = label;
        this.time = time;
    }

    public static Marker empty() {
        return new Marker("", 0);
    }

    public Marker setLabel(String label) {
        this.label = label;
        return this;
    }

    public Marker setTime(long time) {
        this.time = time;
        return this;
    }
}
