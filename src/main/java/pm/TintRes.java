package pm;

/**
 * Ids of the theme attributes these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class TintRes {
    public static final int appInfo = com.cyridor.dispatch.R.attr.appInfo;
}
