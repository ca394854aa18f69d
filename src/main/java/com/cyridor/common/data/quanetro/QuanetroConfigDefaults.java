package com.cyridor.common.data.quanetro;

/**
 * Holds a freshly built Options, so its values match the defaults of a new QuanetroConfiguration.
 */
public class QuanetroConfigDefaults {
    public QuanetroConfiguration.Options options = new QuanetroConfiguration.Options();
}
