package app.pdf.cos;

/**
 * A number of the PDF document.
 */
public abstract class COSNumber extends COSBase {
    public abstract float floatValue();

    public abstract int intValue();
}
