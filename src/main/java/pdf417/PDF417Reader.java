/*
 * Finds PDF417 symbols in a bitmap with ZXing's Detector and decodes each with
 * PDF417ScanningDecoder. decode asks decodeAll for a single symbol and returns the first Result,
 * throwing NotFoundException when there is none. For each detected point set, decodeAll passes
 * points 4 to 7 as the decoder's top-left, bottom-left, top-right and bottom-right positions, with
 * minimum and maximum codeword widths estimated from horizontal distances between point pairs. It
 * then attaches the error correction level and any PDF417 metadata to the Result.
 */
package pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode PDF417 codes in an image.
 *
 */
public final class PDF417Reader implements Reader {
    public PDF417Reader() {
    }

    @Override
    public void reset() {
        // Nothing to do
    }

    @Override
    public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
        return decode(image, null);
    }

    /**
     * Locates and decodes a PDF417 code in an image.
     *
     * @param image image to decode
     * @param hints passed as a {@link java.util.Map} from
     *   {@link com.google.zxing.DecodeHintType}
     *  to arbitrary data. The
     *   meaning of the data depends upon the hint type. The implementation may or may not do
     *   anything with these hints.
     */
    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
            throws ChecksumException, FormatException, NotFoundException {
        // With multiple set to false the detector is asked for one symbol, and only result[0] is
        // used.
        Result[] result = decodeAll(image, hints, false);
        if (result == null || result.length==0) {
            throw NotFoundException.getNotFoundInstance();
        }
        Result r=result[0];
        if(r!=null)
          return r;
        throw NotFoundException.getNotFoundInstance();
    }


    private static Result[] decodeAll(BinaryBitmap image, Map<DecodeHintType,?> hints, boolean multiple)
            throws ChecksumException, FormatException, NotFoundException {
        List<Result> results = new ArrayList<>();
        PDF417DetectorResult detectionResult = Detector.detect(image, hints, multiple);
        for (ResultPoint[] points : detectionResult.getPoints()) {
            // A ChecksumException or FormatException from decoding one symbol propagates out and
            // discards any results already gathered.
            DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectionResult.getBits(),
                points[4], points[5], points[6], points[7],computeMinWidth(points), computeMaxWidth(points));
            Result result = new Result(
                decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.PDF_417);
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
            // The decoder's getOther value is cast to this package's metadata class, and the
            // metadata entry is added only when it is non-null.
            PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata) decoderResult.getOther();
            if (pdf417ResultMetadata != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
            }
            results.add(result);
        }
        return results.toArray(new Result[results.size()]);
    }


    private static int computeMaxWidth(ResultPoint[] p) {
      // Takes the largest horizontal distance over four point pairs, scaling the (6,2) and (7,3)
      // pairs by 17/18; a missing point gives 0. Example: distances 180, 200, 100 and 190 give
      // max(180, 188) and max(100, 179), so 188.
      return Math.max(Math.max(rowDistance(p[0], p[4]),rowDistance(p[6], p[2]) * 17 / 18),
                      Math.max(rowDistance(p[1], p[5]),rowDistance(p[7], p[3]) * 17 / 18));
    }

    private static int rowDistance(ResultPoint p1, ResultPoint p2) {
        if(p1==null || p2==null) return 0;
        return (int) (Math.abs(p1.getX() - p2.getX()));
    }


    private static int computeMinWidth(ResultPoint[] p) {
        // Uses the same pairs and 17/18 scaling as computeMaxWidth but keeps the smallest
        // distance; minRowDistance returns Integer.MAX_VALUE for a missing point rather than 0.
        return Math.min(Math.min(minRowDistance(p[0], p[4]),minRowDistance(p[6], p[2]) * 17 / 18),
                        Math.min(minRowDistance(p[1], p[5]),minRowDistance(p[7], p[3]) * 17 / 18));
    }


    private static int minRowDistance(ResultPoint p1, ResultPoint p2) {
        if(p1==null || p2==null) return Integer.MAX_VALUE;
         return (int)(Math.abs(p1.getX()- p2.getX()));
    }
}
