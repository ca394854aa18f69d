package com.fenvevo.merchant.reader.troubleshooting.model

/**
 * Where troubleshooting was started from: reader onboarding (setup) or a checkout.
 */
enum class TroubleshootingCaller {
    ONBOARDING,
    CHECKOUT
}
