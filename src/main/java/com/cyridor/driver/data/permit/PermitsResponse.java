/*
 * Bundles the user's and the vehicles' permit lists with the category array. Each has-check is
 * false when its field is null; the permit checks defer to PermitList.hasPermits.
 */
package com.cyridor.driver.data.permit;

import com.cyridor.common.data.calendar.UsageBlockCategory;

public class PermitsResponse {
    public PermitList user;
    public PermitList vehicles;
    public UsageBlockCategory[] categories;

    public boolean hasPermitCategories() {
        return categories != null && categories.length > 0;
    }

    public boolean hasUserPermits() {
        return user != null && user.hasPermits();
    }

    public boolean hasVehiclePermits() {
        return vehicles != null && vehicles.hasPermits();
    }
}
