/*
 * Lists the sub-command bytes sent as the first argument of SV requests.
 */
package protocol

/**
 * Codes run from 1 to 24 with 6 unused, and requests carry the code, not the ordinal.
 */
enum class MeterCommand(val code: Byte) {
    SetWorkshopData(1),
    SetCarNumber(2),
    SetTx(3),
    GetTariffDescription(4),
    SetBookingId(5),
    SendSealingDate(7),
    SendPeripheralId(8),
    GetShiftReport(9),
    SetShiftEmptiedFlag(10),
    GetShiftsEmptiedFlags(11),
    SetPaymentType(12),
    DoPartPayment(13),
    GetSubVersion(14),
    Unknown1(15),
    Unknown2(16),
    GetListOfShiftNumbers(17),
    PrintCopyOfTrip(18),
    SetDiscount(19),
    SetExtrasWithVat(20),
    SetExtendedShiftData(21),
    SetExtendedExtrasWithVat(22),
    CheckBlackKey(23),
    SetPrinterCertification(24);
}
