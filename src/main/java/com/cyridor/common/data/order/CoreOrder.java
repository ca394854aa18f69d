/*
 * Implements the item and route getters over public fields that start non-null, leaving the other
 * CommonOrder methods to subclasses.
 */
package com.cyridor.common.data.order;

import com.cyridor.common.data.order.item.OrderItem;
import com.cyridor.common.data.order.route.Route;

import java.util.ArrayList;
import java.util.List;

public abstract class CoreOrder implements CommonOrder {
    public ArrayList<OrderItem> items = new ArrayList<>();
    public Route route = new Route();

    @Override
    public List<OrderItem> getItems() {
        // Returns the stored list itself, so a caller's changes alter this order.
        return items;
    }

    @Override
    public Route getRoute() {
        return route;
    }
}
