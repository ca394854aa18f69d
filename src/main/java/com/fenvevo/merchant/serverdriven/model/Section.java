package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * A part of a server-driven screen: its title and its form.
 */
public class Section implements Serializable {
    private String mTitle;
    private FieldSet mFieldset;

    public String getTitle() {
        return mTitle;
    }

    public FieldSet getFieldset() {
        return mFieldset;
    }
}
