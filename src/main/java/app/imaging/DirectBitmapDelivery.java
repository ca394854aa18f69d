package app.imaging;

import android.graphics.Bitmap;

import display.BitmapSink;
import imageloader.LoadSource;

/**
 * Processor that hands the decoded bitmap to the sink unchanged.
 */
public final class DirectBitmapDelivery implements BitmapProcessor {

    @Override
    public void deliver(Bitmap bitmap, BitmapSink sink, LoadSource source) {
        // The load source is ignored, so every bitmap is passed through unchanged.
        sink.accept(bitmap);
    }
}
