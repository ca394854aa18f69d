/*
 * Parses JSON into model objects and writes objects back as JSON through one Gson instance. That
 * instance applies SumUpFieldNamingStrategy to field names and LowercaseEnumTypeAdapterFactory to
 * enums. Each parse method handles null input and Gson failures the same way: it throws a
 * GsonParsingNullException or lets Gson fail, catches that inside, and rethrows it as a
 * JsonParsingException that keeps the first error as its cause.
 */
package com.fenvevo.merchant.Network.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvevo.merchant.serverdriven.model.RpcResult;

import dn.Payload;

import java.util.Arrays;
import java.util.List;

public class GsonHelper implements JsonHelper {

    /**
     * One Gson is shared by every method, so all of them use the same naming and enum rules.
     */
    private final Gson mGson;

    /**
     * Package-private, so instances are created only from within this package.
     */
    GsonHelper() {
        mGson = new GsonBuilder()
                .setFieldNamingStrategy(new SumUpFieldNamingStrategy())
                .registerTypeAdapterFactory(new LowercaseEnumTypeAdapterFactory())
                .create();
    }

    @Override
    public <T> T parse(Payload payload, Class<T> typeOfT) throws JsonParsingException {
        try {
            if (payload != null) {
                // The payload is turned into text with toString before Gson reads it.
                return mGson.fromJson(payload.toString(), typeOfT);
            } else {
                throw new GsonParsingNullException();
            }
        } catch (Exception ex) {
            throw new JsonParsingException(ex.getMessage(), ex);
        }
    }

    @Override
    public <T> T parseModel(String payload, Class<T> typeOfT) throws JsonParsingException {
        try {
            if (payload != null) {
                return mGson.fromJson(payload, typeOfT);
            } else {
                throw new GsonParsingNullException();
            }
        } catch (Exception ex) {
            throw new JsonParsingException(ex.getMessage(), ex);
        }
    }

    @Override
    public <T> List<T> parseModelList(String payload, Class<T[]> typeOfT) throws JsonParsingException {
        try {
            if (payload != null) {
                // Arrays.asList gives a fixed-size list backed by the parsed array, so adding or
                // removing elements throws.
                return Arrays.asList(mGson.fromJson(payload, typeOfT));
            } else {
                throw new GsonParsingNullException();
            }
        } catch (Exception ex) {
            throw new JsonParsingException(ex.getMessage(), ex);
        }
    }

    @Override
    public RpcResult parseResult(String payload) throws JsonParsingException{
        try {
            if (payload != null) {
                return mGson.fromJson(payload, RpcResult.class);
            } else {
                throw new GsonParsingNullException();
            }
        } catch (Exception ex) {
            throw new JsonParsingException(ex.getMessage(), ex);
        }
    }

    @Override
    public String toJsonString(Object obj) {
        try {
            if (obj != null) {
                return mGson.toJson(obj);
            } else {
                throw new GsonParsingNullException();
            }
        } catch (Exception ex) {
            // sneakyThrow lets the JsonParsingException leave this method even though the
            // signature does not declare it.
            throw sneakyThrow(new JsonParsingException(ex.getMessage(), ex));
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast is unchecked, so the same throwable is thrown as-is and the declared return
        // value is never produced.
        throw (T) throwable;
    }

}
