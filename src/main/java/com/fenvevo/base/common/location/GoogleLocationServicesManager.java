/*
 * Tracks location through the fused provider client and checks device location settings through
 * SettingsClient. One LocationCallback, built in the constructor, stores the last fix of the first
 * non-null result and then unregisters. mIsUpdating keeps registration and removal paired.
 * areLocationServicesEnabled() reports asynchronously to a listener and may launch the system
 * resolution dialog, remembering that it tried. Reads return the stored fix, and when none exists
 * they start an asynchronous fetch that fills it for later calls.
 */
package com.fenvevo.base.common.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.fenvevo.android.logging.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;

import javax.inject.Inject;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Uses Google's fused location provider client for location updates.
 */

@SuppressLint("MissingPermission")
public class GoogleLocationServicesManager implements LocationManager {
    /**
     * Default interval for location updates has been set to 2 minutes
     */
    private static final long LOCATION_SCAN_INTERVAL = 1000 * 60 * 2;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private SettingsClient mSettingsClient;
    private LocationCallback mLocationCallback;
    private Location mLatestLocation;
    private android.location.LocationManager mSystemLocationManager;
    /**
     * This flag is set just before a resolution dialog is launched. On Android 10 with an enabled
     * system provider, it lets the next failure report enabled instead of showing the dialog
     * again, and then it resets.
     */
    private boolean mHasTriedResolvingLocationServicesFailure;
    private LocationServicesHealthTracker mLocationServicesHealthTracker;

    /**
     * This flag is true between requestLocationUpdates() and stopLocationUpdates(). It blocks
     * duplicate registrations and removals when nothing is registered.
     */
    private boolean mIsUpdating;

    @Inject
    public GoogleLocationServicesManager(SettingsClient settingsClient,
                                         FusedLocationProviderClient fusedLocationProviderClient,
                                         android.location.LocationManager systemLocationManager,
                                         LocationServicesHealthTracker locationServicesHealthTracker) {
        mSettingsClient = settingsClient;
        mFusedLocationProviderClient = fusedLocationProviderClient;
        mSystemLocationManager = systemLocationManager;
        mLocationServicesHealthTracker = locationServicesHealthTracker;
        // The callback must exist before any request, because both requestLocationUpdates() and
        // stopLocationUpdates() pass it to the client.
        setLocationCallback();
    }

