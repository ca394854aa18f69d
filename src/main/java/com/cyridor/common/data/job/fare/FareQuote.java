/*
 * Fare quote with a category, a fixed or approximate type, a price, an optional component list and
 * group, and a wait formula carried as raw JSON.
 */
package com.cyridor.common.data.job.fare;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRawValue;
import com.fasterxml.jackson.databind.JsonNode;
import com.cyridor.common.data.order.fare.OrderFare;

import json.JsonException;
import json.JsonObject2;

import java.util.ArrayList;

public class FareQuote
{
    public final static int TYPE_INVALID = -1;
    public final static int TYPE_APPROXIMATE = 0;

    // type == TYPE_FIXED means that the fare is fixed
    public final static int TYPE_FIXED = 1;
    public int cat;
    public int type;

    public boolean per_item = false;
    public float price;
    /**
     * Held as a JsonObject2 but exchanged as raw JSON through the wf accessors below.
     */
    public JsonObject2 wf;
    public String currency;

    public ArrayList<FareComponent> comps;
    public OrderFare.FareGroup group;


    @JsonProperty("wf")
    @JsonRawValue
    public String getWaitFormula(){
        return wf!=null? wf.toString():null;
    }

    @JsonProperty("wf")
    public void setWaitFormula(JsonNode n){
        try{
            wf=n!=null? new JsonObject2(n.toString()):null;
        }catch(JsonException e){
            // unparsable formula leaves wf unchanged
        }
    }
}
