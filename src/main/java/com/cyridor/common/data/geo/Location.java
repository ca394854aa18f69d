/*
 * Named place with geocode metadata, whose coordinates are serialized as a two-integer array built
 * through MicroPoint rather than as a GeoPoint object.
 */
package com.cyridor.common.data.geo;

import com.fasterxml.jackson.annotation.JsonProperty;

import app.dispatch3.GeoPoint;
import app.dispatch3.MicroPoint;

public class Location {
    public static class GeocodeMeta{
        public float confidence;
        public String layer;
    }

    public String name="";
    public GeocodeMeta meta;
    public String place_id;
    public GeoPoint coords=new GeoPoint();

    @JsonProperty("coords")
    public Integer[] getFixCoords(){
        return new Integer[]{MicroPoint.toMicro(coords.lon),MicroPoint.toMicro(coords.lat)};
    }


    /**
     * Reads [lon, lat] in the order the getter writes them; any other length gives a default
     * GeoPoint instead of failing.
     */
    @JsonProperty("coords")
    public void setFixCoords(Integer[] c){
        if(c.length==2){
            this.coords=new GeoPoint(MicroPoint.toDegrees(c[0]),MicroPoint.toDegrees(c[1]));
        }else{
            this.coords=new GeoPoint();
        }
    }
}
