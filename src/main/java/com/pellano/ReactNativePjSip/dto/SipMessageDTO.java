package com.pellano.ReactNativePjSip.dto;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra SIP headers sent with a request, name to value.
 */
public class SipMessageDTO implements Serializable {
    private final Map<String, String> headers = new LinkedHashMap<>();

    public Map<String, String> getHeaders() {
        return headers;
    }
}
