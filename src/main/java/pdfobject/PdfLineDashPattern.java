/*
 * Holds a line dash array and phase and converts them back to the PDF form [[dashes] phase]. The
 * dash values are read out of the COSArray once, at construction. A new COS array is built on each
 * getCOSObject call; for dashes 3 and 2 with phase 1 it is [[3.0 2.0] 1].
 */
package pdfobject;

import java.util.Arrays;

import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSInteger;
import com.tom_roush.pdfbox.pdmodel.common.COSObjectable;

public final class PdfLineDashPattern implements COSObjectable {
    private final float[] dashArray;
    private final int phase;

    public PdfLineDashPattern(COSArray array, int dashPhase) {
        float[] result;
        result = array.toFloatArray();

        dashArray = result;
        phase = dashPhase;
    }

    @Override
    public COSBase getCOSObject() {
        COSArray eArray = new COSArray();
        COSArray mArray = new COSArray();
        mArray.setFloatArray(dashArray);

        eArray.add(mArray);
        eArray.add(COSInteger.get(phase));
        return eArray;
    }

    @Override
    public String toString() {
        return "PDLineDashPattern{" + "array=" + Arrays.toString(dashArray) + ", phase=" + phase + '}';
    }

}
