package analytics;

/**
 * Ids of the strings these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class StringResources {
    public static final int bluetoothDisabledDescription = com.cyridor.dispatch.R.string.bluetoothDisabledDescription;
    public static final int bluetoothDisabledTitle = com.cyridor.dispatch.R.string.bluetoothDisabledTitle;
}
