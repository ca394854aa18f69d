// Stands in for the device's geocoding backend, which the platform Geocoder asks and which this
// machine lacks (Robolectric's own shadow answers no search bounded to an area): a test shadow
// of Geocoder that finds the addresses of its table whose text holds the query and that lie
// inside the bounds.
package com.cyridor.dispatch.maps;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class DeviceGeocoder {
    static final List<Address> addresses = new ArrayList<>();

    static void add(String line, double lat, double lng) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lng);
        addresses.add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults, double lowerLeftLatitude,
                                                double lowerLeftLongitude, double upperRightLatitude,
                                                double upperRightLongitude) {
        List<Address> found = new ArrayList<>();
        for (Address a : addresses) {
            if (found.size() < maxResults
                    && a.getAddressLine(0).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))
                    && a.getLatitude() >= lowerLeftLatitude && a.getLatitude() <= upperRightLatitude
                    && a.getLongitude() >= lowerLeftLongitude && a.getLongitude() <= upperRightLongitude) {
                found.add(a);
            }
        }
        return found;
    }
}
