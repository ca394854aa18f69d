package app.barcode.detector;

import a8.t_2;

import java.util.List;

/**
 * The matrix is the one the patterns were found in, which may be the transformed clone. The list
 * may be empty.
 */
public final class DetectionResult {
    private final i8.b_2 bitMatrix;
    private final List<t_2[]> patterns;

    public DetectionResult(i8.b_2 bitMatrix2, List<t_2[]> patterns2) {
        this.bitMatrix = bitMatrix2;
        this.patterns = patterns2;
    }

    public i8.b_2 getBitMatrix() {
        return this.bitMatrix;
    }

    public List<t_2[]> getPatterns() {
        return this.patterns;
    }
}
