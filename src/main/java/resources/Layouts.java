package resources;

/**
 * Ids of the layouts these views inflate, under the names they use. Each is the id aapt generates
 * for the resource in src/main/res.
 */
public final class Layouts {
    public static final int select_control_component = com.cyridor.dispatch.R.layout.select_control_component;
}
