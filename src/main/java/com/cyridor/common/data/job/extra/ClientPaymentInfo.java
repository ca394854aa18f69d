/*
 * Client payment details, with the instruction list serialized under the short key "inst".
 */
package com.cyridor.common.data.job.extra;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyridor.common.data.payment.instruction.PaymentInstruction;

import java.util.ArrayList;

public class ClientPaymentInfo {

    @JsonProperty("inst")
    public ArrayList<PaymentInstruction> instructions=new ArrayList<>();


}
