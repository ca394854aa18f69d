/*
 * Tracks the device location through the fused location provider and checks location settings
 * through the settings client. One callback, created in the constructor, stores the newest fix
 * from periodic low-power updates. getLatestLocation and hasRecentLocation read that stored fix
 * and can start an asynchronous one-off refresh that writes the same field later.
 * startLocationScanning or requestLocationUpdates starts updates, endLocationScanning stops them,
 * and a flag prevents double registration. Settings checks report through a listener whose second
 * argument is true when the settings are unsatisfied and no resolution dialog was shown.
 */
package com.fenvevo.merchant.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.fenvevo.android.logging.Log;

import javax.inject.Inject;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

@SuppressLint("MissingPermission")
public class GoogleLocationServicesManager implements LocationManager {
    /**
     * In milliseconds; 120000 ms is two minutes between requested updates, and the low-power
     * priority lets the provider deliver fixes less precisely.
     */
    private static final long LOCATION_SCAN_INTERVAL = 120000;// ~ 2 minutes.

    private SettingsClient mSettingsClient;
    private FusedLocationProviderClient mFusedLocationProviderClient;

    /**
     * Created once and reused, so removeLocationUpdates receives the same instance that
     * requestLocationUpdates registered.
     */
    private LocationCallback mLocationCallback;
    /**
     * Written by both the update callback and the one-off refresh, so whichever arrives last wins.
     */
    private Location mLatestLocation;
    /**
     * True from the moment updates are requested until they are stopped; it keeps the callback
     * from being registered twice.
     */
    private boolean mIsUpdating;

    @Inject
    public GoogleLocationServicesManager(
            SettingsClient settingsClient,
            FusedLocationProviderClient fusedLocationProviderClient){
        this.mSettingsClient = settingsClient;
        this.mFusedLocationProviderClient = fusedLocationProviderClient;

        // Set the the location callback.
        setLocationCallback();
    }

    private LocationRequest buildRequest() {
        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        request.setInterval(LOCATION_SCAN_INTERVAL);
        return request;
    }

    private void setLocationCallback() {
        this.mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                if (result == null) return;

                mLatestLocation = result.getLastLocation();
            }
        };
    }

    private void stopLocationUpdates() {
        if (mIsUpdating) {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
            mIsUpdating = false;
        }
    }

    /**
     * Checks that the location is still available and, once the provider answers, updates the
     * latest location accordingly.
     *
     * @return the stored location, which may still be null: the fix arrives asynchronously.
     */
    private Location updateLatestLocation() {
        // Chains two tasks: the last known location is fetched only if the provider reports
        // location as available. getLastLocation may deliver null, and that null then replaces the
        // stored fix.
        Task<LocationAvailability> locationAvailability = mFusedLocationProviderClient.getLocationAvailability();
        locationAvailability.addOnSuccessListener(availability -> {
            if (availability.isLocationAvailable()) {
                mFusedLocationProviderClient.getLastLocation()
                        .addOnSuccessListener(location -> mLatestLocation = location);
            }
        });
        // Returns the field as it is now, before either task finishes, so the first call on a
        // manager with no fix normally returns null.
        return mLatestLocation;
    }

    @Override
    public void areLocationServicesEnabled(
            final LocationStatusListener listener,
            final Activity dialogActivity) {
        // Reuses buildRequest so the settings check covers the same priority and interval used for
        // updates.
        final LocationSettingsRequest request =
                new LocationSettingsRequest.Builder().addLocationRequest(buildRequest()).build();

        final Task<LocationSettingsResponse> task = mSettingsClient.checkLocationSettings(request);
        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse result) {
                // Reports whether GPS is usable even though the request asks for low power; the
                // second flag is false because the settings were satisfied.
                listener.onStatus(result.getLocationSettingsStates().isGpsUsable(), false);
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Location settings are not satisfied. But could be fixed by showing the user
                // a dialog.
                if (dialogActivity != null
                        && e instanceof ResolvableApiException) {
                    try {
                        // Show the dialog by calling startResolutionForResult().
                        ResolvableApiException resolvable =
                                (ResolvableApiException) e;
                        // The user's answer comes back to dialogActivity as an activity result
                        // with request code 10.
                        resolvable.startResolutionForResult(dialogActivity, 10);
                    } catch (IntentSender.SendIntentException sendEx) {
                        Log.e("Could not show dialog " + sendEx.getMessage());
                        // The dialog could not be shown, so this reports the failure as unresolved
                        // and returns early, so that onStatus is called only once.
                        listener.onStatus(false, true);
                        return;
                    } catch (Throwable t) {
                        // Any other throwable still notifies the listener once before being
                        // rethrown, so the caller is not left waiting.
                        listener.onStatus(false, false);
                        throw t;
                    }
                    // Reached only after the dialog was started: the status is false for now, and
                    // the user's choice comes back separately.
                    listener.onStatus(false, false);
                } else {
                    // There is either no activity to host a dialog or a failure that a dialog
                    // cannot resolve.
                    listener.onStatus(false, true);
                }
            }
        });
    }

    @Override
    public void endLocationScanning() {
        stopLocationUpdates();
    }

    @Override
    public Location getLatestLocation() {
        // Asks the provider only when nothing is stored. Once a fix is held it is returned as is,
        // and it changes only through scanning updates or later refreshes.
        return mLatestLocation != null ? mLatestLocation : updateLatestLocation();
    }

    LocationCallback getLocationCallback() {
        return mLocationCallback;
    }

    @Override
    public boolean hasRecentLocation() {
        // Unlike getLatestLocation, this always asks the provider for a refresh; its answer
        // arrives asynchronously and counts from a later call on.
        updateLatestLocation();
        return mLatestLocation != null;
    }

    @Override
    public void requestLocationUpdates() {
        // Calls made while updates are active are ignored, so the callback is registered at most
        // once.
        if (mIsUpdating) return;

        mIsUpdating = true;

        final LocationRequest request = buildRequest();
        // A null looper makes the callbacks run on the calling thread's looper.
        mFusedLocationProviderClient.requestLocationUpdates(request, mLocationCallback, null);
    }

    @Override
    public void startLocationScanning() {
        // Starts updates directly, without first running a settings check.
        requestLocationUpdates();
    }
}
