/*
 * Lists the available illustrations, each tied to a resource id, and turns an integer back into an
 * entry by its position in the declaration. OttoIllustrationAttr reads an integer attribute and
 * passes it to fromOrdinal, so the order of the entries below links stored values to drawn images.
 * An integer outside the range gives null rather than an error.
 */
package app.illustration

import analytics.StringIds
import androidx.annotation.DrawableRes

/**
 * drawableRes is the only data each entry holds. Nothing here checks that entries use distinct
 * ids, and lookups go by ordinal, never by resource.
 */
enum class IllustrationType(@DrawableRes val drawableRes: Int) {
    /**
     * This entry has ordinal 0. Ordinals rise by one per line in source order, up to 142 for
     * UPDATING_THE_APP. Inserting, deleting or reordering any entry changes which illustration
     * every later stored integer selects.
     */
    ACCOUNT_SETTINGS(StringIds.stringIdUpperC),
    ADD_CUSTOMER(StringIds.stringIdUpperD),
    ALIPAY_WHATS_NEW(StringIds.stringIdUpperE),
    ALL_PAYMENTS_IN_ONE_PLACE(StringIds.stringIdUpperF),
    APPROVED(StringIds.stringIdUpperG),
    BACKOFFICE_FEATURES(StringIds.stringIdUpperH),
    BANK_DEPOSITS(StringIds.stringIdUpperI),
    BUILD_A_WEBSHOP(StringIds.stringIdUpperJ),
    BUSINESS_LOAN(StringIds.stringIdUpperK),
    CALENDAR(StringIds.stringIdUpperL),
    CALENDAR_ONLY(StringIds.stringIdUpperM),
    CALENDAR_TIMER(StringIds.stringIdUpperN),
    CARDBOARD_BOX(StringIds.stringIdUpperO),
    CAREER_PROGRESSION(StringIds.stringIdUpperP),
    CASH_ADVANCE_COFFEE(StringIds.stringIdUpperQ),
    CASH_ADVANCE_GROW_YOUR_BUSINESS(StringIds.stringIdUpperR),
    CASH_REGISTER(StringIds.stringIdUpperS),
    CASH_REGISTER_CLOUD(StringIds.stringIdUpperT),
    CASH_REGISTER_CONNECT(StringIds.stringIdUpperU),
    CASH_REGISTER_MEET_THE_DEMANDS(StringIds.stringIdUpperV),
    CASH_REGISTER_SMOOTHER_SECURE(StringIds.stringIdUpperW),
    CATEGORIES_BACKOFFICE_2(StringIds.stringIdUpperX),
    CERTIFICATES(StringIds.stringIdUpperY),
    CHIP(StringIds.stringIdUpperZ),
    CLOUD_UPLOAD(StringIds.stringIdLowerA0),
    COUPONS(StringIds.stringIdLowerB0),
    DARK_MODE(StringIds.stringIdLowerC0),
    DESERT(StringIds.stringIdLowerD0),
    DIGITAL_REFUNDS_AND_RECEIPTS(StringIds.stringIdLowerE0),
    E_COM_1(StringIds.stringIdLowerF0),
    E_COM_2(StringIds.stringIdLowerG0),
    EASY_STAFF_MANAGEMENT(StringIds.stringIdLowerH0),
    ECOM_INTEGRATION(StringIds.stringIdLowerI0),
    EMPLOYEE_SETUP_1(StringIds.stringIdLowerJ0),
    EMPLOYEE_SETUP_2(StringIds.stringIdLowerK0),
    /**
     * EMPTY_STATE_1 to EMPTY_STATE_3 are separate entries at ordinals 35, 36 and 37, so each
     * numbered variant needs its own stored integer.
     */
    EMPTY_STATE_1(StringIds.stringIdLowerL0),
    EMPTY_STATE_2(StringIds.stringIdLowerM0),
    EMPTY_STATE_3(StringIds.stringIdLowerN0),
    ERROR_PAGE(StringIds.stringIdLowerO0),
    EXCHANGE(StringIds.stringIdLowerP0),
    FESTIVE(StringIds.stringIdLowerQ0),
    FINANCE(StringIds.stringIdLowerR0),
    FIND_MORE(StringIds.stringIdLowerS0),
    FIST_BUMP(StringIds.stringIdLowerT0),
    FOOD_AND_DRINK_PLATE(StringIds.stringIdLowerU0),
    FOOD_AND_DRINK_SUSHI(StringIds.stringIdLowerV0),
    FOOD_TRUCK(StringIds.stringIdLowerW0),
    GENERIC_ERROR(StringIds.stringIdLowerX0),
    GETTING_STARTED(StringIds.stringIdLowerY0),
    GIFT_CARDS(StringIds.stringIdLowerZ0),
    GROWING_WITH_TORLATRO(StringIds.stringIdUpperA0),
    GROWING_WITH_TORLATRO_1(StringIds.stringIdUpperB0),
    GROWING_WITH_TORLATRO_2(StringIds.stringIdUpperC0),
    GROWING_WITH_TORLATRO_3(StringIds.stringIdUpperD0),
    GUIDING_LIGHT(StringIds.stringIdUpperE0),
    HAND_INTEGRATIONS(StringIds.stringIdUpperF0),
    HAND_TABLET(StringIds.stringIdUpperG0),
    HAPPY_CUSTOMER_1(StringIds.stringIdUpperH0),
    HAPPY_CUSTOMER_2(StringIds.stringIdUpperI0),
    HARDWARE(StringIds.stringIdUpperJ0),
    HARDWARE_INSTRUCTIONS(StringIds.stringIdUpperK0),
    HEALTH_AND_BEAUTY_2(StringIds.stringIdUpperL0),
    HEALTH_BEAUTY_ACCESSORIES(StringIds.stringIdUpperM0),
    HEART_HUG(StringIds.stringIdUpperN0),
    HELP_CENTRE(StringIds.stringIdUpperO0),
    HOUSE(StringIds.stringIdUpperP0),
    IDENTITY_CARD(StringIds.stringIdUpperQ0),
    IMAGE_UPLOAD(StringIds.stringIdUpperR0),
    INVENTORY_MANAGEMENT(StringIds.stringIdUpperS0),
    INVOICING(StringIds.stringIdUpperT0),
    INVOICING_INVENTORY_UPDATE(StringIds.stringIdUpperU0),
    INVOICING_LESS_ADMIN(StringIds.stringIdUpperV0),
    INVOICING_RECEIPT(StringIds.stringIdUpperW0),
    INVOICING_SEND(StringIds.stringIdUpperX0),
    JETPACK(StringIds.stringIdUpperY0),
    JETPACK_WITHOUT_BIRD(StringIds.stringIdUpperZ0),
    KEY_IN_PAYMENT(StringIds.stringIdLowerA1),
    KLARNA_TORLATRO_1(StringIds.stringIdLowerB1),
    KLARNA_TORLATRO_2(StringIds.stringIdLowerC1),
    KLARNA_TORLATRO_3(StringIds.stringIdLowerD1),
    KLARNA_TORLATRO_4(StringIds.stringIdLowerE1),
    LIFE_AT_TORLATRO_FIKA(StringIds.stringIdLowerF1),
    LOYAL_CUSTOMER(StringIds.stringIdLowerG1),
    LOYAL_CUSTOMER_2(StringIds.stringIdLowerH1),
    LOYAL_CUSTOMER_3(StringIds.stringIdLowerI1),
    LOYAL_CUSTOMER_4(StringIds.stringIdLowerJ1),
    MONEY_HAND(StringIds.stringIdLowerK1),
    MULTISITE(StringIds.stringIdLowerL1),
    OPTIONS_GROUPS(StringIds.stringIdLowerM1),
    ORDERS_PARACHUTE(StringIds.stringIdLowerN1),
    PASSPORT(StringIds.stringIdLowerO1),
    PAYMENT_LINKS(StringIds.stringIdLowerP1),
    PAYMENT_LINKS_PLANE(StringIds.stringIdLowerQ1),
    PERMISSIONS_BLUETOOTH(StringIds.stringIdLowerR1),
    PERMISSIONS_LOCATION(StringIds.stringIdLowerS1),
    PFAND(StringIds.stringIdLowerT1),
    POINT_OF_SALE(StringIds.stringIdLowerU1),
    PORTIONS_BACKOFFICE(StringIds.stringIdLowerV1),
    PRODUCT_LIBRARY(StringIds.stringIdLowerW1),
    PROFESSIONAL_SERVICES(StringIds.stringIdLowerX1),
    READER_NO_CABLES_NO_HASSLE(StringIds.stringIdLowerY1),
    REDEEM_GIFT_CARD(StringIds.stringIdLowerZ1),
    REDEEM_GIFT_CARD_HAND(StringIds.stringIdUpperA1),
    REFUND_HAND(StringIds.stringIdUpperB1),
    REPEAT_PAYMENTS(StringIds.stringIdUpperC1),
    REPORTS_ANALYTICS(StringIds.stringIdUpperD1),
    RETAIL(StringIds.stringIdUpperE1),
    RETAIL_STORE(StringIds.stringIdUpperF1),
    SAVE_CART_LIST(StringIds.stringIdUpperG1),
    SAVED_CART(StringIds.stringIdUpperH1),
    SECURE_PAYMENTS(StringIds.stringIdUpperI1),
    SECURE_PAYMENTS_ENCRYPTED(StringIds.stringIdUpperJ1),
    SECURE_PAYMENTS_TAMPERPROOF(StringIds.stringIdUpperK1),
    SECURE_PAYMENTS_TRANSACTION(StringIds.stringIdUpperL1),
    SECURE_Z_PADLOCK(StringIds.stringIdUpperM1),
    SELECT_ITEMS_SPLIT(StringIds.stringIdUpperN1),
    SERVICES(StringIds.stringIdUpperO1),
    SET_UP_CASH_DRAWER(StringIds.stringIdUpperP1),
    SET_UP_TIP_CUSTOMISED_RECEIPT(StringIds.stringIdUpperQ1),
    SET_UP_TIP_FIRST_PAYMENT(StringIds.stringIdUpperR1),
    SET_UP_TIP_PAYMENT(StringIds.stringIdUpperS1),
    SET_UP_TIP_VISIT_SHOP(StringIds.stringIdUpperT1),
    SNAP_HAND(StringIds.stringIdUpperU1),
    START_RUN_GROW(StringIds.stringIdUpperV1),
    STOREKIT_ACCESSORIES_PRINTER(StringIds.stringIdUpperW1),
    TABLE_MANAGEMENT(StringIds.stringIdUpperX1),
    TABLE_SETTING(StringIds.stringIdUpperY1),
    TAKING_PAYMENTS(StringIds.stringIdUpperZ1),
    TAP_ON_PHONE(StringIds.stringIdLowerA2),
    /**
     * This entry has ordinal 129, which comes from its place after TAP_ON_PHONE (128) and not from
     * its resource constant. TERMINAL_ACCESSORIES below therefore has ordinal 130.
     */
    TERMINAL_TAP(StringIds.stringIdLowerK2),
    TERMINAL_ACCESSORIES(StringIds.stringIdLowerB2),
    TERMINAL_DARK(StringIds.stringIdLowerC2),
    TERMINAL_HAND(StringIds.stringIdLowerD2),
    TERMINAL_IN_HAND(StringIds.stringIdLowerE2),
    TERMINAL_INSERT_CARD(StringIds.stringIdLowerF2),
    TERMINAL_PAYMENT(StringIds.stringIdLowerG2),
    TERMINAL_PRINTER_HAND(StringIds.stringIdLowerH2),
    TERMINAL_SELECTION(StringIds.stringIdLowerI2),
    TERMINAL_SIM(StringIds.stringIdLowerJ2),
    TIMER_HAND(StringIds.stringIdLowerL2),
    TIPPING(StringIds.stringIdLowerM2),
    TOOLBOX(StringIds.stringIdLowerN2),
    /**
     * This is the last entry, at ordinal 142. The list holds 143 entries, so fromOrdinal accepts 0
     * through 142. Entries added after this one leave every existing ordinal unchanged.
     */
    UPDATING_THE_APP(StringIds.stringIdLowerO2);

    companion object {
        /**
         * Returns the entry whose position equals value, or null when none does. For example, -1
         * (the default used when the attribute is absent) and 143 both give null, while 0 gives
         * ACCOUNT_SETTINGS, so callers must handle null.
         */
        fun fromOrdinal(value: Int): IllustrationType? {
            // values() builds a new array on each call and find scans it from the start, so each
            // lookup is linear in the 143 entries. The scan stops at the first match, which is the
            // only one because ordinals never repeat.
            return IllustrationType.values()
                .find { it.ordinal == value }
        }
    }
}
