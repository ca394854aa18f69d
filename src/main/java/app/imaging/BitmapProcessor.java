package app.imaging;

import android.graphics.Bitmap;

import display.BitmapSink;
import imageloader.LoadSource;

/**
 * Strategy for delivering a decoded bitmap to a {@link BitmapSink}.
 */
public interface BitmapProcessor {
    /**
     * Called with each decoded bitmap; implementations decide what the sink receives.
     */
    void deliver(Bitmap bitmap, BitmapSink sink, LoadSource source);
}
