/*
 * Supplies the current location reading as a LocationFix.
 */
package accuracy;

public interface LocationProvider {

    LocationFix getFix();

}
