package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A picture shown beside a field (a card scheme's logo): its URLs per screen density, and the
 * pattern of input it stands for (none: the picture shown while no other matches).
 */
public class Accessory implements Serializable {
    private String mRegex;
    private Map<String, String> mImageMultiRes;
    private transient Pattern mRegexPattern;

    public String getRegex() {
        return mRegex;
    }

    public Map<String, String> getImageMultiRes() {
        return mImageMultiRes;
    }

    public Pattern getRegexPattern() {
        if (mRegexPattern == null && mRegex != null) {
            mRegexPattern = Pattern.compile(mRegex);
        }
        return mRegexPattern;
    }
}
