/*
 * The outcome of an operation as a one-letter code: success, error or cancelled.
 */
package app.codes2;

public enum ResultCode implements Coded {
    SUCCESS("S"),
    ERROR("E"),
    CANCELLED("C");

    private final String code;

    ResultCode(final String code) {
        this.code = code;
    }

    public final String getCode() {
        return code;
    }
}
