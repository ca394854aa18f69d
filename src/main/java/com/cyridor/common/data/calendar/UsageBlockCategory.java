package com.cyridor.common.data.calendar;

/**
 * A category of usage blocks (permits, conduct, hours of service); user_roles is a bit set of the
 * roles it applies to, bit 1 being the driver.
 */
public class UsageBlockCategory {
    public int cat_id;
    public int company_id;
    public String name = "";
    public int user_roles;
}
