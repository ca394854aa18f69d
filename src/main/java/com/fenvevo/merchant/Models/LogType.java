package com.fenvevo.merchant.Models;

/**
 * How grave a logged event is.
 */
public enum LogType {
    INFO,
    WARNING,
    ERROR
}
