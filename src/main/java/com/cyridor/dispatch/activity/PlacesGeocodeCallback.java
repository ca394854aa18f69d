/*
 * Receives the reply to a place-id lookup started by PlacesSearchActivity and turns its first
 * match into a labelled point plus a route. The result is posted to the activity's uiHandler,
 * where it dismisses the progress dialog and is handed back through returnResult. Errors only
 * dismiss the dialog and log.
 */
package com.cyridor.dispatch.activity;

import android.util.Log;

import com.cyridor.driver.app.geo.maps.data.MapsServiceResponse;
import com.cyridor.driver.app.geo.maps.data.MapsServiceResult;

import geocode.GeocodeCallback;

import app.dispatch3.RouteLeg;
import app.geo.LabeledPoint;

class PlacesGeocodeCallback implements GeocodeCallback {
    final PlacesSearchActivity activity;
    /**
     * Text of the picked suggestion; it becomes the label of the returned point.
     */
    final String label;

    PlacesGeocodeCallback(PlacesSearchActivity activity, String label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public void onResult(MapsServiceResponse result) {
        PlacesSearchActivity.GeocodeResult geocodeResult = null;
        LabeledPoint point = null;
        RouteLeg route = null;
        // Only the first match is used; an empty result list leaves both point and route null.
        if (!result.results.isEmpty()) {
            MapsServiceResult match = result.results.get(0);
            point = new LabeledPoint();
            point.label = label;
            point.point = match.location.toFixCoords();
            route = match.route;
        }

        geocodeResult = new PlacesSearchActivity.GeocodeResult();
        geocodeResult.point = point;
        geocodeResult.route = route;

        final PlacesSearchActivity.GeocodeResult finalResult = geocodeResult;
        activity.uiHandler.post(() -> {
            // With no point the posted task does nothing, so the progress dialog stays up and the
            // activity stays open.
            if (finalResult.point != null) {
                PlacesGeocodeCallback.this.activity.dismissProgress();
                activity.returnResult(finalResult);
            }
        });
    }

    @Override
    public void onError(int status, int error, String errorMessage) {
        activity.dismissProgress();

        // A null Locale formats the message without localization.
        Log.d("TEST", String.format((java.util.Locale) null, "Failed to geocode places search place id: %d, %d, %s", status, error, errorMessage));
    }

}
