/*
 * Declares a bitmap store keyed by name whose stored names can be listed.
 */
package app.cache;

import android.graphics.Bitmap;

import java.util.Collection;

public interface BitmapCache {
    boolean put(String name, Bitmap bitmap);
    Bitmap get(String name);
    Bitmap remove(String name);
    Collection<String> keys();
}
