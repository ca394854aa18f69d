package app.pdf.cos;

import java.io.IOException;

/**
 * The null object of the PDF document; NULL is its only instance.
 */
public final class ActionChooseOption extends COSBase {
    public static final ActionChooseOption NULL = new ActionChooseOption();

    private ActionChooseOption() {
    }

    @Override
    public Object accept(ActionEmvStep visitor) throws IOException {
        return visitor.visitNull(this);
    }

    @Override
    public String toString() {
        return "COSNull{}";
    }
}
