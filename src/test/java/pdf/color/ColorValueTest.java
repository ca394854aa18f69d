/*
 * Checks ColorValue with RgbColorSpace and the COSArray that PdfLineDashPattern writes for pdfbox.
 */
package pdf.color;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSInteger;
import com.tom_roush.pdfbox.cos.COSName;

import org.junit.Test;

import pdfobject.PdfLineDashPattern;

/** Colours and dash patterns write the PDF objects pdfbox reads. */
public class ColorValueTest {

    @Test
    public void rgbColourKeepsThreeComponentsAndNamesItsSpace() {
        // Four values are given, but the colour keeps only the first three. The array written for
        // pdfbox has four entries.
        ColorValue colour = new ColorValue(new float[] {0.1f, 0.2f, 0.3f, 0.9f}, RgbColorSpace.INSTANCE);

        assertArrayEquals(new float[] {0.1f, 0.2f, 0.3f}, colour.getComponents(), 0f);
        assertEquals(4, colour.toCosArray().size());
        assertEquals(COSName.DEVICERGB, RgbColorSpace.INSTANCE.getCOSObject());
        // Two values for a three-component space are not padded; the result is all zeros.
        assertArrayEquals(new float[] {0, 0, 0}, RgbColorSpace.INSTANCE.normalizeComponents(new float[] {1, 1}), 0f);
    }

    @Test
    public void dashPatternIsTheArrayFollowedByThePhase() {
        COSArray dashes = new COSArray();
        dashes.setFloatArray(new float[] {3, 1});

        // A dash of 3 on and 1 off with phase 2 is written as [[3 1] 2], with the phase stored as
        // an integer.
        COSArray written = (COSArray) new PdfLineDashPattern(dashes, 2).getCOSObject();

        assertArrayEquals(new float[] {3, 1}, ((COSArray) written.getObject(0)).toFloatArray(), 0f);
        assertEquals(COSInteger.get(2), written.getObject(1));
    }
}
