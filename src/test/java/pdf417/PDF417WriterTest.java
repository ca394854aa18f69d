/*
 * Encodes the same text with PDF417Writer to check that other formats are rejected and that MARGIN
 * widens the matrix evenly. The default margin applies when no hints are given.
 */
package pdf417;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;

public class PDF417WriterTest {

    @Test(expected = IllegalArgumentException.class)
    public void otherFormatIsRejected() throws Exception {
        // QR_CODE is refused even though the text and size are valid.
        new PDF417Writer().encode("receipt 42", BarcodeFormat.QR_CODE, 200, 100);
    }

    @Test
    public void marginHintPadsEverySide() throws Exception {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 0);
        // Both encodes ask for 1 by 1 and differ only in MARGIN, so any size difference comes from
        // the margin alone. 5 on each side adds 10 to both width and height.
        BitMatrix bare = new PDF417Writer().encode("receipt 42", BarcodeFormat.PDF_417, 1, 1, hints);
        hints.put(EncodeHintType.MARGIN, 5);
        BitMatrix padded = new PDF417Writer().encode("receipt 42", BarcodeFormat.PDF_417, 1, 1, hints);

        assertEquals(bare.getWidth() + 10, padded.getWidth());
        assertEquals(bare.getHeight() + 10, padded.getHeight());
    }

    @Test
    public void withoutHintsTheDefaultMarginIsThirty() throws Exception {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix bare = new PDF417Writer().encode("receipt 42", BarcodeFormat.PDF_417, 1, 1, hints);
        BitMatrix standard = new PDF417Writer().encode("receipt 42", BarcodeFormat.PDF_417, 1, 1);

        // The gap of 60 against margin 0 means 30 on each side by default.
        assertEquals(bare.getWidth() + 60, standard.getWidth());
    }
}
