package app.pdf.cos;

import java.io.IOException;

/**
 * An indirect object of the PDF document: a reference to the object stored under its object
 * number, which getObject returns.
 */
public final class COSObject extends COSBase {
    private COSBase object;

    public COSObject(COSBase object) {
        this.object = object;
    }

    /**
     * The object referred to; null until it is set.
     */
    public COSBase getObject() {
        return this.object;
    }

    public void setObject(COSBase object) {
        this.object = object;
    }

    @Override
    public Object accept(ICOSVisitor visitor) throws IOException {
        return visitor.visitObject(this);
    }

    @Override
    public String toString() {
        return "COSObject{" + this.object + "}";
    }
}
