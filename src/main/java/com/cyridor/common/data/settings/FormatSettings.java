/*
 * Locale and display format strings: language, unit system, country and date and time formats.
 */
package com.cyridor.common.data.settings;

public class FormatSettings {

    public String language;

    public String unitsystem;

    public String country;

    public String day_of_month;
    public String full_date;
    public String full_time;

}
