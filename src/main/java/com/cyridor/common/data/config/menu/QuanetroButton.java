package com.cyridor.common.data.config.menu;

/**
 * Meter control button; the "quanetro" subtype of MenuButton.
 */
public class QuanetroButton extends MenuButton{
    public enum QuanetroControl{
        /**
         * Constant names are the values read from and written to JSON.
         */
        start,stop,pause,wait,clear
    }
    public boolean enabled=true;
    public QuanetroControl id=null;
}