    /**
     * Requests low power at a two-minute interval. The same request shape serves both registration
     * and the settings check, so settings are judged against what updates will ask for.
     */
    @NonNull
    private LocationRequest buildRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        locationRequest.setInterval(LOCATION_SCAN_INTERVAL);
        return locationRequest;
    }

    public LocationCallback getLocationCallback() {
        return mLocationCallback;
    }

    private void setLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null result is ignored and leaves updates running.
                if (locationResult == null) {
                    return;
                }
                // The newest fix in the batch overwrites the stored one without any comparison.
                mLatestLocation = locationResult.getLastLocation();
                stopLocationUpdates();
            }
        };
    }

    @Override
    public void areLocationServicesEnabled(LocationStatusListener listener, Activity context) {
        // Reported before the settings check is issued.
        mLocationServicesHealthTracker.reportCheckingLocationServices();

        LocationSettingsRequest request = new LocationSettingsRequest
                .Builder()
                .addLocationRequest(buildRequest()).build();

        Task<LocationSettingsResponse> task = mSettingsClient
                .checkLocationSettings(request);
        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        // Usability comes from the reported settings states, sent with false as
                        // the second flag.
                        boolean locationServicesAvailable = locationSettingsResponse.getLocationSettingsStates().isLocationUsable();
                        listener.onStatus(locationServicesAvailable, false);
                    }
                });


        task.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.getMessage();
                // Only a resolvable failure with an Activity can show a dialog. Any other failure
                // reports disabled with the second flag true.
                if (context != null && e instanceof ResolvableApiException) {
                    // If a dialog was already tried, the device runs API 29, and the platform
                    // reports an enabled provider, the failure is treated as enabled: the flag
                    // resets and onStatus(true, false) is sent with no new dialog.
                    if (mHasTriedResolvingLocationServicesFailure
                            && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
                            && !SystemLocationServicesUtils.getEnabledProviders(mSystemLocationManager).isEmpty()) {
                        mHasTriedResolvingLocationServicesFailure = false;
                        listener.onStatus(true, false);
                        return;
                    }

                    boolean couldNotShowDialog = false;
                    try {
                        // Show the dialog by calling startResolutionForResult()
                        mHasTriedResolvingLocationServicesFailure = true;
                        ResolvableApiException rex = (ResolvableApiException) e;
                        rex.startResolutionForResult(context, AndroidLocationManager.LOCATION_RESOLUTION_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException sendEx) {
                        Log.e("Could not show dialog " + sendEx.getMessage());
                        couldNotShowDialog = true;
                    } finally {
                        // Each path here ends in one status call: (false, false) after the dialog
                        // launched, or (false, true) when it could not be shown.
                        if (!couldNotShowDialog) {
                            listener.onStatus(false, false);
                        }
                    }
                    if (couldNotShowDialog) {
                        listener.onStatus(false, true);
                    }
                } else {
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
    public void getLastKnownLocation(LocationAvailableListener listener) {
        // This token never reports cancellation, and each cancel-listener registration gets a new,
        // unrelated token.
        CancellationToken token = new CancellationToken() {
            @NonNull
            @Override
            public CancellationToken onCanceledRequested(@NonNull com.google.android.gms.tasks.OnTokenCanceledListener tokenCanceledListener) {
                return new CancellationTokenSource().getToken();
            }
            @Override public boolean isCancellationRequested() {
                return false;
            }
        };
        // The result, possibly null, goes straight to the listener and is not stored in
        // mLatestLocation. A failure passes only its message.
        mFusedLocationProviderClient.getCurrentLocation(100, token)
                .addOnSuccessListener(listener::onLocationSuccess)
                .addOnFailureListener(e -> listener.onLocationFailure(e.getMessage()));
    }

    @Override
    public Location getLatestLocation() {
        // Returns the stored fix without checking its age. Only when none is stored does it start
        // a background fetch, and that fetch's result is not part of this return value.
        if (mLatestLocation != null) {
            return mLatestLocation;
        } else {
            return updateLatestLocation();
        }
    }

    @Override
    public boolean hasRecentLocation() {
        // A stored fix counts as recent only within the scan interval.
        return mLatestLocation != null
                && System.currentTimeMillis() - mLatestLocation.getTime() <= LOCATION_SCAN_INTERVAL;
    }

    @Override
    public void requestLocationUpdates() {
        // This guard prevents stacking registrations of the same callback while one is active.
        if (mIsUpdating) {
            return;
        }
        mIsUpdating = true;
        LocationRequest request = buildRequest();
        // With a null Looper, the client delivers callbacks on the calling thread's looper.
        mFusedLocationProviderClient.requestLocationUpdates(request, mLocationCallback, null);
    }

    @Override
    public void startLocationScanning(boolean asap) {
        if (asap) {
            requestLocationUpdates();
        } else if (!hasRecentLocation()) {
            requestLocationUpdates();
        }
    }

    /**
     * Does nothing when not registered, so endLocationScanning() and the callback's own stop can
     * both call it safely in turn.
     */
    private void stopLocationUpdates() {
        if (mIsUpdating) {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
            mIsUpdating = false;
        }
    }

    /**
     * The fix is fetched asynchronously, so the previous value is returned, which may be null.
     */
    private Location updateLatestLocation() {
        // Availability is checked first, and the last location is requested only if a fix is
        // available. Otherwise the stored fix stays unchanged.
        Task<LocationAvailability> task = mFusedLocationProviderClient.getLocationAvailability();
        task.addOnSuccessListener(availability -> {
            if (availability.isLocationAvailable()) {
                mFusedLocationProviderClient.getLastLocation()
                        .addOnSuccessListener(location -> mLatestLocation = location);
            }
        });
        return mLatestLocation;
    }
}
