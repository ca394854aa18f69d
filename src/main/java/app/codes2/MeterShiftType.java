/*
 * A single shift kind with code "A", which can be found through the Coded prefix lookup.
 */
package app.codes2;

public enum MeterShiftType implements Coded {
    GQ_METER_SHIFT("A");

    private final String code;

    MeterShiftType(final String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
