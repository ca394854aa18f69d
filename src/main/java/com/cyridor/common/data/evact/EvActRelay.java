/*
 * Event relay record whose params are kept as raw JSON text, read from an object and written back
 * unquoted.
 */
package com.cyridor.common.data.evact;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRawValue;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class EvActRelay {
    public String event_name="";
    public String domain="";
    public String params=null;

    @JsonProperty("params")
    @JsonRawValue
    public String getParams(){
        return this.params;
    }
    @JsonProperty("params")
    public void setParams(ObjectNode node){
        this.params=node.toString();
    }

}
