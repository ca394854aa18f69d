package app.user2

import com.torlatro.android.entities.TaxCode
import java.math.BigDecimal

class TaxCodeMapper {
    /**
     * A tax code without a code is not usable and maps to an empty code; the percentage goes
     * through BigDecimal.valueOf like the VAT percentages.
     */
    fun toTaxCode(from: TaxCodeDto) = TaxCode(
        code = from.code.orEmpty(),
        name = from.name,
        percentage = from.percentage?.let { BigDecimal.valueOf(it) },
    )
}
