/*
 * Request body to run a card charge: amount and currency, card data, point-of-sale reference and
 * the purchase being paid.
 */
package com.cyridor.common.data.payment.cardpay.api;

import com.cyridor.common.data.payment.cardpay.PurchaseReference;
import com.cyridor.common.data.payment.instruction.AppCardPayData;

public class CardPayChargeExecuteRequest {
    public String pos_ref_id;
    public AppCardPayData request_card_data;
    public String currency;
    public long amount;
    public PurchaseReference purchase_reference;

}
