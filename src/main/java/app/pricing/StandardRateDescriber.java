/*
 * Renders the wait, distance and initial-price parts of a StandardMeteredFormula as display text,
 * each prefixed with a label. Distance values are converted through UnitFormatter with a custom
 * number formatter. Parts with a zero rate collapse to an empty string so callers can omit them.
 */
package app.pricing;

import com.cyridor.common.data.tariff.formula.StandardMeteredFormula;
import com.cyridor.common.data.tariff.formula.components.DistanceRate;

import app.geo.UnitFormatter;
import meter.units.DistanceUnit;

public class StandardRateDescriber implements RateDescriptor {

    /**
     * Drops decimals for whole values: a converted 1.0 km prints "1 km", while 1.5 km prints "1.50
     * km".
     */
    private UnitFormatter.Formatter formatter = new UnitFormatter.Formatter() {
        @Override
        public String format(double distance, DistanceUnit unit) {
            double val = unit.toUnit(distance);
            String str = (val%1)!=0?"%.2f %s":"%.0f %s";
            return String.format(str, val, unit.getSymbol());
        }
    };
    final String label;
    final StandardMeteredFormula formula;

    public StandardRateDescriber(StandardMeteredFormula formula, String label){
        this.formula = formula;
        this.label = label;
    }

    public String getWaitDescription(){
        StandardMeteredFormula formula = this.formula;
        // A zero wait rate returns "" so the wait line can be hidden.
        if(formula.mWaitRate.mRate==0){
            return "";
        }

        // Example: label "EUR", rate 0.5 and per-time 60 give "EUR 0.50/60 s".
        return String.format(
                "%s %.2f/%s s",
                this.label,
                formula.mWaitRate.mRate,
                formula.mWaitRate.mPerTime
        );
    }

    public String getDistanceDescription(String strOver){
        StringBuilder date = new StringBuilder();
        StandardMeteredFormula formula = this.formula;
        if (formula == null) return "";
        boolean first = true;
        for (int i = 0; i < this.formula.mDistanceRates.size(); i++) {
            DistanceRate rate = formula.mDistanceRates.get(i);
            // Only a lone tier with a zero rate yields ""; with several tiers, zero-rate tiers are
            // still printed.
            if (rate.mRate == 0 && formula.mDistanceRates.size() == 1) return "";
            if (!first) date.append("\n");
            date.append(String.format(
                    "%s %.2f/%s %s",
                    this.label,
                    rate.mRate,
                    UnitFormatter.formatDistanceWith(rate.mPerDistance, null, formatter),
                    rate.mForDistance > 0 ? String.format("\n %s %s", strOver, UnitFormatter.formatDistanceWith(
                            rate.mForDistance,
                            null,
                            formatter
                    )) : ""
            ));

            first = false;
        }
        return date.toString();
    }

    public String getInitialDescription(){
        return String.format(
                "%s %.2f (%s)",
                this.label,
                formula.mInitialPrice,
                UnitFormatter.formatDistanceWith(
                        formula.mInitialDistance,
                        UnitFormatter.DistancePreference.LONGEST,
                        new UnitFormatter.Formatter() {
                            @Override
                            public String format(double distance, DistanceUnit unit) {
                                return String.format("%.2f %s", unit.toUnit(distance), unit.getSymbol());
                            }
                        }
                )
        );
    }
}
