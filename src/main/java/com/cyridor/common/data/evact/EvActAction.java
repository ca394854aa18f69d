/*
 * Event action whose data is kept as a raw JSON string: Jackson reads an object into text and
 * writes that text back unquoted.
 */
package com.cyridor.common.data.evact;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRawValue;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;

public class EvActAction {
    @JsonProperty("@type")
    public String type="noop";
    public ArrayList<String> domains=new ArrayList<>();
    public String data=null;

    @JsonProperty("data")
    @JsonRawValue
    public String getData(){
        return this.data;
    }
    @JsonProperty("data")
    public void setData(ObjectNode node){
        this.data=node.toString();
    }
}
