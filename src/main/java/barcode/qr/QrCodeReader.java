/*
 * Finds and decodes a QR code in a binarized image with ZXing's Decoder, producing a Result with
 * the text, raw bytes, corner points and any metadata. With the PURE_BARCODE hint, the image is
 * assumed to hold nothing but the code, so extractPureBits samples the module grid directly from
 * the outermost dark pixels. Otherwise ZXing's Detector locates the code and supplies both the
 * sampled bits and the points. A single Decoder instance is made per reader and reused on every
 * call.
 */
package barcode.qr;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.decoder.QRCodeDecoderMetaData;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;

import java.util.List;
import java.util.Map;

/**
 * Lokalizuje i dekoduje kod QR na obrazie.
 */
public class QrCodeReader implements Reader {

    /**
     * Shared empty array used as the points of a pure-barcode decode, where no corners are
     * located.
     */
    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    private final Decoder decoder = new Decoder();

    @Override
    public void reset() {
    }

    @Override
    public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
        return decode(image, null);
    }

    @Override
    public final Result decode(BinaryBitmap image, Map<com.google.zxing.DecodeHintType,?> hints)
            throws ChecksumException, FormatException, NotFoundException {

        com.google.zxing.common.DecoderResult decoderResult;
        ResultPoint[] points;
        // Only the presence of the PURE_BARCODE key matters here; its value is not read.
        if (hints != null && hints.containsKey(com.google.zxing.DecodeHintType.PURE_BARCODE)) {
            BitMatrix bits = extractPureBits(image.getBlackMatrix());
            decoderResult = decoder.decode(bits, hints);
            points = NO_POINTS;
        } else {
            DetectorResult detectorResult = new com.google.zxing.qrcode.detector.Detector(image.getBlackMatrix()).detect(hints);
            decoderResult = decoder.decode(detectorResult.getBits(), hints);
            points = detectorResult.getPoints();
        }

        // The decoder attaches QRCodeDecoderMetaData when it had to read the code mirrored, and
        // the points are then reordered to match; with NO_POINTS there is nothing to move.
        if (decoderResult.getOther() instanceof QRCodeDecoderMetaData) {
            ((QRCodeDecoderMetaData) decoderResult.getOther()).applyMirroredCorrection(points);
        }

        Result result = new Result(decoderResult.getText(),
                decoderResult.getRawBytes(),
                points,
                BarcodeFormat.QR_CODE);

        // Each optional piece of metadata is added only when the decoder produced it, so callers
        // must expect missing keys.
        List<byte[]> byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        if (decoderResult.hasStructuredAppend()) {
            result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE,
                    decoderResult.getStructuredAppendSequenceNumber());
            result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY,
                    decoderResult.getStructuredAppendParity());
        }
        return result;
    }

    /**
     * Wyodrębnia bity kodu, który wypełnia prawie cały obraz.
     */
    private static BitMatrix extractPureBits(BitMatrix image) throws NotFoundException {

        // A blank image has no dark pixel at all, so both corner lookups return null and the call
        // fails as not found.
        int[] leftTopBlack = image.getTopLeftOnBit();
        int[] rightBottomBlack = image.getBottomRightOnBit();
        if (leftTopBlack == null || rightBottomBlack == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        // Module size comes from the top-left finder pattern, so the image must start with that
        // pattern at its top-left dark pixel.
        float moduleSize = calculateModuleSize(leftTopBlack, image);

        int top = leftTopBlack[1];
        int bottom = rightBottomBlack[1];
        int left = leftTopBlack[0];
        int right = rightBottomBlack[0];
        if (left >= right || top >= bottom) {
            throw NotFoundException.getNotFoundInstance();
        }
        // When the dark area is wider or narrower than it is tall, the height is trusted and the
        // right edge is moved; this fails if the moved edge falls outside the image.
        if (bottom - top != right - left) {
            // Kod nie jest kwadratem; wyrównaj szerokość do wysokości.
            right = left + (bottom - top);
            if (right >= image.getWidth()) {
                throw NotFoundException.getNotFoundInstance();
            }
        }

        // Example: dark pixels from (10,10) to (93,93) with a module size of 4 give round(84 / 4)
        // = 21 modules each way.
        int matrixWidth = Math.round((right - left + 1) / moduleSize);
        int matrixHeight = Math.round((bottom - top + 1) / moduleSize);
        if (matrixWidth <= 0 || matrixHeight <= 0) {
            throw NotFoundException.getNotFoundInstance();
        }
        if (matrixHeight != matrixWidth) {
            // Kod QR musi być kwadratowy
            throw NotFoundException.getNotFoundInstance();
        }

        // Przesuń punkt startowy do środka modułu
        int nudge = (int) (moduleSize / 2.0f);
        // With the same numbers, nudge is 2, so sampling starts at pixel 12, the middle of the
        // first 4-pixel module.
        top += nudge;
        left += nudge;

        // Jeśli ostatni moduł wypada poza kodem, cofnij punkt startowy
        int nudgedTooFarRight = left + (int) ((matrixWidth - 1) * moduleSize) - right;
        // Continuing the example, 12 + (int)(20 * 4) - 93 = -1, so the last sample stays inside
        // the code and no shift is made; a shift larger than nudge means the grid does not fit.
        if (nudgedTooFarRight > 0) {
            if (nudgedTooFarRight > nudge) {
                // Zbyt daleko w prawo - to nie jest ta macierz
                throw NotFoundException.getNotFoundInstance();
            }
            left -= nudgedTooFarRight;
        }
        int nudgedTooFarDown = top + (int) ((matrixHeight - 1) * moduleSize) - bottom;
        if (nudgedTooFarDown > 0) {
            if (nudgedTooFarDown > nudge) {
                // Zbyt daleko w dół - to nie jest ta macierz
                throw NotFoundException.getNotFoundInstance();
            }
            top -= nudgedTooFarDown;
        }

        // Zbierz bity.
        BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
        // Each module's bit is the single pixel at its start point plus floor(index * moduleSize),
        // taken per row and column.
        for (int y = 0; y < matrixHeight; y++) {
            int iOffset = top + (int) (y * moduleSize);
            for (int x = 0; x < matrixWidth; x++) {
                if (image.get(left + (int) (x * moduleSize), iOffset)) {
                    bits.set(x, y);
                }
            }
        }
        return bits;
    }

    /**
     * Returns the finder pattern's width divided by 7; for example, a diagonal walk of 28 pixels
     * gives a module size of 4.0.
     */
    private static float calculateModuleSize(int[] leftTopBlack, BitMatrix image) throws NotFoundException {
        // Idź po przekątnej do piątej zmiany koloru; ten odcinek ma 7 modułów
        int height = image.getHeight();
        int width = image.getWidth();
        int x = leftTopBlack[0];
        int y = leftTopBlack[1];
        // The walk starts on the top-left dark pixel, so the first expected change is from dark to
        // light.
        boolean inBlack = true;
        int transitions = 0;
        while (x < width && y < height) {
            if (inBlack != image.get(x, y)) {
                // Dark, light, dark, light, dark are crossed before the fifth change, leaving x on
                // the first pixel past the pattern.
                if (++transitions == 5) {
                    break;
                }
                inBlack = !inBlack;
            }
            x++;
            y++;
        }
        // Reaching the image edge before five changes means no full finder pattern lies on the
        // diagonal.
        if (x == width || y == height) {
            throw NotFoundException.getNotFoundInstance();
        }
        return (x - leftTopBlack[0]) / 7.0f;
    }

}
