/*
 * Read-only view of an order that callers use without knowing its concrete class: ids, company and
 * provider, creation time, booker, items, vehicle class and type, route and fare quote.
 */
package com.cyridor.common.data.order;

import com.cyridor.common.data.order.fare.OrderFareQuote;
import com.cyridor.common.data.order.item.OrderItem;
import com.cyridor.common.data.order.route.Route;
import com.cyridor.common.data.time.instance.TimeInstance;

import java.util.List;

public interface CommonOrder {
    String getId();
    String getExternalId();
    int getCompanyId();
    int getProviderId();
    String getAppId();
    TimeInstance getCreated();
    String getBookedBy();
    List<OrderItem> getItems();
    String getVehicleClass();
    String getVehicleType();
    Route getRoute();
    OrderFareQuote getFareQuote();
}
