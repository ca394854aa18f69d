/*
 * Checks whether a file decodes as an image, and writes a subsampled JPEG copy of a large image.
 * In both cases only the bounds are decoded first, and downscaling uses them to size the sample.
 */
package app.serialize;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    public static boolean isValidImage(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // A bounds-only decode sets outWidth and outHeight to -1 when the file cannot be decoded.
        if ((opts.outWidth == -1) || (opts.outHeight == -1)) {
            return false;
        }
        return true;
    }

    public static boolean downscaleImage(int maxWidth, int maxHeight, String sourcePath, String outPath) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, opts);
        int outWidth = opts.outWidth;
        int outHeight = opts.outHeight;
        int widthRatio = outWidth / maxWidth;
        int heightRatio = outHeight / maxHeight;
        // The smaller integer ratio becomes the sample size, e.g. 4000x3000 against 1000x1000
        // gives ratios 4 and 3, so scale 3. A zero max dimension throws ArithmeticException.
        int scale = Math.min(widthRatio, heightRatio);
        // Only an exact scale of 1 skips writing and returns false.
        if (scale == 1) {
            return false;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = scale;
        opts.inPurgeable = true;
        Bitmap out = BitmapFactory.decodeFile(sourcePath, opts);
        FileOutputStream fos = null;
        File f = new File(outPath);
        try {
            fos = new FileOutputStream(f);
            out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
        return true;
    }
}
