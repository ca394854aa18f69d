package com.fenvevo.merchant.Network.json;

/**
 * A payload that could not be read as the model asked for.
 */
public class JsonParsingException extends Exception {
    public JsonParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
