package com.fenvevo.merchant.Network.json;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;

import java.lang.reflect.Field;

/**
 * The models' fields carry the "m" member prefix (mTransactionCode); the backend's JSON names them
 * in lower case with underscores (transaction_code). Fields without the prefix are named the same way.
 */
public class SumUpFieldNamingStrategy implements FieldNamingStrategy {
    @Override
    public String translateName(Field f) {
        String name = f.getName();
        if (name.length() > 1 && name.charAt(0) == 'm' && Character.isUpperCase(name.charAt(1))) {
            name = Character.toLowerCase(name.charAt(1)) + name.substring(2);
        }
        StringBuilder out = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (Character.isUpperCase(c)) {
                out.append('_').append(Character.toLowerCase(c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
