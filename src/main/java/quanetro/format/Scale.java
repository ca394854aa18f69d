/*
 * Multiplies by a factor stored in thousandths: a factor of 1500 scales 200 to 300.
 */
package quanetro.format;

public class Scale {
    final long value;

    public Scale(long value) {
        this.value = value;
    }

    public long scale(long value) {
        return (this.value * value) / 1000L;
    }

    public long scaleBy(double v) {
        return (long) (this.value * v);
    }
}
