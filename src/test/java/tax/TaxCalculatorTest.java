/*
 * Checks how TaxCalculator picks the taxes for an ExtrasTemplate against one set of tariff
 * options. options defines two taxes, vat at 2500 and city at 300, and one tariff of category 12
 * that takes both by id. resolveTaxes is given the extras and a category id as a string, and
 * sumRates adds the rates of the taxes it returns.
 */
package tax;

import static org.junit.Assert.assertEquals;

import com.cyridor.common.data.job.tariff.ExtrasTemplate;
import com.cyridor.common.data.payment.receipt.TransactionLegal;
import com.cyridor.common.data.tariff.Tariff;
import com.cyridor.common.data.tariff.TariffOptions;

import org.junit.Test;

/** Which taxes apply to a fare's extras: the extras' own, the tariff's, or the plain VAT rate. */
public class TaxCalculatorTest {

    static TariffOptions options() {
        TariffOptions options = new TariffOptions();
        TransactionLegal.Tax vat = new TransactionLegal.Tax();
        vat.id = "vat";
        vat.rate = 2500;
        TransactionLegal.Tax city = new TransactionLegal.Tax();
        city.id = "city";
        city.rate = 300;
        options.legal.taxes.add(vat);
        options.legal.taxes.add(city);
        Tariff tariff = new Tariff();
        tariff.category_id = 12;
        // The tariff lists both ids, so extras that inherit from category 12 get 2500 + 300 =
        // 2800.
        tariff.taxes.mode = TransactionLegal.TaxMode.BY_ID;
        tariff.taxes.tax_ids.add("vat");
        tariff.taxes.tax_ids.add("city");
        options.tariffs.add(tariff);
        return options;
    }

    @Test
    public void inheritedTaxesComeFromTheTariff() {
        ExtrasTemplate extras = new ExtrasTemplate();
        // A fresh TaxInfo is left in its default mode, under which the extras take the taxes of
        // the tariff for the given category.
        extras.taxes = new TransactionLegal.TaxInfo();
        TaxCalculator calculator = new TaxCalculator(options());

        assertEquals(2800, TaxCalculator.sumRates(calculator.resolveTaxes(extras, "12")));
        // No tariff has category 13, so nothing is inherited and the sum is 0.
        assertEquals(0, TaxCalculator.sumRates(calculator.resolveTaxes(extras, "13")));
    }

    @Test
    public void taxesByIdSkipUnknownIdsAndVatRateIsTheFallback() {
        TaxCalculator calculator = new TaxCalculator(options());
        ExtrasTemplate byId = new ExtrasTemplate();
        byId.taxes = new TransactionLegal.TaxInfo();
        byId.taxes.mode = TransactionLegal.TaxMode.BY_ID;
        byId.taxes.tax_ids.add("city");
        byId.taxes.tax_ids.add("missing");
        // Only city is known; the unknown id missing is skipped rather than causing a failure,
        // which leaves 300.
        assertEquals(300, TaxCalculator.sumRates(calculator.resolveTaxes(byId, "12")));

        ExtrasTemplate plain = new ExtrasTemplate();
        plain.vat_rate = 1200;
        // Extras whose taxes are not assigned fall back to their own vat_rate, giving 1200.
        assertEquals(1200, TaxCalculator.sumRates(calculator.resolveTaxes(plain, "12")));
    }
}
