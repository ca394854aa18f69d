package app.pdf.cos;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class represents a boolean in the PDF document.
 *
 */
public final class COSBoolean extends COSBase {

    /**
     * The PDF data representing the value of 'true'.
     */
    public static final byte[] trueBytes = new byte[] { 't', 'r', 'u', 'e' };

    /**
     * The PDF data representing the value of 'false'.
     */
    public static final byte[] falseBytes = new byte[] { 'f', 'a', 'l', 's', 'e' };

    /**
     * The global 'true' instance.
     */
    public static final COSBoolean TRUE = new COSBoolean(true);

    /**
     * The global 'false' instance.
     */
    public static final COSBoolean FALSE = new COSBoolean(false);

    /**
     * The constructor is private, so TRUE and FALSE are the only instances. That makes ==
     * comparison valid.
     */
    private final boolean value;

    /**
     * The true/false value of this boolean.
     *
     * @param aValue The boolean value for this object.
     */
    private COSBoolean(boolean aValue) {
        this.value = aValue;
    }

    /**
     * This factory method will get the correct object based on the parameter.
     *
     * @param value one of 2 instances of True or False
     * @return The global 'true' or 'false' instance.
     */
    public static COSBoolean valueOf(boolean value) {
        // Always returns one of the two shared instances and never creates a new object.
        return value ? TRUE : FALSE;
    }

    /**
     * The true/false value of this boolean.
     *
     * @return The boolean value for this object.
     */
    public boolean booleanValue() {
        return this.value;
    }

    /**
     *This will output this boolean as a PDF object.
     * @param output The stream to write to.
     * @throws IOException If there is an error writing to the stream.
     */
    public void writeTo(OutputStream output) throws IOException {
        if (this.value) {
            // Writes only the bare keyword bytes. Any separating whitespace is the caller's job.
            output.write(trueBytes);
        } else {
            output.write(falseBytes);
        }
    }

    /**
     * visitor pattern double dispatch method.
     *
     * @param visitor The object to notify when visiting this object.
     * @return any object, depending on the visitor implementation, or null
     * @throws IOException If an error occurs while visiting this object.
     */
    @Override
    public Object accept(ICOSVisitor visitor) throws IOException {
        return visitor.visitBoolean(this);
    }

    /**
     * @see Object#toString()
     * 
     * @return This object in string format.
     */
    @Override
    public String toString() {
        // Gives "true" or "false", the same text writeTo emits.
        return String.valueOf(this.value);
    }
}
