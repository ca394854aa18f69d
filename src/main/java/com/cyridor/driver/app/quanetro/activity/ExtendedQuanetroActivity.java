/*
 * Extends the base meter screen with a status line, a status-info icon and a driver panel.
 * refreshStatus first lets the base class fill the meter figures. It then writes a label for the
 * active fare view's mode and movement, and shows the info icon only when that view is initialized
 * and has rules. onCreate binds the views, loads the driver's avatar and fades it in, and fills
 * company, name, vehicle and plate texts from the session and job controller. It also wires the
 * status area to open QuanetroStatusInfoActivity. onDestroy releases the view bindings.
 */
package com.cyridor.driver.app.quanetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cyridor.common.quanetro.core.CoreMeterState;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.quanetro.activity.components.CircularImageView;

import app.dispatch3.User;
import app.dispatch3.VehicleInfo;
import app.payment2.FareView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Adds a status line, a status-info icon and driver, company and vehicle details to the base
 * quanetro screen.
 */
public class ExtendedQuanetroActivity extends QuanetroActivity {

    /**
     * Whichever of refreshStatus or onCreate runs first binds the views; both test this field, so
     * binding happens only once.
     */
    private Unbinder unbinder;

    @BindView(R.id.activity_quanetro_status_text_view_status)
    TextView textStatus;
    @BindView(R.id.activity_quanetro_driver_image_view_driver)
    CircularImageView imageDriver;
    @BindView(R.id.activity_quanetro_driver_company)
    TextView textCompany;
    @BindView(R.id.activity_quanetro_driver_name)
    TextView textName;
    @BindView(R.id.activity_quanetro_driver_vehicle)
    TextView textVehicle;
    @BindView(R.id.activity_quanetro_driver_license_plate)
    TextView textLicensePlate;
    @BindView(R.id.activity_quanetro_view_status)
    View viewStatus;
    @BindView(R.id.activity_quanetro_text_material_icon_status)
    View iconStatusInfo;


    /**
     * Opens the status info screen only when there is an active fare view with rules. Otherwise a
     * tap does nothing.
     */
    private View.OnClickListener statusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FareView fareView = meterState.getActiveView();
            if (fareView == null) return;

            if (fareView.getRules() == null) return;

            Intent intent = new Intent(ExtendedQuanetroActivity.this, QuanetroStatusInfoActivity.class);

