package com.torlatro.android.entities

/**
 * Country of the merchant account, by its ISO 3166-1 alpha-2 code.
 */
enum class CountryId {
    AT, AU, BE, BG, BR, CH, CL, CO, CY, CZ, DE, DK, EE, ES, FI, FR, GB, GR, HR, HU, IE, IT,
    LT, LU, LV, MT, NL, NO, PL, PT, RO, SE, SI, SK, US,
}
