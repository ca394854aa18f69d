package app.images;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Makes sure the process-wide image loader is set up before a screen displays remote images
 * through it. The application normally configures it first; this only fills in defaults when a
 * screen comes up before that.
 */
public class ImageFetcher {
    private final Context context;

    public ImageFetcher(Context context) {
        this.context = context.getApplicationContext();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this.context));
        }
    }
}
