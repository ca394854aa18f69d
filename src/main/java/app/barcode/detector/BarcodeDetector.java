/*
 * Finds pairs of guard patterns in a binarized image and returns their corner points. detect scans
 * the bitmap's black matrix with findPatternGroups and, if nothing turns up, scans a copy rotated
 * 180 degrees. findPatternGroups calls findPatternSet at each search position, which runs
 * findPatterns for the first pattern and then for the second, starting where the first ended.
 * findPatterns samples rows with findGuardPattern, which slides a window over run lengths scored
 * by scorePattern, and follows a match up and down to its top and bottom rows.
 */
package app.barcode.detector;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class BarcodeDetector {
    /**
     * findPatterns returns top-left, top-right, bottom-left and bottom-right in that order; the
     * first pattern's left edge goes to slots 0 and 1 and its right edge to slots 4 and 5.
     */
    private static final int[] firstOrder = {0, 4, 1, 5};
    /**
     * The second pattern's right edge goes to slots 2 and 3 and its left edge to slots 6 and 7.
     */
    private static final int[] secondOrder = {6, 2, 7, 3};
    /**
     * Run widths in modules, starting with a set run; this pattern is 17 modules in all, and
     * secondPattern is 18.
     */
    private static final int[] firstPattern = {8, 1, 1, 1, 1, 1, 1, 3};
    private static final int[] secondPattern = {7, 1, 1, 3, 1, 1, 1, 2, 1};

    private static void placeByIndex(ResultPoint[] placement, ResultPoint[] original, int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            placement[indexes[i]] = original[i];
        }
    }

    /**
     * With checkAdjacentEnabled false it stops after the first set, even a partial one. Otherwise
     * each hit resumes from that pattern's top-right corner. The scan ends at a miss that has no
     * hit since the last restart, or at the image bottom.
     */
    private static List<ResultPoint[]> findPatternGroups(boolean checkAdjacentEnabled, com.google.zxing.common.BitMatrix image) {
        boolean havePatterns = false;
        List<ResultPoint[]> list = new ArrayList<>();
        int row = 0;
        int column = 0;
        while (row < image.getHeight()) {
            ResultPoint[] findPatternSet = findPatternSet(image, row, column);
            // A set is kept if either pattern was found, because findPatterns fills a pattern's
            // four corners all together or leaves them all null.
            if (findPatternSet[0] == null && findPatternSet[3] == null) {
                if (!havePatterns) {
                    break;
                }
                // Nothing found in this row: restart from the left, below all results so far
                havePatterns = false;
                column = 0;
                Iterator<ResultPoint[]> iterator = list.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        // Resumes 5 rows below the lowest bottom found so far. For example, with
                        // bottoms at rows 120 and 130 and row at 40, the next scan starts at row
                        // 135.
                        row += 5;
                        break;
                    }
                    ResultPoint[] results = iterator.next();
                    ResultPoint result = results[1];
                    if (result != null) {
                        row = (int) Math.max((float) row, result.getY());
                    }
                    ResultPoint result2 = results[3];
                    if (result2 != null) {
                        row = Math.max(row, (int) result2.getY());
                    }
                }
            } else {
                list.add(findPatternSet);
                if (!checkAdjacentEnabled) {
                    break;
                }
                // Slot 2 exists whenever the second pattern was found; otherwise the first pattern
                // was found, so slot 4 exists.
                ResultPoint result3 = findPatternSet[2];
                if (result3 != null) {
                    column = (int) result3.getX();
                    row = (int) findPatternSet[2].getY();
                } else {
                    column = (int) findPatternSet[4].getX();
                    row = (int) findPatternSet[4].getY();
                }
                havePatterns = true;
            }
        }
        return list;
    }

    /**
     * The returned matrix is the one the points refer to, which may be the rotated copy. The list
     * is empty when both scans fail.
     */
    public static DetectionResult detect(BinaryBitmap imageReader, Map<DecodeHintType, ?> uncaughtHints, boolean tryHarder)
            throws NotFoundException {
        List<ResultPoint[]> list;
        com.google.zxing.common.BitMatrix image = imageReader.getBlackMatrix();
        List<ResultPoint[]> findPatternGroups = findPatternGroups(tryHarder, image);
        if (findPatternGroups.isEmpty()) {
            // Cloned so that rotating does not change the bitmap's own matrix.
            image = image.clone();
            image.rotate180();
            list = findPatternGroups(tryHarder, image);
        } else {
            list = findPatternGroups;
        }
        return new DetectionResult(image, list);
    }

    /**
     * Pixels are read as image.get(startRow, start), so this scans row start from column startRow
     * up to end. It returns the first and last column of a match, or null. counts is scratch space
     * of the same length as pattern.
     */
    private static int[] findGuardPattern(com.google.zxing.common.BitMatrix image, int startRow, int start, int end, boolean startFrom, int[] pattern, int[] counts) {
        Arrays.fill(counts, 0, counts.length, 0);
        // Step back over at most 3 set pixels to find the start of the pattern
        int pixelDrift = 0;
        while (image.get(startRow, start) && startRow > 0 && pixelDrift++ < 3) {
            startRow--;
        }
        int len = pattern.length - 1;
        int position = startRow;
        int index = 0;
        while (startRow < end) {
            if (image.get(startRow, start) != startFrom) {
                counts[index] = counts[index] + 1;
            } else {
                if (index == len) {
                    // On a failed match the window slides by two runs: position skips them, the
                    // later counts move down two slots, and this pixel opens the next-to-last run.
                    if (scorePattern(counts, pattern, 0.8f) < 0.42f) {
                        return new int[]{position, startRow};
                    }
                    position += counts[0] + counts[1];
                    System.arraycopy(counts, 2, counts, 0, len - 1);
                    counts[len - 1] = 0;
                    counts[len] = 0;
                    index--;
                } else {
                    index++;
                }
                counts[index] = 1;
                startFrom = !startFrom;
            }
            startRow++;
        }
        if (index == len && scorePattern(counts, pattern, 0.8f) < 0.42f) {
            return new int[]{position, startRow - 1};
        }
        return null;
    }

    /**
     * Tries every fifth row from startRow at startColumn, then climbs while the row above still
     * matches. It returns the four corners, or four nulls.
     */
    private static ResultPoint[] findPatterns(com.google.zxing.common.BitMatrix image, int height, int width, int startRow, int startColumn, int[] pattern) {
        ResultPoint[] output = new ResultPoint[4];
        int[] counters = new int[pattern.length];
        int currentRow;
        boolean found;
        while (true) {
            if (startRow >= height) {
                currentRow = startRow;
                found = false;
                break;
            }
            int[] location = findGuardPattern(image, startColumn, startRow, width, false, pattern, counters);
            if (location != null) {
                // Move up while the pattern is still found
                int[] lastLocation;
                do {
                    currentRow = startRow;
                    lastLocation = location;
                    if (currentRow <= 0) {
                        break;
                    }
                    startRow = currentRow - 1;
                    location = findGuardPattern(image, startColumn, startRow, width, false, pattern, counters);
                } while (location != null);
                output[0] = new ResultPoint((float) lastLocation[0], (float) currentRow);
                output[1] = new ResultPoint((float) lastLocation[1], (float) currentRow);
                found = true;
                break;
            }
            startRow += 5;
        }
        int stopRow = currentRow + 1;
        if (found) {
            int[] previousLocation = {(int) output[0].getX(), (int) output[1].getX()};
            int skippedRows = 0;
            for (; stopRow < height; stopRow++) {
                int[] location = findGuardPattern(image, previousLocation[0], stopRow, width, false, pattern, counters);
                // A row continues the pattern only if both of its ends lie within 4 pixels of the
                // last accepted row, whose left end seeds the next search.
                if (location != null && Math.abs(previousLocation[0] - location[0]) < 5 && Math.abs(previousLocation[1] - location[1]) < 5) {
                    previousLocation = location;
                    skippedRows = 0;
                } else {
                    if (skippedRows > 25) {
                        break;
                    }
                    skippedRows++;
                }
            }
            // Backs up to the last accepted row. For example, breaking at row 227 on the 27th miss
            // in a row gives 227 - 27 = 200.
            stopRow -= skippedRows + 1;
            output[2] = new ResultPoint((float) previousLocation[0], (float) stopRow);
            output[3] = new ResultPoint((float) previousLocation[1], (float) stopRow);
        }
        // Matches spanning fewer than 10 rows are discarded. When nothing was found, stopRow -
        // currentRow is 1, so the output stays null.
        if (stopRow - currentRow < 10) {
            Arrays.fill(output, null);
        }
        return output;
    }

    /**
     * If the first pattern is missing, the second is searched from the original row and column.
     */
    private static ResultPoint[] findPatternSet(com.google.zxing.common.BitMatrix image, int row, int column) {
        int height = image.getHeight();
        int width = image.getWidth();
        ResultPoint[] output = new ResultPoint[8];
        placeByIndex(output, findPatterns(image, height, width, row, column, firstPattern), firstOrder);
        if (output[4] != null) {
            column = (int) output[4].getX();
            row = (int) output[4].getY();
        }
        placeByIndex(output, findPatterns(image, height, width, row, column, secondPattern), secondOrder);
        return output;
    }

    /**
     * Scales pattern to the measured total and returns the mean deviation per pixel. It returns
     * infinity when runs average under one pixel per module, or when any run is off by more than
     * maxIndividualVariance units. For example, counts {17,2,2,2,2,2,2,5} against firstPattern
     * give unit 34/17 = 2, deviations of 1 and 1, and a score of 2/34 ≈ 0.06, which is under the
     * 0.42 cut-off.
     */
    private static float scorePattern(int[] counters, int[] pattern, float maxIndividualVariance) {
        int count = counters.length;
        int total = 0;
        int i = 0;
        int patternTotal = 0;
        for (int j = 0; j < count; j++) {
            total += counters[j];
            patternTotal += pattern[j];
        }
        if (total < patternTotal) {
            return Float.POSITIVE_INFINITY;
        }
        float unitWidth = ((float) total) / ((float) patternTotal);
        float maxVariance = maxIndividualVariance * unitWidth;
        float totalVariance = 0.0f;
        while (i < count) {
            float counter = (float) counters[i];
            float scaled = ((float) pattern[i]) * unitWidth;
            float variance = counter > scaled ? counter - scaled : scaled - counter;
            if (variance > maxVariance) {
                return Float.POSITIVE_INFINITY;
            }
            totalVariance += variance;
            i++;
        }
        return totalVariance / ((float) total);
    }
}
