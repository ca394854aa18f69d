package app.camera;

/**
 * A width and height in pixels, for camera preview sizes and the viewfinder.
 */
public class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Scales this size, keeping its aspect ratio, to the smallest size that covers {@code into}
     * on both axes (the rest is cropped).
     */
    public Size scaleCrop(Size into) {
        if (width * into.height >= into.width * height) {
            // wider than the target: match heights
            return new Size(into.height * width / height, into.height);
        } else {
            // taller than the target: match widths
            return new Size(into.width, into.width * height / width);
        }
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
