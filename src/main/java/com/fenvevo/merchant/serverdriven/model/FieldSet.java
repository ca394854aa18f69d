package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The fields of a form by what they hold (the card's number, expiry month and year, security code).
 */
public class FieldSet implements Serializable {

    public enum DisplayType {
        NUMBER,
        EXPIRATION_MONTH,
        EXPIRATION_YEAR,
        CVV;

        /** The name the backend keys the field with. */
        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }

    private Map<String, Field> mFields = new LinkedHashMap<>();

    public Map<String, Field> getFields() {
        return mFields;
    }

    public Field getField(DisplayType type) {
        return mFields.get(type.toString());
    }
}
