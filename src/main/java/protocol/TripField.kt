/*
 * Lists the sub-codes for NW requests and nests the request that asks for the N1 record.
 */
package protocol

import gardaria.printer.PrinterRequest

/** Sub-codes written with the NW/N1 request. */
enum class TripField(val code: Byte) {
    CarName(0x01),
    RegNo(0x02),
    OrgNr(0x03),
    PhoneNumber(0x04),
    CO2(0x05),
    CO2Price(0x06),
    CurrentTripPhoneNumber(0x07),
    CurrentTripBestNumber(0x08),
    CurrentTripCustomerNumber(0x09),
    CurrentTripMiscGoodsAmount(0x0A),
    CurrentTripEnvDonation(0x0B),
    CurrentTripExtraFromAppAmount(0x0C),
    CurrentTripExtraFeeFromCreditCard(0x0D),
    CurrentTripTipsAmount(0x0E),
    CurrentTripPaymentByHospital(0x0F),
    /**
     * Codes skip 0x10, so CurrentTripDisplayMode is 0x11.
     */
    CurrentTripDisplayMode(0x11),
    N1Message(0x12);

    /**
     * Sends NW with sub-code 0x12 and expects N1, the code that TripAmounts passes to
     * CommandException.
     */
    class NorwayN1Command(private val norwayCommand: Byte = TripField.N1Message.code) :
        PrinterRequest("NW", "N1")
}
