package com.cyridor.common.data.payment;

import java.util.ArrayList;
import java.util.List;

/**
 * The payments made for one fare, in the fare's currency.
 */
public class PaymentReport {
    public ArrayList<PaymentEntry> comps = new ArrayList<>();
    public String currency;

    /**
     * Adds the entry amounts; a null list gives 0.
     */
    public static long getSum(List<PaymentEntry> entries) {
        long sum = 0;
        if (entries != null) {
            for (PaymentEntry e : entries) {
                sum += e.amount;
            }
        }
        return sum;
    }
}
