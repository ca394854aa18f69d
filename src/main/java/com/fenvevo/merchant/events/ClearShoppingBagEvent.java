package com.fenvevo.merchant.events;

/**
 * The order of a finished checkout is done with: the shopping bag is emptied.
 */
public class ClearShoppingBagEvent {
}
