/*
 * Response body carrying a single card charge record.
 */
package com.cyridor.common.data.payment.cardpay.api;

import com.cyridor.common.data.payment.cardpay.PosCardPayCharge;

public class CardPayChargeResponse {
    public PosCardPayCharge charge;
}
