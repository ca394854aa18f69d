/*
 * A client's saved home and work locations, plus a list of other locations.
 */
package com.cyridor.common.data.client;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyridor.common.data.geo.Location;

import java.util.ArrayList;

public class Favorites {

    public static class CommonLocations {

        public Location home;
        public Location work;

    }

    public CommonLocations common = new CommonLocations();

    /**
     * Package-private, yet Jackson maps it under the name locs.
     */
    @JsonProperty("locs")
    ArrayList<Location> locations = new ArrayList<>();
}
