/*
 * Shows a Google map in a fragment with the driver's position marker and, for the first job entry
 * in the vehicle's job queue, that job's route line with start and end markers. onCreateView calls
 * initMap, which registers this fragment for job-state and location updates and posts creation of
 * a child SupportMapFragment. onResume then reads the job id and calls refresh, which polls every
 * 500 ms until the GoogleMap arrives and then draws. mapReady gates the listener callbacks and is
 * false when Maps initialization threw, in which case the retry frame is shown. Follow mode is
 * static, so it carries across instances, and it keeps the camera on the driver's marker.
 */
package com.cyridor.dispatch.activity;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.dispatch3.GeoPoint;
import app.dispatch3.HailedJob;
import app.dispatch3.VehicleStatus;
import app.geo.LocationSource;
import app.jobs.JobController;
import app.serialize.CrashReporter;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import java.util.ArrayList;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

public class GoogleMapFragment extends Fragment implements JobController.StateListener, LocationSource.UpdateListener{
    private DriverApp driverApp;
    /**
     * True once initMap got through Maps initialization and listener registration. It does not
     * mean the GoogleMap exists yet; that is tracked by map being non-null.
     */
    private boolean mapReady;
    private View rootView;
    /**
     * Keeps setupMap from binding click listeners twice for one map; onDestroyView resets it so a
     * recreated view binds them again.
     */
    private boolean listenersAttached;
    private LinearLayout loadingView;
    /**
     * Runs the 500 ms refresh retries; onDestroyView removes its pending callback.
     */
    private Handler delayHandler = new Handler();
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };
    /**
     * Static, so the follow choice outlives this fragment and applies to the next instance too.
     */
    private static boolean followMode;
    private TextView followTextView;
    private FrameLayout failedFrame;
    private Button tryAgainButton;
    /**
     * Id of the job whose route is drawn, or 0 when the queue holds no entry of type 1.
     */
    private long jobId=0;

    private Polyline routePolyline;
    private Marker toMarker;
    private Marker fromMarker;
    private Marker youMarker;
    /**
     * The icons are static, created once by initMap and shared by every instance.
     */
    private static BitmapDescriptor youIcon;

    private static BitmapDescriptor fromIcon;
    private static BitmapDescriptor toIcon;
    /**
     * Posts createMapFragment after initMap returns; onSaveInstanceState cancels a post that is
     * still pending.
     */
    private Handler initHandler;
    private Runnable initRunnable;
    private SupportMapFragment mapFragment;

    /**
     * Null until getMapAsync delivers it, and again after onDestroyView.
     */
    private GoogleMap map;




    /**
     * Scans the queue in order and keeps the id of the first entry whose type is 1, cast to a job
     * entry. With no such entry both the field and the result are 0. It also assigns this.jobId,
     * which onStateChanged relies on.
     */
    private long readJobId(){
        jobId=0;
        VehicleStatus vs = driverApp.getJobController().getJobQueue();
        for( int i=0; i<vs.entries.size(); i++ ){
            if( vs.entries.get(i).type == 1 ){
                jobId = ((VehicleStatus.JobEntry) vs.entries.get(i)).jobId;
                return jobId;
            }
        }
        return jobId;
    }


    public void drawRoute( HailedJob job ){
        ArrayList<LatLng> route = new ArrayList<LatLng>();
        // routePoints is a flat list of alternating latitude and longitude in millionths of a
        // degree, and i indexes each longitude. A trailing unpaired value is skipped: size 5
        // yields two points from indices 0 to 3. A value of 51500000 becomes 51.5.
        for( int i=1; job.route.routePoints != null && i<job.route.routePoints.size(); i+=2 ){
            int lat = job.route.routePoints.get(i-1);
            int lon = job.route.routePoints.get(i);
            route.add(new LatLng( (double)(lat/1e6), (double)(lon/1e6) ));
        }

        // A polyline needs at least two points, so a route with zero or one point draws only the
        // end markers.
        if( route.size() > 1 ) {
            routePolyline = this.map.addPolyline(
                    new PolylineOptions().addAll(route)
                            .color(Color.parseColor("#4e6b8b"))
                            .width(10)
                            .geodesic(true)
            );
        }


        // The end markers are added whether or not a polyline was drawn, and their coordinates go
        // to LatLng without the 1e6 scaling used for routePoints.
        GeoPoint gp = job.route.from;
        fromMarker = this.map.addMarker(
            new MarkerOptions()
                .visible(true)
                .position(new LatLng(gp.lat,gp.lon))
                .icon(fromIcon)
        );

        gp = job.route.to;
        toMarker = this.map.addMarker(
                new MarkerOptions()
                        .visible(true)
                        .position(new LatLng(gp.lat,gp.lon))
                        .icon(toIcon)
        );

    }

    /**
     * Removes only the job overlays; the driver marker stays and is removed only in onDestroyView.
     */
    public void clearMarkers(){
        if( routePolyline != null ){
            routePolyline.remove();
            routePolyline = null;
        }
        if( fromMarker != null ){
            fromMarker.remove();
            fromMarker=null;
        }
        if( toMarker != null ){
            toMarker.remove();
            toMarker=null;
        }
    }

    /**
     * Does nothing until both the driver marker and the map exist. Location updates animate the
     * move, while switching follow mode on jumps instantly.
     */
    public void moveCameraToYou( boolean animate ){
        if( youMarker != null && map != null) {
            if( animate )
                map.animateCamera(CameraUpdateFactory.newLatLng(youMarker.getPosition()));
            else
                map.moveCamera(CameraUpdateFactory.newLatLng(youMarker.getPosition()));
        }
    }

    /**
     * Can run more than once, from onCreateView and from the try-again button.
     */
    public void initMap(){


        failedFrame.setVisibility(View.GONE);
        try {
            // If this throws, the rest of the try block is skipped, so no listeners are registered
            // and mapReady stays false.
            MapsInitializer.initialize(driverApp);


            if( fromIcon == null )
                fromIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker_from);

            if( toIcon == null )
                toIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker_to);

            if( youIcon == null )
                youIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker_you);

            // Posted rather than called directly, so the child fragment transaction runs after
            // onCreateView has returned the layout that holds map_container.
            initHandler = new Handler();
            initRunnable = new Runnable() {
                @Override
                public void run() {
                    createMapFragment();
                }
            };
            initHandler.post(initRunnable);



            driverApp.getJobController().addListener(this);
            driverApp.getLocationSource().addListener(this);


            mapReady=true;
        }catch(Exception e){
            CrashReporter.logError("Unable to initialize Google Maps",e);
            mapReady = false;
        }

        // Runs on both paths; after a failure it shows the retry frame.
        updateFollowUi();

    }

    /**
     * Called from refresh only once map is non-null, and the guard makes later refreshes skip it.
     * While following, a marker click returns true and is consumed, so the map's default marker
     * handling does not move the camera.
     */
    public void setupMap(){
        if( !listenersAttached ) {
            followTextView.setVisibility(View.VISIBLE);
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    toggleFollow();
                }
            });

            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    return GoogleMapFragment.followMode;
                }
            });

            updateFollowUi();

            listenersAttached = true;
            // The loading view is hidden only here, once the first GoogleMap has been delivered
            // and bound.
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts at the last known location with zoom 15, or at 0,0 with zoom 0 when no location is
     * known.
     */
    public void createMapFragment(){
        LatLng ll = new LatLng(0, 0);
        int zoom = 0;
        Location l = driverApp.getLocationTracker().getLocation();
        if (l != null) {
            ll = new LatLng(l.getLatitude(), l.getLongitude());
            zoom = 15;
        }

        GoogleMapOptions options = new GoogleMapOptions()
                .camera(
                        CameraPosition.fromLatLngZoom(ll, zoom)
                )
                .mapToolbarEnabled(false)
                .mapType(1)
                .rotateGesturesEnabled(false)
                .scrollGesturesEnabled(true)
                .tiltGesturesEnabled(true)
                .zoomControlsEnabled(true)
                .zoomGesturesEnabled(true);



        // Reuses a child fragment tagged map instead of adding a second one. When this fragment is
        // not attached, no lookup is made.
        if( isAdded())
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("map");
        else
            mapFragment = null;
        // A new fragment is added only while the host activity exists and is not finishing.
        // commitAllowingStateLoss keeps the commit from throwing if it runs after state was saved.
        if (mapFragment == null && getActivity() != null && !getActivity().isFinishing()) {
            mapFragment = SupportMapFragment.newInstance(options);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.map_container, mapFragment, "map");
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    /**
     * Without mapReady, only the failure frame is shown. In follow mode the camera jumps to the
     * driver and gestures and compass are disabled; otherwise they are re-enabled. With map still
     * null only the label changes, and setupMap calls this again once the map is bound.
     */
    public void updateFollowUi(){
        if( !mapReady ){
            failedFrame.setVisibility(View.VISIBLE);
            return;
        }

        if( followMode ){
            followTextView.setText(R.string.map_tap_to_disable_follow);
            moveCameraToYou(false);
            if( map != null ) {
                map.getUiSettings().setAllGesturesEnabled(false);
                map.getUiSettings().setCompassEnabled(false);
            }
        }else{
            followTextView.setText(R.string.map_tap_to_follow);
            if( map != null ) {
                map.getUiSettings().setAllGesturesEnabled(true);
                map.getUiSettings().setCompassEnabled(true);
            }
        }
    }

    public void toggleFollow(){
        followMode = !followMode;
        updateFollowUi();

    }

    /**
     * Pulls the tracker's last location, whereas onLocationChanged receives one pushed by the
     * source.
     */
    public void updateLocation(){
        Location loc = driverApp.getLocationTracker().getLocation();
        updateYouMarker( loc );

    }

    public void updateYouMarker( Location location ){
        // A null fix, or one exactly at 0,0, is treated as having no position.
        if( location == null || (location.getLatitude() == 0 && location.getLongitude() == 0 )){
            return;
        }

        LatLng ll = new LatLng(location.getLatitude(),location.getLongitude());

        boolean move = false;


        // Creates the marker the first time a map is available; later calls only move it. move
        // stays false for an unchanged position, so the camera is not animated again.
        if( youMarker == null && map != null ){
            youMarker = this.map.addMarker(
                new MarkerOptions()
                    .visible(true)
                    .position(ll)
                    .icon(youIcon)
            );
            move=true;

        }else if( youMarker != null ){
            if( youMarker.getPosition().latitude != ll.latitude || youMarker.getPosition().longitude != ll.longitude ){
                youMarker.setPosition(ll);
                move = true;
            }
        }


        // Only a new or moved marker pans the camera, and only in follow mode.
        if( followMode && move ){
            moveCameraToYou(true);
        }





    }

    /**
     * Until the map has been delivered, this requests it and retries every 500 ms. A job that is
     * not found clears the drawn route.
     */
    protected void refresh(){

        HailedJob job = driverApp.getJobManager().getJob(this.jobId);
        if( this.map != null ) {
            // Old route overlays are cleared before the current job's are drawn, so repeated
            // refreshes do not stack lines and markers.
            setupMap();
            updateLocation();
            clearMarkers();
            if (job != null) {
                drawRoute(job);
            }
        }else{

            // map not available yet: request it and retry shortly
            if( mapFragment != null )
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map = googleMap;
                    }
            });
            // The retry is scheduled even when mapFragment is still null, for example before the
            // posted createMapFragment has run.
            delayHandler.postDelayed(refreshRunnable, 500);
        }

    }

    @Override
    public void onProviderStatusChanged() {

    }

    /**
     * Only state 1 is handled. The old id is captured before readJobId overwrites the field, and a
     * redraw happens only when the id changes, for example from 0 to 17 or from 17 to 0.
     */
    @Override
    public void onStateChanged(int i, Object o) {
        if (!mapReady)
            return;
        switch (i){
            case 1:
                long previousJobId = this.jobId;
                if( previousJobId != readJobId() ){
                    refresh();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_google_map, container, false);
        followTextView = (TextView) rootView.findViewById(R.id.google_map_follow_text_view);
        loadingView = (LinearLayout) rootView.findViewById(R.id.google_map_loading);

        failedFrame = (FrameLayout) rootView.findViewById(R.id.fragment_google_map_frame_layout_failed);
        tryAgainButton = (Button) rootView.findViewById(R.id.fragment_google_map_button_try_again);

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initMap();
                // Calls onResume directly, so a successful retry reads the job and starts the
                // refresh loop.
                onResume();
            }
        });

        // Must be set before initMap, which uses it.
        driverApp = (DriverApp) getActivity().getApplicationContext();

        initMap();

        return rootView;
    }

    @Override
    public void onDestroyView(){
        // Listeners are removed only when mapReady, matching initMap, which registers them only
        // then. Removing the pending runnable stops the 500 ms loop, and clearing map and
        // listenersAttached makes a new view start over with getMapAsync and setupMap.
        if( mapReady ) {
            driverApp.getJobController().removeListener(this);
            driverApp.getLocationSource().removeListener(this);
            delayHandler.removeCallbacks(refreshRunnable);
        }
        clearMarkers();
        if( youMarker != null ){
            youMarker.remove();
            youMarker = null;
        }
        map = null;
        listenersAttached = false;



        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates are ignored while Maps is not initialized.
        if( !mapReady )
            return;

        updateYouMarker(location);
    }

    @Override
    public void onResume() {
        super.onResume();

        if( mapReady ) {
            // Reads the job again each time the fragment resumes, then redraws.
            this.jobId = readJobId();
            refresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // initHandler is set whenever mapReady is true. Removing the callback keeps a
        // still-pending createMapFragment from running after state is saved.
        if( mapReady )
            initHandler.removeCallbacks(initRunnable);

        super.onSaveInstanceState(outState);
    }

}
