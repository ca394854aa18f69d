/*
 * Adapts an order built from several parts to the CoreOrder getters: id, company and provider map
 * straight to fields, the creation time converts from a millisecond value, and several getters
 * return null or an empty string.
 */
package com.cyridor.common.data.service.shared;

import com.cyridor.common.data.order.CoreOrder;
import com.cyridor.common.data.order.Source;
import com.cyridor.common.data.order.fare.OrderFareQuote;
import com.cyridor.common.data.order.item.ClientGroupItem;
import com.cyridor.common.data.order.item.OrderItem;
import com.cyridor.common.data.time.instance.TimeInstance;

public class CombinedOrder extends CoreOrder {

    public String id;
    public int company_id;
    public int provider_id;

    public Source booking_source = Source.none;
    /**
     * Milliseconds read by getCreated.
     */
    public long created;

    @Override
    public TimeInstance getCreated() {
        return TimeInstance.fromMillis(created);
    }

    /**
     * Takes the quote from the first item only when it is a ClientGroupItem; an empty item list or
     * any other first item gives null.
     */
    @Override
    public OrderFareQuote getFareQuote() {
        if (!items.isEmpty()) {
            OrderItem item_0 = items.get(0);
            if (item_0 instanceof ClientGroupItem) {
                return ((ClientGroupItem) item_0).fare_quote;
            }
        }
        return null;
    }

    @Override
    public String getVehicleClass() {
        return null;
    }

    @Override
    public String getVehicleType() {
        return null;
    }

    @Override
    public int getProviderId() {
        return provider_id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getExternalId() {
        return null;
    }

    @Override
    public int getCompanyId() {
        return company_id;
    }

    @Override
    public String getAppId() {
        return null;
    }

    @Override
    public String getBookedBy() {
        return "";
    }
}
