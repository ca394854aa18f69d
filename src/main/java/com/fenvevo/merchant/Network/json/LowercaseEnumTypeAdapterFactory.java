/*
 * Gives Gson an adapter for every enum type. It writes each constant as its lower-case name and
 * reads a string back through a map keyed by the same lower-case names. Incoming strings are
 * lower-cased too, so any mix of case matches. An unknown name or a JSON null reads as null, and
 * null is written as JSON null. Non-enum types get no adapter here.
 */
package com.fenvevo.merchant.Network.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Enum constants travel as their names in lower case; an unknown name reads as null.
 */
public class LowercaseEnumTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        if (!rawType.isEnum()) {
            // Returning null tells Gson this factory does not handle the type, so Gson tries its
            // other factories.
            return null;
        }
        // The map is built once per adapter: a constant PENDING is stored under "pending", which
        // "Pending" from the JSON then finds. Two constants whose names differ only in case share
        // one key, and the later one wins.
        final Map<String, T> byName = new HashMap<>();
        for (Object constant : rawType.getEnumConstants()) {
            byName.put(toLowercase(constant), (T) constant);
        }
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else {
                    out.value(toLowercase(value));
                }
            }

            @Override
            public T read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                // Locale.US keeps the lower-casing the same as the map keys under any default
                // locale, such as Turkish with its dotless i; an object or array token makes
                // nextString throw.
                return byName.get(in.nextString().toLowerCase(Locale.US));
            }
        };
    }

    private static String toLowercase(Object o) {
        return ((Enum<?>) o).name().toLowerCase(Locale.US);
    }
}
