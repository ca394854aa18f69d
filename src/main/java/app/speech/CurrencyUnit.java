/*
 * Immutable holder of a currency's name, abbreviation and plural; the name is the only value read
 * back, by fare formatting.
 */
package app.speech;

public final class CurrencyUnit {
    private final String unitName;
    private final String unitAbbreviation;
    private final String unitPlural;

    public CurrencyUnit(String unitName, String unitAbbreviation, String unitPlural) {
        this.unitName = unitName;
        this.unitAbbreviation = unitAbbreviation;
        this.unitPlural = unitPlural;
    }

    public String getUnitName() {
        return unitName;
    }
}
