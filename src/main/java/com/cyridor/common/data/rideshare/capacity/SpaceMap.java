package com.cyridor.common.data.rideshare.capacity;

import java.util.HashMap;

/**
 * The view of a Vehicle's space at a specific time point.
 */
public class SpaceMap extends HashMap<String, Integer> {

}