            startActivity(intent);
        }
    };

    /**
     * Maps the fare view's mode to a label. For run, the movement type decides: traffic shows as
     * standing still, and a null type counts as moving. stop, wait and pause each get their own
     * string. A missing or uninitialized view, or any other mode or movement type, yields a dash.
     */
    private String getStatusText() {
        FareView fareView = meterState.getActiveView();
        if (fareView == null) return "-";

        if (!fareView.isInitialized()) {
            return "-";
        }

        CoreMeterState.Mode mode = fareView.getMode();

        switch (mode) {

            case run:
                CoreMeterState.MovementType type = fareView.getMovementType();
                if (type == null) {
                    return getString(R.string.Moving);
                }
                switch (type) {
                    case traffic:
                        return getString(R.string.Standing_still);
                    case moving:
                        return getString(R.string.Moving);
                    default:
                        return "-";
                }

            case stop:
                return getString(R.string.Stopped);

            case wait:
                return getString(R.string.Waiting);

            case pause:
                return getString(R.string.Paused);
        }

        return "-";
    }

    @Override
    public void refreshStatus() {
        // The base method fills the time, fare and distance figures first; this override only adds
        // the status text and the icon.
        super.refreshStatus();
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this);
        }

        FareView fareView = meterState.getActiveView();
        // Uses the same test as the click listener, plus the requirement that the view is
        // initialized.
        boolean hasInfo;
        if (fareView == null) {
            hasInfo = false;
        } else if (!fareView.isInitialized()) {
            hasInfo = false;
        } else {
            hasInfo = fareView.getRules() != null;
        }

        // Any failure while updating these two views is discarded, so refreshStatus does not throw
        // from here.
        try {
            textStatus.setText(getStatusText());
            iconStatusInfo.setVisibility(hasInfo ? View.VISIBLE : View.GONE);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void inflateLayout() {
        // Runs inside the base onCreate in place of the base layout. This layout must therefore
        // also provide every view the base class looks up by id.
        setContentView(R.layout.activity_extended_quanetro);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate inflates the layout through inflateLayout, so the views exist before
        // the binding below.
        super.onCreate(savedInstanceState);

        if (unbinder == null) {
            unbinder = ButterKnife.bind(this);
        }

        // avatar image
        User driver = configs.getDriverInfo();
        if (driver != null) {
            String avatarId = driver.avatar;
            if (avatarId != null && avatarId.length() > 0) {
                // The avatar loads without a start delay and is kept in the loader's memory cache.
                DisplayImageOptions options = new DisplayImageOptions.Builder().delayBeforeLoading(0).cacheInMemory(true).build();
                String avatarUrl = "https://res3.cdn.example/Resources/v1/avatar/" + driver.avatar;
                // Starts fully transparent so it can be faded in once the image has loaded.
                ViewCompat.setAlpha(imageDriver, 0.0F);
                final Activity activity = this;
                ImageLoader.getInstance().displayImage(avatarUrl, imageDriver, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Loading completes asynchronously, so the activity may be finishing or
                        // the field cleared by unbind. Both are checked again after the delay.
                        if (!activity.isFinishing()) {
                            View driverView = imageDriver;
                            if (driverView != null) {
                                // fade the avatar in shortly after it has loaded
                                driverView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!activity.isFinishing()) {
                                            View delayedView = imageDriver;
                                            if (delayedView != null) {
                                                delayedView.setVisibility(View.VISIBLE);
                                                // Fades from alpha 0 to 1 over 500 ms with a
                                                // decelerating curve.
                                                ViewCompat.animate(imageDriver).alpha(1.0F).setDuration(500L)
                                                        .setInterpolator(new DecelerateInterpolator()).start();
                                            }
                                        }
                                    }
                                }, 100L);
                            }
                        }
                    }

                    // On failure or cancellation the avatar simply stays transparent.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                });
            }
        }

        // driver cooperative info
        boolean cooperativeInfoLoaded = configs.getSessionStatus() == 1;
        // Both flags compare against 1; any other status value leaves the related texts hidden.
        boolean vehicleAssigned = jobController.getDriverStatus() == 1;

        // All four texts start invisible, keeping their layout space. Each one is shown only once
        // its data is found below.
        textCompany.setVisibility(View.INVISIBLE);
        textName.setVisibility(View.INVISIBLE);
        textVehicle.setVisibility(View.INVISIBLE);
        textLicensePlate.setVisibility(View.INVISIBLE);

        if (cooperativeInfoLoaded) {
            textCompany.setText(configs.getCompanySettings().companyName);
            textCompany.setVisibility(View.VISIBLE);

            User driverInfo = configs.getDriverInfo();
            if (driverInfo != null) {
                textName.setText(driverInfo.firstName + " " + driverInfo.lastName);
                textName.setVisibility(View.VISIBLE);
            }

            if (vehicleAssigned) {
                // A value of 0 skips the vehicle lookup and leaves both the vehicle and plate
                // texts hidden.
                int vehicleId = jobController.getPendingJobCount();
                if (vehicleId != 0) {
                    VehicleInfo vehicleInfo = configs.getVehicleInfo(vehicleId);
                    if (vehicleInfo != null) {
                        int vehicleNumber = vehicleInfo.number;
                        String vehicleCallsign = vehicleInfo.callsign;
                        // For example, number 12 and callsign AB give "#12, AB".
                        textVehicle.setText("#" + Integer.toString(vehicleNumber) + ", " + vehicleCallsign);
                        textVehicle.setVisibility(View.VISIBLE);

                        // The plate is read from the vehicle's tags; a missing plate hides only
                        // the plate text.
                        String plate = vehicleInfo.tags.getString("plate");
                        if (plate != null) {
                            textLicensePlate.setText(plate);
                            textLicensePlate.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        viewStatus.setOnClickListener(statusClickListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when binding never happened. unbind also sets the bound fields to null, which the
        // avatar callbacks check before touching the view.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

}
