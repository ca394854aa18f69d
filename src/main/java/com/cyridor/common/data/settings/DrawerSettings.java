package com.cyridor.common.data.settings;

public class DrawerSettings {
    public String text_color;
    public String background_color;

    /**
     * Background color of the area at the top where the logo is
     */
    public String logo_background_color;
    public boolean logo_background_color_enabled;

    /**
     * Null unless set; no empty array is created by default.
     */
    public Weblink[] web_links;
}
