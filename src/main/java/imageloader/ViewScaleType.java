package imageloader;

import android.widget.ImageView;

/**
 * Reduces an ImageView scale type to two cases. FIT_* types and CENTER_INSIDE give FIT_INSIDE;
 * MATRIX and CENTER_CROP give CROP.
 */
public enum ViewScaleType {
    FIT_INSIDE,


    CROP;


    public static ViewScaleType fromImageView(ImageView imageView) {
        switch (imageView.getScaleType()) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return FIT_INSIDE;
            case MATRIX:
            case CENTER_CROP:
                return CROP;
        }
        // CENTER and any other unlisted type also fall through to CROP.
        return CROP;
    }

}
