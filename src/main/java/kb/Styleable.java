package kb;

/**
 * Attribute arrays and the indices into them that these views and transitions read, under the
 * names they use. Each is the styleable aapt generates from src/main/res.
 */
public final class Styleable {
    public static final int[] slideIn = com.cyridor.dispatch.R.styleable.SlideIn;
    public static final int slideInTranslationDistance = com.cyridor.dispatch.R.styleable.SlideIn_slideDistance;
}
