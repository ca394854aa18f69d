/*
 * Wraps a Java String as a PDF text string, compared and hashed by its content.
 */
package app.pdf.cos;

import java.io.IOException;

/**
 * A text string of the PDF document.
 */
public final class COSString extends COSBase {
    private final String value;

    public COSString(String value) {
        this.value = value;
    }

    public String getString() {
        return this.value;
    }

    @Override
    public Object accept(ICOSVisitor visitor) throws IOException {
        return visitor.visitString(this);
    }

    @Override
    public boolean equals(Object o) {
        // Equal when the texts are equal; hashCode takes the text's hash, so the two agree.
        return o instanceof COSString && ((COSString) o).value.equals(this.value);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public String toString() {
        return "COSString{" + this.value + "}";
    }
}
