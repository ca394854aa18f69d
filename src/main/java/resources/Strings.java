package resources;

/**
 * Ids of the strings these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Strings {
    public static final int CENTRODYNE_TITLE = com.cyridor.dispatch.R.string.CENTRODYNE_TITLE;
    public static final int MITAX_TITLE = com.cyridor.dispatch.R.string.MITAX_TITLE;
    public static final int RECONNECT_HINT = com.cyridor.dispatch.R.string.RECONNECT_HINT;
    public static final int bluetoothDisabled = com.cyridor.dispatch.R.string.bluetoothDisabled;
    public static final int meterDisabled = com.cyridor.dispatch.R.string.meterDisabled;
    public static final int meterHired = com.cyridor.dispatch.R.string.meterHired;
    public static final int meterOffDuty = com.cyridor.dispatch.R.string.meterOffDuty;
    public static final int meterTimeOff = com.cyridor.dispatch.R.string.meterTimeOff;
    public static final int meterVacant = com.cyridor.dispatch.R.string.meterVacant;
    public static final int timeoutMessage = com.cyridor.dispatch.R.string.timeoutMessage;
    public static final int timeoutTitle = com.cyridor.dispatch.R.string.timeoutTitle;
}
