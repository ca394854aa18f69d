package app.camera.size;

import android.graphics.Rect;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.camera.Size;

/**
 * Base class for objects that can determine the best preview size for a given list of available
 * sizes and a desired viewfinder size.
 */
public abstract class SizeStrategy {
    private static final String TAG = "l";

    /**
     * Sort the available preview sizes in order of best size to worst size according to the
     * viewfinder size.
     *
     * @param previewSizes   List of available preview sizes.
     * @param viewFinderSize Size of the viewfinder.
     * @return A sorted list of preview sizes, from best to worst.
     */
    public List<Size> sortByPreference(List<Size> previewSizes, final Size viewFinderSize) {
        // Without a viewfinder size the list is returned in its given order.
        if (viewFinderSize == null) {
            return previewSizes;
        }

        // Sort the size list by score with respect to the viewfinder size.
        Collections.sort(previewSizes, new Comparator<Size>() {
            @Override
            public int compare(Size size0, Size size1) {
                final float score0 = scoreSize(size0, viewFinderSize);
                final float score1 = scoreSize(size1, viewFinderSize);
                // Arguments are swapped so higher scores come first.
                return Float.compare(score1, score0);
            }
        });

        return previewSizes;
    }

    public Size getBestSize(List<Size> sizes, Size viewFinderSize) {
        List<Size> sortedSizes = sortByPreference(sizes, viewFinderSize);
        Log.i(TAG, "Viewfinder size: " + viewFinderSize);
        Log.i(TAG, "Preview in order of preference: " + sortedSizes);
        // Throws IndexOutOfBoundsException on an empty list.
        return sortedSizes.get(0);
    }

    /**
     * Returns a score for a given preview size candidate according to the viewfinder size.
     */
    protected abstract float scoreSize(Size size, Size viewFinderSize);

    /**
     * Computes the size of the framing rectangle according to the preview size (in original sensor
     * coordinates) and the viewfinder size (in coordinates used for display, and scaled according
     * to the viewfinder's resolution).
     */
    public abstract Rect computeFramingRect(Size previewSize, Size viewFinderSize);
}
