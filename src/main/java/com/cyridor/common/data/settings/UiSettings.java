/*
 * Groups UI colors with the signal, drawer, map, fade and receipt settings; each nested object is
 * built at construction, so a new instance has no null sub-settings.
 */
package com.cyridor.common.data.settings;

public class UiSettings {
    public String background;
    public String background_dark;
    public String text_title;

    public SignalSettings signal = new SignalSettings();
    public DrawerSettings drawer = new DrawerSettings();
    public MapSettings map = new MapSettings();

    public FadeColorSettings fade = new FadeColorSettings();

    public ReceiptSettings receipt = new ReceiptSettings();
}
