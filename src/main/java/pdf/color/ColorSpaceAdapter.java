/*
 * Lets an existing COSArray be passed to code that takes a COSObjectable, exposing the stored
 * reference typed as COSArray through getCosArray and as COSBase through getCOSObject.
 */
package pdf.color;

import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.pdmodel.common.COSObjectable;

/**
 * Wraps an existing COS array. getCOSObject() returns that same array.
 */
public final class ColorSpaceAdapter implements COSObjectable {
    private final COSArray cosArray;

    public ColorSpaceAdapter(COSArray cosArray) {
        this.cosArray = cosArray;
    }

    public COSArray getCosArray() {
        return cosArray;
    }

    @Override
    public COSBase getCOSObject() {
        return cosArray;
    }
}
