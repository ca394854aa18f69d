/*
 * Carries payment settings for one currency: a map from integer keys to TypeSetting flags, each
 * with an extra JSON value kept as text.
 */
package com.cyridor.common.data.payment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRawValue;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;

public class PaymentOptions {
    public String currency="";

    public static class TypeSetting {
        public boolean enabled = true;
        public boolean choice = true;
        public boolean hide_fare = false;
        public boolean allow_zero = true;

        public String extra;

        /**
         * Raw value: the stored text is written back unquoted, so the JSON read by setExtra
         * round-trips as structure.
         */
        @JsonProperty("extra")
        @JsonRawValue
        public String getExtra() {
            return extra==null ? null : extra;
        }

        @JsonProperty("extra")
        public void setExtra(JsonNode node) {
            this.extra = node==null ? null : node.toString();
        }
    }


    public HashMap<Integer,TypeSetting> types = new HashMap<Integer,TypeSetting>();
}
