/*
 * Republishes the app's generated styleable array for SelectControlComponent, plus index constants
 * into the SelectControlComponent and OttoTextField arrays. A view passes the int[] to
 * obtainStyledAttributes and reads the returned TypedArray at the index constants. Each index is a
 * position in that array, not an attribute id.
 */
package resources;

/**
 * Attribute arrays and the indices into them that these views and transitions read, under the
 * names they use. Each is the styleable aapt generates from src/main/res.
 */
public final class Styleables {
    /**
     * aapt fixes the order of attributes in this array, and the SelectControlComponent_ constants
     * below are positions in it. Recycle the TypedArray once the values are read.
     */
    public static final int[] SelectControlComponent = com.cyridor.dispatch.R.styleable.SelectControlComponent;
    public static final int SelectControlComponent_selectControlErrorDescription = com.cyridor.dispatch.R.styleable.SelectControlComponent_selectControlErrorDescription;
    public static final int SelectControlComponent_selectControlError = com.cyridor.dispatch.R.styleable.SelectControlComponent_selectControlError;
    /**
     * TypedArray getters take a default that applies when neither the XML nor the style sets the
     * attribute, e.g. getBoolean(SelectControlComponent_selectControlChecked, false).
     */
    public static final int SelectControlComponent_selectControlChecked = com.cyridor.dispatch.R.styleable.SelectControlComponent_selectControlChecked;
    public static final int SelectControlComponent_selectControlClickable = com.cyridor.dispatch.R.styleable.SelectControlComponent_selectControlClickable;
    /**
     * These OttoTextField_ indices only make sense for a TypedArray obtained with the
     * OttoTextField styleable array, which this class does not republish. Used against the
     * SelectControlComponent array, they read the wrong attributes.
     */
    public static final int OttoTextField_textFieldAlternateLayout = com.cyridor.dispatch.R.styleable.OttoTextField_textFieldAlternateLayout;
    public static final int OttoTextField_textFieldLeftIconDescription = com.cyridor.dispatch.R.styleable.OttoTextField_textFieldLeftIconDescription;
    public static final int OttoTextField_textFieldRightIconDescription = com.cyridor.dispatch.R.styleable.OttoTextField_textFieldRightIconDescription;
    public static final int OttoTextField_textFieldClearIconDescription = com.cyridor.dispatch.R.styleable.OttoTextField_textFieldClearIconDescription;
    public static final int OttoTextField_textFieldShowPasswordIconDescription = com.cyridor.dispatch.R.styleable.OttoTextField_textFieldShowPasswordIconDescription;
    public static final int OttoTextField_textFieldHidePasswordIconDescription = com.cyridor.dispatch.R.styleable.OttoTextField_textFieldHidePasswordIconDescription;
    public static final int OttoTextField_textFieldSensitiveData = com.cyridor.dispatch.R.styleable.OttoTextField_textFieldSensitiveData;
    public static final int OttoTextField_textFieldSandboxMode = com.cyridor.dispatch.R.styleable.OttoTextField_textFieldSandboxMode;
    public static final int OttoTextField_textFieldInputType = com.cyridor.dispatch.R.styleable.OttoTextField_textFieldInputType;
    public static final int OttoTextField_textFieldDisabled = com.cyridor.dispatch.R.styleable.OttoTextField_textFieldDisabled;
    public static final int OttoTextField_textFieldRequestFocus = com.cyridor.dispatch.R.styleable.OttoTextField_textFieldRequestFocus;
    public static final int OttoTextField_textFieldHelperText = com.cyridor.dispatch.R.styleable.OttoTextField_textFieldHelperText;
    public static final int OttoTextField_textFieldPlaceholderText = com.cyridor.dispatch.R.styleable.OttoTextField_textFieldPlaceholderText;
}
