package placesclient;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import places.PlacesSearcher;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Place lookups through the platform geocoder, run one at a time on a worker thread that lives
 * from connect to disconnect. Without a geocoder on the device it never connects.
 */
public class PlacesConnection implements PlacesSearcher.Connection {

    private final Context context;
    private ExecutorService worker;

    public PlacesConnection(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public synchronized void connect() {
        if (worker == null && Geocoder.isPresent()) {
            worker = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    public synchronized void disconnect() {
        if (worker != null) {
            worker.shutdownNow();
            worker = null;
        }
    }

    @Override
    public synchronized boolean isConnected() {
        return worker != null;
    }

    /**
     * Runs task on the worker; does nothing while disconnected.
     */
    public synchronized boolean post(Runnable task) {
        if (worker == null) {
            return false;
        }
        worker.execute(task);
        return true;
    }

    /**
     * Blocking: addresses matching name inside the box, at most maxResults.
     */
    @SuppressWarnings("deprecation")
    public List<Address> findByName(String name, int maxResults, Locale locale,
                                    double lowerLeftLat, double lowerLeftLng,
                                    double upperRightLat, double upperRightLng) throws IOException {
        Geocoder geocoder = new Geocoder(context, locale != null ? locale : Locale.getDefault());
        return geocoder.getFromLocationName(name, maxResults, lowerLeftLat, lowerLeftLng, upperRightLat, upperRightLng);
    }
}
