package com.cyridor.common.data.cobanking;

public class Amount {

    /**
     * XXX is the ISO 4217 no-currency code, the default until set.
     */
    public String currency = "XXX"; // ISO 4217
    public long value = 0; // value is in minor price units (i.e for GBP it is pence; 1 GBP == 100 value)
}
