package com.cyridor.common.data.config.menu;

/**
 * Menu button opening a web page; the "web" subtype of MenuButton.
 */
public class WebButton extends MenuButton{
    public boolean enabled=true;
    public String label;
    public String url;
}
