package resources;

/**
 * Attribute arrays and the indices into them that these views and transitions read, under the
 * names they use. Each is the styleable aapt generates from src/main/res.
 */
public final class Styleables {
    public static final int[] SelectControlComponent = com.cyridor.dispatch.R.styleable.SelectControlComponent;
}
