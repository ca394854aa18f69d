/*
 * Tag display settings: tags map to a label and a style id, styles map ids to colors, and a
 * default style is also held.
 */
package com.cyridor.common.data.config.tags;

import java.util.HashMap;

public class CustomTagsDisplayInfo {
    public static class TagDisplayInfo{
        public String label="";
        public String style_id;
    }

    public HashMap<String,CustomTagDisplayStyle> styles=new HashMap<>();
    public CustomTagDisplayStyle default_style=new CustomTagDisplayStyle();
    public HashMap<String, TagDisplayInfo> tags=new HashMap<>();
}
