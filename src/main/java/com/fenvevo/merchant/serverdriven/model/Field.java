package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An input field of a server-driven form: title, placeholder, whether the input is hidden, how it
 * is checked, and the pictures shown beside it.
 */
public class Field implements Serializable {
    private String mTitle;
    private String mPlaceholderText;
    private boolean mMasked;
    private Validation mValidation;
    private List<Accessory> mAccessories = new ArrayList<>();

    public String getTitle() {
        return mTitle;
    }

    public String getPlaceholderText() {
        return mPlaceholderText;
    }

    public boolean isMasked() {
        return mMasked;
    }

    public Validation getValidation() {
        return mValidation;
    }

    public List<Accessory> getAccessories() {
        return mAccessories;
    }
}
