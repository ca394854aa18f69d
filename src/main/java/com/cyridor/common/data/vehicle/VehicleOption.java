/*
 * One bookable vehicle offer made of provider details, vehicle type, an optional class type,
 * capacity, a primary fare with alternatives in fare_options, a display URL, a service that
 * defaults to private hire, and a pick-up ETA. The nested objects are created eagerly. class_type,
 * order_form, version_id and the fare's comps and group start null, so readers check those before
 * use.
 */
package com.cyridor.common.data.vehicle;

import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.order.fare.OrderFare;
import com.cyridor.common.data.order.form.OrderForm;
import com.cyridor.common.data.service.ServiceName;

import java.util.ArrayList;
import java.util.List;

public class VehicleOption {
    public VehicleOption() {
    }
    public Provider provider = new Provider();
    public VehicleType type = new VehicleType();
    public VehicleClassType class_type = null;
    /**
     * Reuses VehicleResource's Capacity type, so seats, luggage and wc match the resource record.
     */
    public VehicleResource.Capacity capacity = new VehicleResource.Capacity();
    public String version_id;
    public Fare fare = new Fare();
    public Display display = new Display();
    public ServiceName service = ServiceName.PRIVATE_HIRE;
    public ETA eta = new ETA();
    public List<Fare> fare_options = new ArrayList<Fare>();
    public OrderForm order_form = null;
    public static class Provider {
        public Provider(){}
        public int provider_id;
        public int company_id;
        public String name;
        public String time_zone_id;
    }
    public static class Fare {
        public Fare(){}
        public long total;
        public String currency;
        /**
         * Null until assigned, unlike fare_options, which starts as an empty list.
         */
        public List<FareComponent> comps=null;
        public OrderFare.FareGroup group = null;
    }
    public static class ETA{
        public ETA(){}
        public int pick_up;
    }
    
    public static class Display{
        public Display(){}
        public String present_url;
    }
}
