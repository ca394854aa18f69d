/*
 * Billing data naming an account, serialized as "acid", and a code.
 */
package com.cyridor.common.data.payment.instruction;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BilledPayData {
    @JsonProperty("acid")
    public int account_id = 0;
    public String code="";
}
