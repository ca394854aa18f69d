package com.fenvevo.merchant.serverdriven.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a directive, sent to the transaction gateway as a JSON object. Keys the app
 * fills in itself are named in Key.
 */
public class Params extends LinkedHashMap<String, Object> {

    public enum Key {
        SWITCH_REF("switch_ref"),
        SWITCH_VALUE("switch_value");

        private final String mName;

        Key(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    public Object put(Key key, Object value) {
        return put(key.getName(), value);
    }

    /** Adds all the values given, over those of the same names. */
    public void put(Map<String, Object> values) {
        putAll(values);
    }
}
