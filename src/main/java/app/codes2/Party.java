/*
 * Names the party a receipt refers to, by the one-letter code that ends a trip code.
 */
package app.codes2;

public enum Party implements Coded {
    CUSTOMER("C"),
    DRIVER("D");

    private final String code;

    Party(final String code) {
        this.code = code;
    }

    @Override
    public final String getCode() {
        return code;
    }
}
