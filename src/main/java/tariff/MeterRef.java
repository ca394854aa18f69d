package tariff;

/**
 * The meter a match key is bound to (tariff.key.MatchKey), shown by its id.
 */
public interface MeterRef {
    int getId();
}
