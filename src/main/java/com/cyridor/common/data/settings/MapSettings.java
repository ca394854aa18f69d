/*
 * Map styling holder; its pin settings are created with it, so they start non-null.
 */
package com.cyridor.common.data.settings;

public class MapSettings {
    public PinsSettings pins = new PinsSettings();
}
