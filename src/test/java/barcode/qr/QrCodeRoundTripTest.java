/*
 * Writes texts as QR codes with QrCodeWriter, renders the bit matrix as an RGB luminance image and
 * reads it back with QrCodeReader, both with and without the pure-barcode hint. It also checks
 * that other formats are refused.
 */
package barcode.qr;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

import org.junit.Test;

/** A text written as a QR code by QrCodeWriter reads back through QrCodeReader. */
public class QrCodeRoundTripTest {

    private static BinaryBitmap toImage(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Set modules become opaque black pixels and the rest opaque white, stored row by
                // row.
                pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        // HybridBinarizer turns the luminance back into the binary image the reader works on.
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
    }

    @Test
    public void writtenCodeIsReadBack() throws Exception {
        BitMatrix matrix = new QrCodeWriter().encode("trip 4711", BarcodeFormat.QR_CODE, 200, 200);

        Result result = new QrCodeReader().decode(toImage(matrix));

        assertEquals("trip 4711", result.getText());
        assertEquals(BarcodeFormat.QR_CODE, result.getBarcodeFormat());
    }

    @Test
    public void pureBarcodeHintReadsTheModulesDirectly() throws Exception {
        BitMatrix matrix = new QrCodeWriter().encode("receipt", BarcodeFormat.QR_CODE, 120, 120);

        // PURE_BARCODE is the ZXing hint saying the image holds nothing but the code.
        Result result = new QrCodeReader().decode(toImage(matrix),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));

        assertEquals("receipt", result.getText());
    }

    @Test(expected = IllegalArgumentException.class)
    public void onlyQrCodesAreWritten() throws Exception {
        // Any format other than QR_CODE is refused with IllegalArgumentException.
        new QrCodeWriter().encode("x", BarcodeFormat.EAN_13, 100, 100);
    }
}
