package app.pdf.cos;

import java.io.IOException;

/**
 * Visitor of the object model (double dispatch through COSBase.accept), one method per kind of
 * object.
 */
public interface ICOSVisitor {
    Object visitArray(COSArray obj) throws IOException;

    Object visitBoolean(COSBoolean obj) throws IOException;

    Object visitFloat(COSFloat obj) throws IOException;

    Object visitNull(COSNull obj) throws IOException;

    Object visitObject(COSObject obj) throws IOException;

    Object visitString(COSString obj) throws IOException;
}
