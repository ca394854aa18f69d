package com.fenvevo.merchant.events;

/**
 * The order pad changed (items, quantities or tip).
 */
public class OrderUpdatedEvent {
}
