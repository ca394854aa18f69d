/*
 * Maps names to R.color ids. Most fields share their resource's name, while errorText points at
 * otto_text_field_error_text. If R's ids are compile-time constants, each field here is one too,
 * and callers carry the number itself. A changed id then reaches those callers only when they are
 * rebuilt.
 */
package analytics;

/**
 * Ids of the colours these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class ColorRes {
    /**
     * The fields run in alphabetical order of name, from boxBackgroundDisabled down to
     * severityWarning.
     */
    public static final int boxBackgroundDisabled = com.cyridor.dispatch.R.color.boxBackgroundDisabled;
    public static final int boxStrokeDefault = com.cyridor.dispatch.R.color.boxStrokeDefault;
    public static final int boxStrokeDisabled = com.cyridor.dispatch.R.color.boxStrokeDisabled;
    public static final int boxStrokeError = com.cyridor.dispatch.R.color.boxStrokeError;
    public static final int boxStrokeSuccess = com.cyridor.dispatch.R.color.boxStrokeSuccess;
    public static final int colorResUpperF = com.cyridor.dispatch.R.color.colorResUpperF;
    public static final int colorResUpperO = com.cyridor.dispatch.R.color.colorResUpperO;
    public static final int defaultFirst = com.cyridor.dispatch.R.color.defaultFirst;
    public static final int defaultSecond = com.cyridor.dispatch.R.color.defaultSecond;
    public static final int defaultThird = com.cyridor.dispatch.R.color.defaultThird;
    /**
     * This is the only field whose name differs from its resource. Code reading errorText gets
     * otto_text_field_error_text, so renaming that resource means changing only this line.
     */
    public static final int errorText = com.cyridor.dispatch.R.color.otto_text_field_error_text;
    public static final int high_priority_color = com.cyridor.dispatch.R.color.high_priority_color;
    /**
     * Each of the four icon fields holds the id of the resource with exactly its own name.
     */
    public static final int iconDefault = com.cyridor.dispatch.R.color.iconDefault;
    public static final int iconDisabled = com.cyridor.dispatch.R.color.iconDisabled;
    public static final int iconError = com.cyridor.dispatch.R.color.iconError;
    public static final int iconSuccess = com.cyridor.dispatch.R.color.iconSuccess;
    public static final int medium_priority_color = com.cyridor.dispatch.R.color.medium_priority_color;
    public static final int otto_blue = com.cyridor.dispatch.R.color.otto_blue;
    public static final int otto_paper_opaque = com.cyridor.dispatch.R.color.otto_paper_opaque;
    /**
     * There are six severity fields, from severityDefault to severityWarning, and each maps to the
     * resource of the same name.
     */
    public static final int severityDefault = com.cyridor.dispatch.R.color.severityDefault;
    public static final int severityError = com.cyridor.dispatch.R.color.severityError;
    public static final int severityHighlight = com.cyridor.dispatch.R.color.severityHighlight;
    public static final int severityInfo = com.cyridor.dispatch.R.color.severityInfo;
    public static final int severitySuccess = com.cyridor.dispatch.R.color.severitySuccess;
    public static final int severityWarning = com.cyridor.dispatch.R.color.severityWarning;
}
