package com.pellano.ReactNativePjSip.utils;

/**
 * Kind of a reply from PjSipService, sent in its "type" extra.
 */
public enum MessageTypes {
    RESULT,
    EXCEPTION
}
