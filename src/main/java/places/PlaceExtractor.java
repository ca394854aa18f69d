package places;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.internal.PlaceEntity;

import gmsutil.Checks;

import parcel.ParcelExtras;

import placeapi.Place;

class PlaceExtractor {
    /**
     * Returns the place stored under the "selected_place" extra. The intent is checked before the
     * context, and both must be non-null.
     */
    public static Place getSelectedPlace(Context context, Intent intent) {
        Checks.checkNotNull(intent, "intent must not be null");
        Checks.checkNotNull(context, "context must not be null");
        return ParcelExtras.fromIntentExtra(intent, "selected_place", PlaceEntity.CREATOR);
    }
}
