/*
 * In-app card payment data: processor number, card id, a JWT string and optional notify data.
 */
package com.cyridor.common.data.payment.instruction;

public class AppCardPayData {
    public static  class Notify {
        public String data;
    }
    public int processor;
    public long card_id;
    public String jwt;

    public Notify notify;
}
