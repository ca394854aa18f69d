/*
 * Encodes text into a QR code with ZXing's Encoder, then scales the module matrix by a
 * whole-number factor and centres it inside a BitMatrix of at least the requested size. Hints may
 * set the error correction level and the margin, which default to level L and 4 modules.
 */
package barcode.qr;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * Koduje tekst jako kod QR i zwraca macierz bitów.
 */
public final class QrCodeWriter implements Writer {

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

        // A null contents throws NullPointerException here, before any other check.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }

        // Zero is accepted; renderResult then widens the output to the code's natural size.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' +
                    height);
        }

        com.google.zxing.qrcode.decoder.ErrorCorrectionLevel errorCorrectionLevel = com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.L;
        int quietZone = 4;

        if (hints != null) {
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // The hint is converted through toString, so either an ErrorCorrectionLevel value
                // or its name works; an unknown name throws IllegalArgumentException.
                errorCorrectionLevel = com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
        }

        QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
        return renderResult(code, width, height, quietZone);
    }

    // Skaluje kod do żądanego rozmiaru, z marginesem wokół, i wyśrodkowuje go.
    private static BitMatrix renderResult(QRCode code, int width, int height, int quietZone) {
        com.google.zxing.qrcode.encoder.ByteMatrix input = code.getMatrix();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        // The quiet zone is added on both sides, so a 21-module code with margin 4 needs 29
        // modules across.
        int qrWidth = inputWidth + (quietZone << 1);
        int qrHeight = inputHeight + (quietZone << 1);
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);

        // Example: a 29-module span in a 200x200 request gives multiple 200 / 29 = 6, so the code
        // itself covers 126 pixels.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        // Padding centres the code without the quiet zone: (200 - 126) / 2 = 37 pixels on the
        // left; any rounding remainder goes to the right and bottom.
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
        int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);

        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                // Ciemny moduł zamaluj blokiem multiple x multiple
                if (input.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }

        return output;
    }

}
