package display;

import android.graphics.Bitmap;

/**
 * Receives a decoded bitmap for display.
 */
public interface BitmapSink {
    void accept(Bitmap bitmap);
}
