package pm;

/**
 * Layouts these screens inflate, under the names they use. Each is the id aapt generates for the
 * layout in src/main/res.
 */
public final class LayoutRes {
    public static final int keypadLayout = com.cyridor.dispatch.R.layout.keypad_layout;

    private LayoutRes() {
    }
}
