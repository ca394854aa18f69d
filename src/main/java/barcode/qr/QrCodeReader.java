package barcode.qr;

import a8.a_2;
import a8.c_2;
import a8.h_2;
import a8.m_2;
import a8.p_2;
import a8.r_2;
import a8.s_2;
import a8.t_2;

import b9.e_2;
import b9.i_2;

import i8.b_2;
import i8.g_2;

import java.util.List;
import java.util.Map;

/**
 * Lokalizuje i dekoduje kod QR na obrazie.
 */
public class QrCodeReader implements p_2 {

    private static final t_2[] NO_POINTS = new t_2[0];

    private final e_2 decoder = new e_2();

    @Override
    public void reset() {
    }

    @Override
    public r_2 a(c_2 image) throws h_2, m_2 {
        return b(image, null);
    }

    @Override
    public final r_2 b(c_2 image, Map<a8.e_2,?> hints)
            throws h_2, m_2 {

        i8.e_2 decoderResult;
        t_2[] points;
        if (hints != null && hints.containsKey(a8.e_2.PURE_BARCODE)) {
            b_2 bits = extractPureBits(image.a());
            decoderResult = decoder.c(bits, hints);
            points = NO_POINTS;
        } else {
            g_2 detectorResult = new c9.c_2(image.a()).e(hints);
            decoderResult = decoder.c(detectorResult.a(), hints);
            points = detectorResult.b();
        }

        if (decoderResult.d() instanceof i_2) {
            ((i_2) decoderResult.d()).a(points);
        }

        r_2 result = new r_2(decoderResult.h(),
                decoderResult.e(),
                points,
                a_2.QR_CODE);

        List<byte[]> byteSegments = decoderResult.a();
        if (byteSegments != null) {
            result.h(s_2.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.b();
        if (ecLevel != null) {
            result.h(s_2.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        if (decoderResult.i()) {
            result.h(s_2.STRUCTURED_APPEND_SEQUENCE,
                    decoderResult.g());
            result.h(s_2.STRUCTURED_APPEND_PARITY,
                    decoderResult.f());
        }
        return result;
    }

    /**
     * Wyodrębnia bity kodu, który wypełnia prawie cały obraz.
     */
    private static b_2 extractPureBits(b_2 image) throws m_2 {

        int[] leftTopBlack = image.l();
        int[] rightBottomBlack = image.g();
        if (leftTopBlack == null || rightBottomBlack == null) {
            throw m_2.a();
        }

        float moduleSize = calculateModuleSize(leftTopBlack, image);

        int top = leftTopBlack[1];
        int bottom = rightBottomBlack[1];
        int left = leftTopBlack[0];
        int right = rightBottomBlack[0];
        if (left >= right || top >= bottom) {
            throw m_2.a();
        }
        if (bottom - top != right - left) {
            // Kod nie jest kwadratem; wyrównaj szerokość do wysokości.
            right = left + (bottom - top);
            if (right >= image.m()) {
                throw m_2.a();
            }
        }

        int matrixWidth = Math.round((right - left + 1) / moduleSize);
        int matrixHeight = Math.round((bottom - top + 1) / moduleSize);
        if (matrixWidth <= 0 || matrixHeight <= 0) {
            throw m_2.a();
        }
        if (matrixHeight != matrixWidth) {
            // Kod QR musi być kwadratowy
            throw m_2.a();
        }

        // Przesuń punkt startowy do środka modułu
        int nudge = (int) (moduleSize / 2.0f);
        top += nudge;
        left += nudge;

        // Jeśli ostatni moduł wypada poza kodem, cofnij punkt startowy
        int nudgedTooFarRight = left + (int) ((matrixWidth - 1) * moduleSize) - right;
        if (nudgedTooFarRight > 0) {
            if (nudgedTooFarRight > nudge) {
                // Zbyt daleko w prawo - to nie jest ta macierz
                throw m_2.a();
            }
            left -= nudgedTooFarRight;
        }
        int nudgedTooFarDown = top + (int) ((matrixHeight - 1) * moduleSize) - bottom;
        if (nudgedTooFarDown > 0) {
            if (nudgedTooFarDown > nudge) {
                // Zbyt daleko w dół - to nie jest ta macierz
                throw m_2.a();
            }
            top -= nudgedTooFarDown;
        }

        // Zbierz bity.
        b_2 bits = new b_2(matrixWidth, matrixHeight);
        for (int y = 0; y < matrixHeight; y++) {
            int iOffset = top + (int) (y * moduleSize);
            for (int x = 0; x < matrixWidth; x++) {
                if (image.f(left + (int) (x * moduleSize), iOffset)) {
                    bits.o(x, y);
                }
            }
        }
        return bits;
    }

    private static float calculateModuleSize(int[] leftTopBlack, b_2 image) throws m_2 {
        // Idź po przekątnej do piątej zmiany koloru; ten odcinek ma 7 modułów
        int height = image.i();
        int width = image.m();
        int x = leftTopBlack[0];
        int y = leftTopBlack[1];
        boolean inBlack = true;
        int transitions = 0;
        while (x < width && y < height) {
            if (inBlack != image.f(x, y)) {
                if (++transitions == 5) {
                    break;
                }
                inBlack = !inBlack;
            }
            x++;
            y++;
        }
        if (x == width || y == height) {
            throw m_2.a();
        }
        return (x - leftTopBlack[0]) / 7.0f;
    }

}
