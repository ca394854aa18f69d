/*
 * Color spaces identified by name alone: the PDF object is the COSName built from getName, and
 * toString shows that same name.
 */
package pdf.color;

import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSName;

public abstract class NamedColorSpace extends ColorSpaceBase {
    @Override
    public COSBase getCOSObject() {
        return COSName.getPDFName(getName());
    }

    @Override
    public String toString() {
        return getName();
    }
}
