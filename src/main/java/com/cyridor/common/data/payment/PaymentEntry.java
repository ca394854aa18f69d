package com.cyridor.common.data.payment;

/**
 * One payment made towards a fare: a PaymentType code, the amount in minor units, the label shown
 * in the cashier and a reference to what paid it (voucher id, e-ticket code, charge data).
 */
public class PaymentEntry {
    public static class Description {
        public String title = "";
        public String sub_title = "";
    }

    public static class Reference {
        public String id = "";
        public String data = "";
    }

    public int type = PaymentType.NOT_SPECIFIED;
    public long amount = 0;
    public Description desc = new Description();
    public Reference ref = new Reference();
}
