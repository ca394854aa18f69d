/*
 * Form XObject variant whose constructor stamps PS as the stream's Subtype;
 * PdfXObject.createFromObject builds one for streams of that subtype.
 */
package pdfobject;

import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSStream;

public class PdfFormXObject extends PdfXObject {
    public PdfFormXObject(COSStream stream) {
        super(stream, COSName.PS);
    }
}
