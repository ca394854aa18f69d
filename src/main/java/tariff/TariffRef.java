package tariff;

/**
 * A tariff as a match key names it (tariff.key.MatchKey); keys compare tariffs with equals.
 */
public interface TariffRef {
}
