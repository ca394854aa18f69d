/*
 * Supplies the current fare; the trip thread polls it and skips null results.
 */
package app.speech;

public interface FareSource {
    Fare getFare();
}
