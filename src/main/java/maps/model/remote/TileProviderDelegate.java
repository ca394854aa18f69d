package maps.model.remote;

import android.os.IInterface;

/**
 * The tile provider as the maps service sees it; the app side makes no calls on it.
 */
public interface TileProviderDelegate extends IInterface {
}
