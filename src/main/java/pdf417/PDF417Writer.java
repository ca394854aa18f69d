/*
 * Turns a string into a PDF417 BitMatrix with ZXing's PDF417 encoder. encode accepts only
 * BarcodeFormat.PDF_417 and applies hint overrides for compaction, dimensions, margin, error
 * correction level and charset. encodeLowLevel builds the symbol, rotates it when its orientation
 * disagrees with the requested size, and scales it by the largest whole factor that fits.
 * buildMatrix then pads the result with the margin.
 */
package pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * This object renders a PDF417 code as a {@link BitMatrix}.
 *
 */
public final class PDF417Writer implements Writer {

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
      throws WriterException {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents,
                          BarcodeFormat format,
                          int width,
                          int height,
                          Map<EncodeHintType,?> hints) throws WriterException {
    if (format != BarcodeFormat.PDF_417) {
      throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
    }
    
    PDF417 encoder = new PDF417();
    // Used when hints are null or lack the key: a margin of 30 cells on each side and error
    // correction level 2.
    int margin = 30;
    int errorCorrectionLevel = 2;

    if (hints != null) {
      if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
        // Hint values are read through toString, so Boolean and String forms both work; a
        // compaction name that matches no Compaction constant makes valueOf throw
        // IllegalArgumentException.
        encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
        encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
        // Unlike the other hints, dimensions must be a Dimensions object, or the cast throws
        // ClassCastException.
        Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
        encoder.setDimensions(
            dimensions.getMaxCols(), dimensions.getMinCols(), dimensions.getMaxRows(), dimensions.getMinRows());
      }
      if (hints.containsKey(EncodeHintType.MARGIN)) {
        // Margin and error correction are parsed as integers, so a non-numeric value throws
        // NumberFormatException.
        margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        Charset encoding = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
        encoder.setEncoding(encoding);
      }
    }
    return encodeLowLevel(encoder, contents, errorCorrectionLevel, width, height, margin);
  }

  /**
   * Takes encoder, accounts for width/height, and retrieves bit matrix
   */
  private static BitMatrix encodeLowLevel(PDF417 encoder,
                                          String contents,
                                          int errorCorrectionLevel,
                                          int width,
                                          int height,
                                          int margin) throws WriterException {
    encoder.generateBarcodeLogic(contents, errorCorrectionLevel);
    // The base rendering is 1 cell wide and 4 tall per module; originalScale.length is its row
    // count and originalScale[0].length its column count.
    byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(1,4);
    boolean rotated = false;
    // Rotates when the target is taller than it is wide while the matrix is not, or the reverse.
    // Example: a 400 by 200 target and a 100-column, 40-row matrix are both wider than tall, so no
    // rotation.
    if ((height > width) != (originalScale[0].length < originalScale.length)) {
      originalScale = rotateMatrix(originalScale);
      rotated = true;
    }

    // The smaller whole ratio keeps the 1:4 cell shape: 400/100 = 4 and 200/40 = 5 give scale 4,
    // so the matrix is rebuilt at 4 by 16 and rotated again if needed. At scale 0 or 1 the base
    // rendering is used as is.
    int scaleX = width / originalScale[0].length;
    int scaleY = height / originalScale.length;
    int scale = scaleX < scaleY ? scaleX : scaleY;
    if (scale > 1) {
      byte[][] scaledMatrix = encoder.getBarcodeMatrix().getScaledMatrix(scale, scale<<2);
      return buildMatrix((rotated) ? rotateMatrix(scaledMatrix) : scaledMatrix , margin);
    }

    return buildMatrix(originalScale, margin);
  }

  /**
   * Takes a 2d byte array and makes it into a bit matrix
   */
  private static BitMatrix buildMatrix(byte[][] originalScale, int margin) {
    // The output is the matrix plus margin on all four sides; row 0 of the array goes to the
    // lowest row inside the margin, so rows come out flipped vertically.
    BitMatrix matrix = new BitMatrix(originalScale[0].length + 2 * margin,
            originalScale.length + 2 * margin);
    matrix.clear();
    for (int i = 0, y = matrix.getHeight() - margin - 1; i < originalScale.length; i++, y--) {
      byte[] originalMatrixLine = originalScale[i];
      for (int j = 0; j < originalScale[0].length; j++) {
        if (originalMatrixLine[j] == 1) {
          matrix.set(j+margin,y);
        }
      }
    }
    return matrix;
  }

  /**
   * Takes a 2d byte array and rotates it by a quarter turn.
   */
  private static byte[][] rotateMatrix(byte[][] matrix) {
    // Element (i, j) moves to (j, rows-1-i), a clockwise quarter turn in array order, so a 2 by 3
    // input becomes 3 by 2.
    byte[][] newMatrix = new byte[matrix[0].length][matrix.length];
    for (int i = 0; i < matrix.length; i++) {
      int newI = matrix.length - i - 1;
      for (int j = 0; j < matrix[0].length; j++) {
        newMatrix[j][newI] = matrix[i][j];
      }
    }
    return newMatrix;
  }

}
