/*
 * Recovers the place chosen in a picker flow by deserializing the selected_place extra of the
 * returned intent.
 */
package places;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.internal.PlaceEntity;

class PlaceExtractor {
    public static Place getSelectedPlace(Context context, Intent intent) {
        // Both arguments are checked up front, though context is not used afterwards.
        Preconditions.checkNotNull(intent, "intent must not be null");
        Preconditions.checkNotNull(context, "context must not be null");
        return SafeParcelableSerializer.deserializeFromIntentExtra(intent, "selected_place", PlaceEntity.CREATOR);
    }
}
