package com.fenvevo.merchant.util;

import java.util.Collections;
import java.util.Map;

/**
 * The header the SDK's pages are loaded with, telling the backend that the SDK asks.
 */
public final class WebViewUtils {
    private WebViewUtils() {
    }

    public static Map<String, String> getSumUpHeader() {
        return Collections.singletonMap("X-Client-Type", "sdk");
    }
}
