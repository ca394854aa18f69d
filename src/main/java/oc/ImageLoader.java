package oc;

import android.widget.ImageView;

/**
 * Loads a picture from a URL into an image view (the checkout screens' and payment types' pictures).
 */
public interface ImageLoader {
    void load(String url, ImageView imageView);
}
