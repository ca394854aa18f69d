/*
 * Wraps one payment as an integer type code, serialized as "@t", plus an untyped JSON payload.
 * makeInstruction builds an instruction from any object; getPayData and getTypedPayData turn the
 * payload back into the data class that matches the code. VoucherPayData, ETicketPayData,
 * BilledPayData, AppCardPayData and PrePaidData are the mapped classes.
 */
package com.cyridor.common.data.payment.instruction;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRawValue;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyridor.common.data.payment.PaymentType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PaymentInstruction {
    @JsonProperty("@t")
    public int type = PaymentType.NOT_SPECIFIED;

    /**
     * Kept as a tree; the getter writes it raw into the output, so the payload stays nested JSON
     * rather than a string.
     */
    public JsonNode data = null;

    @JsonProperty(value="data")
    @JsonRawValue
    public String getData() {
        return data==null ? null : data.toString();
    }

    @JsonProperty(value="data")
    public void setData(JsonNode node) {
        this.data = node;
    }

    public PaymentInstruction() {

    }

    /**
     * Reverse of the getPayData switch; any other class yields -1, the NOT_SPECIFIED code.
     */
    static public <T> int getPaymentTypeFromDataClass(Class<T> c) {
        if ( c == VoucherPayData.class) {
            return PaymentType.VOUCHER;
        } else if (c == ETicketPayData.class) {
            return PaymentType.ETICKET;
        } else if (c == BilledPayData.class) {
            return PaymentType.BILLED;
        } else if (c == AppCardPayData.class) {
            return PaymentType.APP_CARDPAY;
        } else if (c == PrePaidData.class) {
            return PaymentType.PRE_PAID;
        }
        return -1;
    }

    /**
     * Re-parses the payload's text as c; a parse or mapping failure returns null instead of
     * throwing.
     */
    static public <T> T getTypedPayData(PaymentInstruction p, ObjectMapper mapper, Class<T> c) {
        try {
            return mapper.readValue(p.data.toString(), c);

        } catch(IOException e) {
            return null;
        }
    }

    /**
     * Keeps only instructions whose type matches c and whose payload parses; with an unmapped
     * class t is -1, so only NOT_SPECIFIED instructions are tried.
     */
    static public<T> List<T> getTypedPayData(List<PaymentInstruction> pays, ObjectMapper mapper, Class<T> c) {
        List<T> result = new ArrayList<T>();
        int t = getPaymentTypeFromDataClass(c);
        for(PaymentInstruction p: pays) {
            if(p.type == t) {
                T v = getTypedPayData(p, mapper, c);
                if(v !=null) {
                    result.add(v);
                }
            }
        }
        return result;
    }

    /**
     * Types without a data class, such as cash, return null.
     */
    static public Object getPayData(PaymentInstruction p, ObjectMapper mapper) {
        switch (p.type) {
            case PaymentType.APP_CARDPAY:
                return getTypedPayData(p, mapper, AppCardPayData.class);

            case PaymentType.VOUCHER:
                return getTypedPayData(p, mapper, VoucherPayData.class);

            case PaymentType.ETICKET:
                return getTypedPayData(p, mapper, ETicketPayData.class);

            case PaymentType.BILLED:
                return getTypedPayData(p, mapper, BilledPayData.class);

            case PaymentType.PRE_PAID:
                return getTypedPayData(p, mapper, PrePaidData.class);

            default:
                return null;

        }
    }

    /**
     * The type code is not checked against the class of data, so the caller must pair them for
     * getPayData to read the payload back.
     */
    static public PaymentInstruction makeInstruction(int payment_type, Object data, ObjectMapper mapper) {
        PaymentInstruction p = new PaymentInstruction();
        p.type = payment_type;
        p.data = mapper.valueToTree(data);

        return p;
    }
}
