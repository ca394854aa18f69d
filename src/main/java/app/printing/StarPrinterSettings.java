/*
 * Defines paper width presets for Star printers and a helper that draws text onto a white bitmap.
 * StarReceipt wraps its text at charsPerLine and renders it at widthPx.
 */
package app.printing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class StarPrinterSettings {
    /**
     * Pairs each paper's printable pixel width with the number of monospaced characters that fit
     * on one line.
     */
    public enum PaperWidth {
        TWO_INCH(390, 27),
        THREE_INCH(576, 32),
        FOUR_INCH(832, 40);

        final int widthPx;
        final int charsPerLine;
        PaperWidth(int widthPx, int charsPerLine) {
            this.widthPx = widthPx;
            this.charsPerLine = charsPerLine;
        }
        public int getCharsPerLine() {
            return charsPerLine;
        }
        public int getWidthPx() {
            return widthPx;
        }
    }

    /**
     * StaticLayout wraps the text at width with line spacing multiplier 1 and no extra spacing.
     * The bitmap takes the layout's width and total height, so taller text gives a taller image.
     */
    public static Bitmap renderText(String text, int textSize, int width, Typeface tf) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(tf);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);

        TextPaint textPaint = new TextPaint(paint);
        android.text.StaticLayout staticLayout = new StaticLayout(text,
                textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

        // Create bitmap
        int layoutWidth = staticLayout.getWidth();
        int height = staticLayout.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(layoutWidth, height, Bitmap.Config.ARGB_8888);

        // Create canvas
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts out transparent, so it is filled white before the text is
        // drawn with the default black paint.
        canvas.drawColor(Color.WHITE);
        canvas.translate(0, 0);
        staticLayout.draw(canvas);
        return bitmap;
    }
}
