/*
 * Shows broadcast job offers to the driver in one combined list or in two lists (incoming and
 * responded), depending on which list views the inflated layout contains. updateVisibility is the
 * one refresh path: it toggles the online and offline panels from the session, reloads every offer
 * from the offer manager, passes them to the adapters and shows either the lists or the empty
 * view. It runs on creation, on each offer-manager callback, and once a second while the activity
 * is resumed. Offers are ordered by pickup time unless the auctions config selects distance. In
 * that case a DistanceComparator, fed with the last known location, orders them.
 */
package com.cyridor.driver.broadcast.activity;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.dispatch3.GeoPoint;
import app.geo.TripMath;
import app.jobs.JobOfferManager;
import app.offers.JobOfferAdapter;
import app.offers2.JobOffer;

import com.cyridor.common.data.config.DriverAppConfig;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class BroadcastedJobsActivity extends DriverAppActivity implements JobOfferManager.OfferListener {

    /**
     * Default ordering puts the earliest pickup time first. Long.compare is used so large time
     * differences cannot overflow the way a subtraction could.
     */
    static Comparator<JobOffer> jobComparator=new Comparator<JobOffer>(){
		@Override
		public int compare(JobOffer a, JobOffer b) {

			return Long.compare(a.job.pickupTime, b.job.pickupTime);
		}

	};



    private DriverApp driverApp;

    private LinearLayout openLayout;
    private LinearLayout closedLayout;
    private LinearLayout noJobsView;


    private ListView listView;
    private LinearLayout doubleListLayout;

    private ListView incomingListView;
    private ListView respondedListView;

    /**
     * True when the layout has the single broadcast_list_view; then only jobAdapter is created and
     * respondedAdapter stays null.
     */
    private boolean singleList=false;

    private JobOfferAdapter jobAdapter;
    private JobOfferAdapter respondedAdapter;

    private Handler handler=new Handler();

    /**
     * Reposts itself every 1000 ms, so the views refresh once a second between onResume and
     * onPause.
     */
    private Runnable refreshTask=new Runnable(){
        @Override
        public void run() {
            updateVisibility();
            handler.postDelayed(this,1000);
        }
    };

    /**
     * Non-null only when the config asks for distance sorting; it is then the same object the
     * adapters were given as their comparator, so location updates reach the comparator they hold.
     */
    DistanceComparator distanceSorter=null;

    public void updateVisibility(){
        boolean isOnline=driverApp.getSessionManager().isOnline();

        openLayout.setVisibility(isOnline ? View.VISIBLE:View.GONE);
        closedLayout.setVisibility(isOnline ? View.GONE:View.VISIBLE);

        ArrayList<JobOffer> offers=new ArrayList<JobOffer>();

        // A fresh list is filled on every call; in two-list mode both adapters get the same full
        // list and rely on the INCOMING and RESPONDED filters they were built with to pick their
        // subset.
        driverApp.getJobOfferManager().loadOffers(offers);


        // The location is pushed before the adapters receive the offers, so distances are measured
        // from the latest fix.
        if(distanceSorter != null){
            Location l=driverApp.getLocationTracker().getLastLocation();

            GeoPoint gp=new GeoPoint(l.getLongitude(),l.getLatitude());

            distanceSorter.updateLocation(gp);

        }

        int count=0;
        if(singleList){

            jobAdapter.updateItems(offers);
            count=jobAdapter.getCount();

        }else {

            jobAdapter.updateItems(offers);
            respondedAdapter.updateItems(offers);

            // The total across both lists decides between the empty view and the list layout; for
            // example, 0 incoming and 2 responded still shows the lists.
            count=jobAdapter.getCount() + respondedAdapter.getCount();
        }


        boolean hasJobs=count > 0;
        noJobsView.setVisibility( hasJobs ? View.GONE : View.VISIBLE);

        if(singleList){
            listView.setVisibility(hasJobs? View.VISIBLE :View.GONE);
        }else{
            doubleListLayout.setVisibility(hasJobs? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onOfferUpdated(int index, int updateType) {
        updateVisibility();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        driverApp=(DriverApp) getApplicationContext();

        setContentView(R.layout.activity_broadcasted_jobs);

        openLayout=(LinearLayout) findViewById(R.id.broadcast_open_linear_layout);

        closedLayout=(LinearLayout) findViewById(R.id.broadcast_closed_linear_layout);

        noJobsView=(LinearLayout) findViewById(R.id.broadcast_no_jobs_view);

        listView=(ListView) findViewById(R.id.broadcast_list_view);

        doubleListLayout=(LinearLayout) findViewById(R.id.broadcast_list_view_double);

        incomingListView=(ListView) findViewById(R.id.broadcast_list_view_incoming);

        respondedListView=(ListView) findViewById(R.id.broadcast_list_view_responded);

        // The layout variant decides the mode: if broadcast_list_view is absent, findViewById
        // returns null and the incoming and responded views are used instead.
        singleList=listView != null;

        Comparator<JobOffer> mjobComparator = BroadcastedJobsActivity.jobComparator;

        DriverAppConfig cmain=driverApp.getSessionManager().getConfig();

        if(cmain != null) {
            DriverAppConfig.AuctionsFeature config=cmain.features.auctions;

            // Distance ordering replaces the pickup-time comparator only when the config, its
            // auctions feature and the DISTANCE sort method are all present; otherwise the static
            // comparator stays.
            if (config != null && config.sort_method == DriverAppConfig.AuctionSortMethod.DISTANCE) {
                distanceSorter = new DistanceComparator();
                mjobComparator = distanceSorter;
            }
        }

        if(singleList) {
            jobAdapter = new JobOfferAdapter(this, JobOfferAdapter.OfferFilter.BOTH, mjobComparator);
            listView.setAdapter(jobAdapter);

        }
        else{
            jobAdapter = new JobOfferAdapter(this,JobOfferAdapter.OfferFilter.INCOMING, mjobComparator);
            incomingListView.setAdapter(jobAdapter);

            respondedAdapter=new JobOfferAdapter(this,JobOfferAdapter.OfferFilter.RESPONDED, mjobComparator);
            respondedListView.setAdapter(respondedAdapter);

        }


        // Registered here and removed in onDestroy, so offer changes refresh the views for the
        // whole life of the activity, including while it is paused.
        driverApp.getJobOfferManager().addListener(this);
        updateVisibility();

    }

    @Override
    public void onDestroy() {
        driverApp.getJobOfferManager().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing any pending run first means repeated resumes never stack a second refresh loop.
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }


    /**
     * Orders offers nearest first by the haversine distance from the stored location to each
     * offer's job.route.from point.
     */
    public static class DistanceComparator implements Comparator<JobOffer>{

        GeoPoint location=new GeoPoint();  // long, lat
        int skipCount=0;

        /**
         * Distances keyed by offer index; each is computed once and reused until the location is
         * replaced, so every cached value refers to the current location.
         */
        HashMap<Integer,Double> distanceCache=new HashMap<>();

        @Override
        public int compare(JobOffer a, JobOffer b) {
            return Double.compare(distanceTo(a), distanceTo(b));
        }

        double distanceTo(JobOffer a){
            Double dist=distanceCache.get(a.index);

            if(dist == null){
                dist=TripMath.haversineDistance(location,a.job.route.from);
                distanceCache.put(a.index,dist);
            }

            return dist;
        }

        // Takes the new location and drops cached distances once more than 10 updates
        // were skipped or the location moved by more than 200.
        public void updateLocation(GeoPoint l){

            // For example, with skipCount 3 and a move of 150 the location is kept and skipCount
            // becomes 4. A move of 250 replaces the location and empties the cache, so the next
            // compare recomputes each distance.
            if( skipCount > 10 || TripMath.haversineDistance(location,l) > 200){
                location=l;
                distanceCache.clear();
            }
            else{
                skipCount++;
            }
        }
    }
}
