package com.fenvevo.merchant.Network.json;

/**
 * There was no payload to parse.
 */
public class GsonParsingNullException extends RuntimeException {
    public GsonParsingNullException() {
        super("Nothing to parse");
    }
}
