package com.fenvevo.merchant.serverdriven.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A checkout screen as the SDK's backend describes it: its type (which checkout fragment shows it),
 * title, page URL, buttons, sections (forms), optional switch control, and supplementary info by
 * name.
 */
public class Screen implements Serializable {
    public static final String TYPE_INFORMATION = "information";
    public static final String TYPE_APPLICATION_SELECTION = "application_selection";
    public static final String TYPE_MANUAL_ENTRY = "manual_entry";

    private String mType;
    private String mTitle;
    private String mUrl;
    private List<ButtonData> mButtons = new ArrayList<>();
    private List<Section> mSections = new ArrayList<>();
    private SwitchControl mSwitchControl;
    private Map<String, Object> mSuppInfo;

    public String getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public List getButtons() {
        return mButtons;
    }

    /** The button with the reference given, or null. */
    public ButtonData getButton(String ref) {
        for (ButtonData button : mButtons) {
            if (ref.equals(button.getRef())) {
                return button;
            }
        }
        return null;
    }

    public List<Section> getSections() {
        return mSections;
    }

    public boolean hasSwitchControl() {
        return mSwitchControl != null;
    }

    public SwitchControl getSwitchControl() {
        return mSwitchControl;
    }

    /**
     * The supplementary info named, as the type asked for (a value parsed as another type is
     * converted through its JSON form), or null when the screen has none under that name.
     */
    public <T> T getSuppInfo(String name, Class<T> type) {
        Object value = mSuppInfo == null ? null : mSuppInfo.get(name);
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(value), type);
    }
}
