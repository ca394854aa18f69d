package app.pdf.cos;

import java.io.IOException;

/**
 * The null object of the PDF document; NULL is its only instance.
 */
public final class COSNull extends COSBase {
    public static final COSNull NULL = new COSNull();

    private COSNull() {
    }

    @Override
    public Object accept(ICOSVisitor visitor) throws IOException {
        return visitor.visitNull(this);
    }

    @Override
    public String toString() {
        return "COSNull{}";
    }
}
