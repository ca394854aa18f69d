/*
 * Concrete order record: public fields hold identity, vehicle, timing, booking and fare data, and
 * each CommonOrder getter reads a field directly. Items and route come from CoreOrder, while line
 * and fare_quote stay null until assigned.
 */
package com.cyridor.common.data.order;

import com.cyridor.common.data.order.fare.OrderFareQuote;
import com.cyridor.common.data.time.instance.TimeInstance;
import com.cyridor.common.data.time.instance.TimeInstanceSec;

import java.util.ArrayList;

public class Order extends CoreOrder {

    /**
     * A non-generic subclass keeps Order as the element type at runtime, which a plain
     * ArrayList<Order> loses to erasure.
     */
    public static class List extends ArrayList<Order> { }

    public String app_id;
    public String order_id;
    public String external_id;
    public int company_id;
    public int provider_id;
    public String vehicle_class;
    public String vehicle_type;
    public TimeInstanceSec created = new TimeInstanceSec();
    public TimeInstanceSec updated = new TimeInstanceSec();
    /**
     * Empty rather than null, so getBookedBy returns "" on a new order.
     */
    public String booked_by = "";
    /**
     * Defaults to none (code 0) rather than null.
     */
    public Source booking_source = Source.none;
    public String service;
    public LineInfo line = null;

    public OrderFareQuote fare_quote = null;

    public static class LineInfo {
        public String line_id;
        public String schedule_id;
        public String departure_id;
        public TimeInstanceSec reference_time;
    }

    /**
     * Leaves app_id null, so getAppId returns null until it is set.
     */
    public Order() {
        app_id = null;
    }

    @Override
    public String getAppId() {
        return app_id;
    }

    @Override
    public String getId() {
        // Maps order_id onto the interface's getId.
        return order_id;
    }

    @Override
    public String getExternalId() { return external_id; }

    @Override
    public int getCompanyId() {
        return company_id;
    }
    @Override
    public int getProviderId() {
        return provider_id;
    }

    @Override
    public TimeInstance getCreated() {
        // Builds a new TimeInstance on each call from created's millisecond value, so changing the
        // result leaves created untouched.
        return new TimeInstance(created.getMillis());
    }

    @Override
    public String getBookedBy() {
        return booked_by;
    }

    @Override
    public String getVehicleClass() {
        return vehicle_class;
    }

    @Override
    public String getVehicleType() {
        return vehicle_type;
    }

    @Override
    public OrderFareQuote getFareQuote() {
        return fare_quote;
    }

}
