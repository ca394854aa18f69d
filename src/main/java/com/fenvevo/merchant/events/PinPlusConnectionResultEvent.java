package com.fenvevo.merchant.events;

/**
 * The outcome of connecting to a PIN+ reader, kept on the bus (sticky) for the screen that waits
 * for it; troubleshooting starts by clearing it.
 */
public class PinPlusConnectionResultEvent {
}
