/*
 * Fare categories whose code is the constant's own name, so they can be found through the Coded
 * lookup.
 */
package app.codes2;

public enum Category implements Coded {
    S,
    D,
    F,
    Z,
    O;

    @Override
    public final String getCode() {
        return name();
    }
}
