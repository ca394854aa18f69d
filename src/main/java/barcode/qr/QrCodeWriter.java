package barcode.qr;

import a8.a_2;
import a8.g_2;
import a8.v_2;
import a8.w_2;

import d9.c_2;
import d9.f_2;

import i8.b_2;

import java.util.Map;

/**
 * Koduje tekst jako kod QR i zwraca macierz bitów.
 */
public final class QrCodeWriter implements v_2 {

    @Override
    public b_2 a(String contents,
                 a_2 format,
                 int width,
                 int height,
                 Map<g_2,?> hints) throws w_2 {

        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != a_2.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }

        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' +
                    height);
        }

        b9.f_2 errorCorrectionLevel = b9.f_2.L;
        int quietZone = 4;

        if (hints != null) {
            if (hints.containsKey(g_2.ERROR_CORRECTION)) {
                errorCorrectionLevel = b9.f_2.valueOf(hints.get(g_2.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(g_2.MARGIN)) {
                quietZone = Integer.parseInt(hints.get(g_2.MARGIN).toString());
            }
        }

        f_2 code = c_2.n(contents, errorCorrectionLevel, hints);
        return renderResult(code, width, height, quietZone);
    }

    // Skaluje kod do żądanego rozmiaru, z marginesem wokół, i wyśrodkowuje go.
    private static b_2 renderResult(f_2 code, int width, int height, int quietZone) {
        d9.b_2 input = code.a();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.e();
        int inputHeight = input.d();
        int qrWidth = inputWidth + (quietZone << 1);
        int qrHeight = inputHeight + (quietZone << 1);
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);

        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
        int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

        b_2 output = new b_2(outputWidth, outputHeight);

        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                // Ciemny moduł zamaluj blokiem multiple x multiple
                if (input.b(inputX, inputY) == 1) {
                    output.q(outputX, outputY, multiple, multiple);
                }
            }
        }

        return output;
    }

}
