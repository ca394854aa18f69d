/*
 * Lists the messages a card reader can show, each paired with the one-byte tag that identifies it;
 * every tag here is above 0x7F, so toByte stores each as a negative Byte value.
 */
package cardreader

enum class ReaderMessage(val tag: Byte) {
    Hello(0xe7.toByte()), WaitingForAmount(0xde.toByte()), PleaseWait(0xce.toByte()), AmountTooLow(0xe6.toByte()),
    AmountTooHigh(0xe5.toByte()), PaymentCancelled(0xe0.toByte()), PleaseSign(0xe3.toByte()),
    ApprovedRemoveCard(0xe1.toByte()), ThankYou(0xe4.toByte()), Approved(0xe2.toByte()),
    EnterPin(0xc3.toByte()), EnterPinIncorrect(0xc7.toByte()), MoreOptions(0xc8.toByte()),
    CardReadOk(0xc9.toByte()), SeePhone(0xca.toByte()), TryOtherCard(0xcb.toByte()),
    TryOtherInterface(0xcc.toByte()), ChipCardNotRead(0xcd.toByte()), TippingTip(0xd1.toByte()),
    TippingQuestion(0xd2.toByte()), PresentCard(0xd3.toByte()), Canceled(0xd4.toByte()),
    PercentageAddTip(0xd7.toByte()), PercentageTip(0xd8.toByte())
}
