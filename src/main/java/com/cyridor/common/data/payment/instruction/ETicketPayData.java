package com.cyridor.common.data.payment.instruction;

/**
 * Carried inside PaymentInstruction.data when the type is ETICKET.
 */
public class ETicketPayData {
    public String code = "";
}
