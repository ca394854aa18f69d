/*
 * Picks the resource array of reader types to offer, based on the business country code from the
 * injected IdentityModel. The code is compared by exact, case-sensitive string equality, so any
 * value not listed, including a differently cased one, falls back to the other-countries array.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase

import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel
import javax.inject.Inject

class GetTroubleshootedReaderArrayByCountryUseCase @Inject constructor(
    private val identityModel: IdentityModel,
) {

    operator fun invoke(): Int =
        when (identityModel.businessCountryCode) {
            US_COUNTRY_CODE -> R.array.reader_usa
            BRAZIL_COUNTRY_CODE -> R.array.reader_brazil
            PERU_COUNTRY_CODE -> R.array.reader_peru
            COLOMBIA_COUNTRY_CODE -> R.array.reader_colombia
            AUSTRALIA_COUNTRY_CODE -> R.array.reader_australia

            else -> R.array.reader_other_countries
        }

    /**
     * Two-letter codes that invoke compares against businessCountryCode. They are public
     * constants, so other code can compare against the same values.
     */
    companion object {
        const val US_COUNTRY_CODE = "US"
        const val BRAZIL_COUNTRY_CODE = "BR"
        const val PERU_COUNTRY_CODE = "PE"
        const val COLOMBIA_COUNTRY_CODE = "CO"
        const val AUSTRALIA_COUNTRY_CODE = "AU"
    }
}
