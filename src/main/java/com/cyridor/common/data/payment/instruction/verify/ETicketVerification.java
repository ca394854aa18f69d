package com.cyridor.common.data.payment.instruction.verify;

/**
 * The verification of an e-ticket payment instruction (payment type 31), read by its "@type".
 */
public class ETicketVerification extends PayDataVerification {
}
