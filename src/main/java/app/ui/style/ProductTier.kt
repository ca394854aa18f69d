/*
 * Lists product tiers, each tied to an id taken from ActionEndSession, and turns a stored integer
 * back into a tier by its position in the enum.
 */
package app.ui.style

import analytics.ActionEndSession

enum class ProductTier(val rawResId: Int) {
    PRODUCT_LIB(ActionEndSession.PRODUCT_LIB),
    QUICK_PAYMENTS(ActionEndSession.QUICK_PAYMENTS),
    SMART_POINT_OF_SALE(ActionEndSession.SMART_POINT_OF_SALE),
    START_RUN_GROW(ActionEndSession.START_RUN_GROW),
    TEAMWORK(ActionEndSession.TEAMWORK);

    companion object {
        /**
         * Linear scan over entries; any value outside 0..4, such as the -1 read for a missing
         * attribute, yields null.
         */
        fun fromOrdinal(ordinal: Int): ProductTier? {
            for (tier in entries) {
                if (tier.ordinal == ordinal) {
                    return tier
                }
            }
            return null
        }
    }
}
