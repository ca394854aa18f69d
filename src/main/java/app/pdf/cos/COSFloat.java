/*
 * Wraps one float as a PDF real number, compared and hashed by its bit pattern.
 */
package app.pdf.cos;

import java.io.IOException;

/**
 * A real number of the PDF document.
 */
public final class COSFloat extends COSNumber {
    private final float value;

    public COSFloat(float value) {
        this.value = value;
    }

    @Override
    public float floatValue() {
        return this.value;
    }

    /**
     * The value truncated toward zero, so 2.9 gives 2 and -2.9 gives -2.
     */
    @Override
    public int intValue() {
        return (int) this.value;
    }

    @Override
    public Object accept(ICOSVisitor visitor) throws IOException {
        return visitor.visitFloat(this);
    }

    @Override
    public boolean equals(Object o) {
        // floatToIntBits makes NaN equal to NaN while 0.0f and -0.0f differ; hashCode uses the
        // same bits, so the two agree.
        return o instanceof COSFloat
                && Float.floatToIntBits(((COSFloat) o).value) == Float.floatToIntBits(this.value);
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(this.value);
    }

    @Override
    public String toString() {
        return "COSFloat{" + this.value + "}";
    }
}
