/*
 * Known fare component types, each with a dotted id and a default title and subtitle.
 */
package com.cyridor.common.data.job.fare;

public enum FareComponentTypes {
    sum("sum", "Sum", ""),

    trip_meter("trip.meter", "Taxi fare", ""),
    trip_flat("trip.flat", "Taxi fare", ""),
    trip_flexbus("trip.flex_bus", "Bus fare", ""),

    extra_stop("extra.stop", "Extra stop", ""),
    extra_wait("extra.wait", "Extra waiting", ""),
    extra_callout("extra.call_out", "Call out fee", ""),
    extra_soil("extra.soil", "Soil", ""),
    extra_childseat("extra.child_seat", "Child seat", ""),
    extra_bike("extra.bike", "Bike extra", ""),
    extra_toll("extra.toll", "Road toll", ""),
    extra_product("extra.custom","","");


    public final String id;
    public final FareComponent.Description desc;

    /**
     * Each constant builds its own Description once, and every use of that constant shares it.
     */
    FareComponentTypes(String id, String title, String sub_title) {
        this.id = id;
        desc = new FareComponent.Description();
        desc.title = title;
        desc.sub_title = sub_title;
    }

    /**
     * Matches the dotted id ignoring case, not the constant name: "TRIP.METER" finds trip_meter,
     * while "trip_meter" finds nothing. No match, or a null id, returns null.
     */
    public static FareComponentTypes getForId(String id){
        for(FareComponentTypes o : values()){
            if(o.id.equalsIgnoreCase(id)){
                return o;
            }
        }
        return null;
    }
}
