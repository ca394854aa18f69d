/*
 * Purchase reference naming an order, item and client, tagged "order" in JSON.
 */
package com.cyridor.common.data.payment.cardpay;

public class OrderPurchaseReference extends PurchaseReference {
    public String order_id;
    public String item_id;
    public int client_id;
}
