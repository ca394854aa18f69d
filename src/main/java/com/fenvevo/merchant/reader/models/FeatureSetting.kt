package com.fenvevo.merchant.reader.models

/**
 * Whether one of the merchant's features is turned on.
 */
enum class FeatureSetting {
    ON,
    OFF,
}
