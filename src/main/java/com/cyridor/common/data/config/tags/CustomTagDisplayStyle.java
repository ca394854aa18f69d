/*
 * Display colors for a custom tag, split into text and container parts.
 */
package com.cyridor.common.data.config.tags;

public class CustomTagDisplayStyle {
    public static class Text{
        public String color;
    }
    public static class Container{
        public String color;
    }

    public Text text=new Text();
    public Container container=new Container();
}
