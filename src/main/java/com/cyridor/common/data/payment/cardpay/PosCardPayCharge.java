/*
 * Records one point-of-sale card charge: amount and currency, the card data requested, the
 * purchase it pays for, and its progress.
 */
package com.cyridor.common.data.payment.cardpay;

import com.cyridor.common.data.payment.PaymentEntry;
import com.cyridor.common.data.payment.instruction.AppCardPayData;
import com.cyridor.common.data.time.instance.TimeInstance;

public class PosCardPayCharge {
    public String charge_id;
    public long amount;
    public String currency;
    public PaymentEntry payment_entry;
    public String pos_ref_id;
    public PurchaseReference purchase_reference;
    /**
     * New charges start as INITIAL, which ChargeStatus counts as processing.
     */
    public ChargeStatus status = ChargeStatus.INITIAL;
    public String status_message;
    public AppCardPayData request_card_data;
    public boolean closed=false;
    public TimeInstance updated=null;
}
