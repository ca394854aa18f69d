/*
 * Holds a display label and text and background colours for each tag, rebuilt as a whole by load
 * from a CustomTagsDisplayInfo. The named styles are parsed into Colors first. Each tag then takes
 * its referenced style; when that style is missing or failed to parse, the tag gets colours chosen
 * by its prefix. Vehicle and driver tags get fixed built-in colours, and other tags get the info's
 * default style or the built-in default. Lookups by tag, or by a numeric driver or vehicle id
 * joined to the matching prefix, read the map the last load installed.
 */
package app.tags;

import android.graphics.Color;

import com.cyridor.common.data.config.tags.CustomTagDisplayStyle;
import com.cyridor.common.data.config.tags.CustomTagsDisplayInfo;

import java.util.HashMap;
import java.util.Map;

public class TagStyles {

    /**
     * These prefixes both choose fallback colours and build the keys for id lookups, so driver 7
     * is looked up as "tag.driver.7".
     */
    public static String vehicleTagPrefix = "tag.vehicle.";
    public static String driverTagPrefix = "tag.driver.";

    /**
     * Built-in fallbacks; all three use black text and differ only in their opaque background.
     */
    static Colors defaultColors = new Colors(Color.parseColor("#000000"), Color.parseColor("#E0FFD2"));
    static Colors vehicleColors = new Colors(Color.parseColor("#000000"), 0xffc2ffc2);
    static Colors driverColors = new Colors(Color.parseColor("#000000"), 0xffc2c2ff);

    /**
     * The parameter shadows the static defaultColors, so tags with neither prefix get the caller's
     * default, which load takes from the info when it parses.
     */
    private Colors styleFor(String tag, Colors defaultColors) {
        if (tag.startsWith(vehicleTagPrefix)) {
            return vehicleColors;
        }
        if (tag.startsWith(driverTagPrefix)) {
            return driverColors;
        }
        return defaultColors;
    }

    public static class TagDisplay {
        final String tag;
        final String label;
        final Colors colors;

        TagDisplay(String tag, String label, Colors colors) {
            this.tag = tag;
            this.label = label;
            this.colors = colors;
        }

        public String tag() {
            return tag;
        }
        public String label() {
            return label;
        }
        public Colors colors() {
            return colors;
        }
    }

    /**
     * load replaces this map rather than updating it, so tags absent from the newest info are gone
     * after a reload.
     */
    Map<String, TagDisplay> tags = new HashMap<>();

    public static class Colors {
        public final int textColor;
        public final int backgroundColor;

        Colors(int textColor, int backgroundColor) {
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
        }
    }

    /**
     * Returns null for a null style, a style lacking its container or text part, or a colour
     * string that Color.parseColor rejects; callers treat null as a signal to fall back.
     */
    static Colors toColors(CustomTagDisplayStyle style) {
        if (style == null) {
            return null;
        }
        if (style.container == null || style.text == null) {
            return null;
        }
        try {
            return new Colors(
                    Color.parseColor(style.text.color),
                    Color.parseColor(style.container.color));
        } catch (Exception e) {
            // unparseable colour
        }
        return null;
    }

    public TagDisplay get(String tag) {
        return tags.get(tag);
    }

    public TagDisplay getDriverTag(int id) {
        return get(driverTagPrefix + id);
    }

    public TagDisplay getVehicleTag(int id) {
        return get(vehicleTagPrefix + id);
    }

    public void load(CustomTagsDisplayInfo i) {
        Map<String, TagDisplay> newTags = new HashMap<>();
        // A missing or unparseable default_style leaves the built-in default in place.
        Colors defaultColors = toColors(i.default_style);
        if (defaultColors == null) {
            defaultColors = TagStyles.defaultColors;
        }

        HashMap<String, Colors> globalStyles = new HashMap<>();
        // Styles that fail to parse are left out, so tags that refer to them fall back to prefix
        // colours.
        for (Map.Entry<String, CustomTagDisplayStyle> e : i.styles.entrySet()) {
            Colors c = toColors(e.getValue());
            if (c != null) {
                globalStyles.put(e.getKey(), c);
            }
        }
        for (Map.Entry<String, CustomTagsDisplayInfo.TagDisplayInfo> e : i.tags.entrySet()) {
            // A tag whose style_id is absent or names no parsed style gets prefix colours; for
            // example, "tag.vehicle.3" with an unknown style gets vehicleColors.
            Colors c = globalStyles.get(e.getValue().style_id);
            if (c == null) {
                c = styleFor(e.getKey(), defaultColors);
            }
            newTags.put(e.getKey(), new TagDisplay(e.getKey(), e.getValue().label, c));
        }
        tags = newTags;
    }

}
