package com.cyridor.common.data.tariff;

import com.cyridor.common.data.tariff.formula.StandardWaitFormula;
import com.cyridor.common.data.tariff.formula.TariffFormula;

/**
 * The pricing of one tariff entry: the metered formula and the waiting formula.
 */
public class TariffModel {
    public TariffFormula formula;
    public StandardWaitFormula wait_formula;
}
