package app.pdf.cos;

import java.io.IOException;

/**
 * Visitor of the object model (double dispatch through COSBase.accept), one method per kind of
 * object.
 */
public interface ActionEmvStep {
    Object visitArray(COSArray obj) throws IOException;

    Object visitBoolean(COSBoolean obj) throws IOException;

    Object visitFloat(ActionResetPayment obj) throws IOException;

    Object visitNull(ActionChooseOption obj) throws IOException;

    Object visitObject(ActionRefundAccepted obj) throws IOException;

    Object visitString(ActionDismiss obj) throws IOException;
}
