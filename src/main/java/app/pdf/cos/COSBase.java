package app.pdf.cos;

import java.io.IOException;

import app.pdf.model.CosObjectSource;

/**
 * This is the most basic class in the PDF object model, all elements in the PDF
 * document will ultimately inherit from this class.
 *
 */
public abstract class COSBase implements CosObjectSource {

    /**
     * Every COSBase is its own direct object, so COSArray.addObject stores it unchanged.
     */
    @Override
    public COSBase getDirectObject() {
        return this;
    }

    public boolean isUpdated() {
        return this.updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    /**
     * This is the visitor pattern.
     *
     * @param visitor The visitor to notify.
     * @return Some object specific to the type of visitor used.
     * @throws IOException If there is an error accepting this visitor.
     */
    public abstract Object accept(ICOSVisitor visitor) throws IOException;

    /**
     * This flag is only stored here and starts as false. Callers decide when to set it or read it.
     */
    private boolean updated;
}
