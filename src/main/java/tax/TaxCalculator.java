/*
 * Builds lookup tables from tariff options and turns a job's extras into the list of Tax objects
 * that apply. The constructor indexes taxes by id and each tariff's tax info by category id as
 * text. resolveTaxes then picks tax ids either directly from the extras or inherited from the
 * tariff, and maps them through the id table, dropping ids it does not know.
 */
package tax;

import com.cyridor.common.data.job.tariff.ExtrasTemplate;
import com.cyridor.common.data.payment.receipt.TransactionLegal.Tax;
import com.cyridor.common.data.payment.receipt.TransactionLegal.TaxInfo;
import com.cyridor.common.data.payment.receipt.TransactionLegal.TaxMode;
import com.cyridor.common.data.tariff.Tariff;
import com.cyridor.common.data.tariff.TariffOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaxCalculator {
	final static Logger LOG = LoggerFactory.getLogger(TaxCalculator.class);
	final HashMap<String, Tax> taxesById;
	final HashMap<String, TaxInfo> tariffTaxes;

	public TaxCalculator(TariffOptions options) {
		this.taxesById = new HashMap<String, Tax>();
		this.tariffTaxes = new HashMap<String, TaxInfo>();

		if (options != null) {
			// Any exception while reading the legal tax list, e.g. a null list, is swallowed and
			// leaves the id table empty or partly filled.
			try {
				for (Tax tax : options.legal.taxes) {
					taxesById.put(tax.id, tax);
				}
			} catch (Exception e) {
			}

			for (Tariff tariff : options.tariffs) {
				if(tariff.taxes!=null) {
					// Keyed by category id as text, so callers must pass that text as tariff_id.
					tariffTaxes.put(Integer.toString(tariff.category_id), tariff.taxes);
				}
			}
		}
	}

	public static long sumRates(List<Tax> taxes) {
		long sum = 0;

		for (Tax t : taxes) {
			// Rates are added as given, e.g. 7 and 19 sum to 26; an empty list sums to 0.
			sum += t.rate;
		}

		return sum;
	}
	
	public List<Tax> resolveTaxes(ExtrasTemplate choices, String tariff_id) {
		List<Tax> taxes = new ArrayList<>();

		if (choices.taxes == null) {
			// Without tax info, a positive VAT rate becomes one tax with no id; a zero or negative
			// rate gives an empty list.
			if (choices.vat_rate > 0) {
				Tax tax = new Tax();
				tax.rate = choices.vat_rate;
				taxes.add(tax);
			}
		} else {
			// The set drops duplicate ids, so each tax appears once and the result follows hash
			// order rather than input order.
			HashSet<String> taxIds = new HashSet<String>();
			switch (choices.taxes.mode) {
			case BY_ID:
				if (choices.taxes.tax_ids != null) {
					taxIds.addAll(choices.taxes.tax_ids);
				}
				break;
			case INHERIT:
				TaxInfo tariffTax = tariffTaxes.get(tariff_id);
				if (tariffTax != null) {
					if(tariffTax.tax_ids!=null) {
						// Inheritance goes one level only: a tariff in any mode other than BY_ID
						// contributes nothing.
						if (tariffTax.mode == TaxMode.BY_ID) {
							taxIds.addAll(tariffTax.tax_ids);
						}
					}
				}
				break;
			}

			for (String taxId : taxIds) {
				Tax tax = taxesById.get(taxId);
				if (tax != null) {
					taxes.add(tax);
				}
			}
		}

		return taxes;
	}
}
