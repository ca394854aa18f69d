/*
 * Holds what the detector returns: the bit matrix whose coordinates the points use, which may be a
 * rotated copy, and the list of 8-point pattern sets found in it.
 */
package app.barcode.detector;

import com.google.zxing.ResultPoint;

import java.util.List;

public final class DetectionResult {
    private final com.google.zxing.common.BitMatrix bitMatrix;
    private final List<ResultPoint[]> patterns;

    public DetectionResult(com.google.zxing.common.BitMatrix bitMatrix, List<ResultPoint[]> patterns) {
        this.bitMatrix = bitMatrix;
        this.patterns = patterns;
    }

    public com.google.zxing.common.BitMatrix getBitMatrix() {
        return this.bitMatrix;
    }

    public List<ResultPoint[]> getPatterns() {
        return this.patterns;
    }
}
