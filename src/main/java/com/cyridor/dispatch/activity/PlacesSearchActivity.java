/*
 * Lets the driver type an address, searches places after a short pause, and returns the chosen
 * place as JSON to the caller. Each text change may schedule a SearchTask on searchHandler,
 * replacing any earlier one. The task clears the shared results list and sends one search tagged
 * with a fresh request id, bounded near the last location or worldwide. Replies come back through
 * the PlacesSearcher listener, which discards stale ids, merges results and feeds the adapter.
 * Tapping a suggestion either returns its known location directly or geocodes it by place id
 * through PlacesGeocodeCallback.
 */
package com.cyridor.dispatch.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;
import com.cyridor.geo.data.MapsProxyMeta;

import app.adapter.PlaceSearchAdapter;
import app.dispatch3.GeoPoint;
import app.dispatch3.RouteLeg;
import app.geo.LabeledPoint;

import java.util.ArrayList;
import java.util.Objects;

import places.PlacesSearcher;
import placesclient.PlacesConnection;
import geomath.GeoUtils;

public class PlacesSearchActivity extends DriverAppActivity implements TextWatcher {

    /**
     * Covers latitudes -85 to 85 and longitudes -180 to 180; used whenever no location fix has set
     * searchBounds.
     */
    private static final LatLngBounds worldBounds = new LatLngBounds(new LatLng(-85, -180), new LatLng(85, 180));
    // Nearby searches count down from -1, world searches count up from -1
    private static int nearbyRequestId = -1;
    /**
     * Static, so ids keep moving across instances of this screen. From the starting values, the
     * first nearby search uses -2 and the first world search uses 0, so the two ranges never
     * collide.
     */
    private static int worldRequestId = -1;

    /**
     * Stays null until a location fix is available; once set it is never cleared, so every later
     * search stays nearby.
     */
    private LatLngBounds searchBounds = null;

    /**
     * Number of searches in flight for the current query; the listener only updates the adapter
     * when this drops to zero, which happens on every accepted reply because each task sends
     * exactly one search.
     */
    private int pendingRequests = 0;

    private EditText searchField;
    private ImageButton clearButton;
    private ListView resultsList;
    private PlaceSearchAdapter adapter;
    private ProgressDialog progressDialog;
    private Button cancelButton;

    private Handler searchHandler = new Handler();

    /**
     * Created on the thread that builds the activity; PlacesGeocodeCallback posts through it, so
     * result handling runs on that thread.
     */
    Handler uiHandler = new Handler();

    static public class GeocodeResult {
        public LabeledPoint point;
        public RouteLeg route;
    }

    /**
     * Does nothing when the dialog is not showing, so both the success path and the error path can
     * call it.
     */
    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The last location is the lookup reference; getLastLocation must return non-null here because
     * its coordinates are read directly.
     */
    private void geocodePlace(String place, String placeId) {
        progressDialog.show();

        MapsProxyMeta meta = DriverApp.createMapsProxyMeta("places-search-select", DriverApp.getInstance().getSessionManager().getSettings().mapsProxyId);
        Location lastLocation = DriverApp.getInstance().getLocationTracker().getLastLocation();
        DriverApp.getMapsService().lookupPoint(new GeoPoint(lastLocation.getLongitude(), lastLocation.getLatitude()), placeId, meta, new PlacesGeocodeCallback(this, place));
    }

    public class SearchTask implements Runnable {
        private String query;
        public SearchTask(String q)
        {
            query = q;
        }

        @Override
        public void run()
        {
            // Locks the same list that the results listener locks, so a search cannot clear it
            // while a reply is being merged.
            synchronized (results) {
                updateSearchBounds();
                // A null or empty query does nothing, not even clearing old results.
                if (query != null && query.length() > 0) {

                    results.clear();
                    if (Objects.nonNull(placesSearcher)) {
                        // Reset before the single search below, so the counter reflects only this
                        // query.
                        pendingRequests = 0;

                        if (searchBounds != null) {
                            pendingRequests++;
                            // The pre-decrement makes the new id the current nearbyRequestId,
                            // which is what the listener compares replies against.
                            placesSearcher.search(query, searchBounds, null, --nearbyRequestId);
                        } else {
                            pendingRequests++;
                            placesSearcher.search(query, worldBounds, null, ++worldRequestId);
                        }

                    }

                }

            }
        }
    } // SearchTask

    private SearchTask pendingSearch = null;

    PlacesSearcher.Connection searchConnection = null;
    private PlacesSearcher placesSearcher;
    ArrayList<PlacesSearcher.PlaceResult> results = new ArrayList<PlacesSearcher.PlaceResult>();

    private void initSearcher() {
        searchConnection = new PlacesConnection(this);
        placesSearcher = new PlacesSearcher((PlacesConnection) searchConnection, new PlacesSearcher.ResultsListener() {

            @Override
            public void onResults(ArrayList<PlacesSearcher.PlaceResult> results, int requestId) {
                synchronized (PlacesSearchActivity.this.results) {
                    // Replies to superseded requests are ignored.
                    if (requestId != (searchBounds != null ? nearbyRequestId : worldRequestId)) {
                        return;
                    }
                    if (requestId == nearbyRequestId) {
                        for (PlacesSearcher.PlaceResult res : results) {
                            if (!PlacesSearchActivity.this.results.contains(res)) {
                                // Nearby results are each inserted at the front, so they appear in
                                // reverse of the order received; contains skips any that are
                                // already listed.
                                PlacesSearchActivity.this.results.add(0, res);
                            }
                        }
                    }

                    if (requestId == worldRequestId) {
                        for (PlacesSearcher.PlaceResult res : results) {
                            if (!PlacesSearchActivity.this.results.contains(res)) {
                                // World results are appended in the order received, again skipping
                                // any already listed.
                                PlacesSearchActivity.this.results.add(res);
                            }
                        }
                    }

                    if (--pendingRequests == 0) {
                        // The adapter is given the list delivered with this reply.
                        adapter.setPlaces(results);
                    }
                }
            }

        });
    }

    final void returnResult(GeocodeResult result) {
        try {
            Intent i = new Intent();

            // The JSON of GeocodeResult holds the point and the route; callers read it from the
            // "address_json" extra.
            i.putExtra("address_json", CommonJSONMapper.get().writeValueAsString(result));

            setResult(Activity.RESULT_OK, i);
            this.finish();
        } catch (Exception e) {
            // If serialization fails, no result is set and the screen stays open.
            e.printStackTrace();
        }
    }

    private void scheduleSearch(String query, long delay) {
        // Cancelling the previous task before posting the new one means only the latest query
        // runs, once its delay has passed.
        searchHandler.removeCallbacks(pendingSearch);

        pendingSearch = new SearchTask(query);
        searchHandler.postDelayed(pendingSearch, delay);
    }

    private void updateSearchBounds() {
        Location l = DriverApp.getInstance().getLocationTracker().getLastLocation();
        if (l != null) {
            // Search within about 100 km of the last known location
            searchBounds = boundsAround(new LatLng(l.getLatitude(), l.getLongitude()), 100000);
        }
    }

    /**
     * Offsets the center by halfMeters times √2 along bearings 225 and 45, which are the corners
     * of a square whose edges lie halfMeters from the center. With 100000 m that diagonal is about
     * 141421 m, giving a box roughly 200 km across.
     */
    public LatLngBounds boundsAround(LatLng center, final double halfMeters) {
        double dist = halfMeters * Math.sqrt(2);
        LatLng lb = GeoUtils.offset(center, dist, 225);
        LatLng rt = GeoUtils.offset(center, dist, 45);
        return new LatLngBounds(
                lb,
                rt
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_places_search);
        searchField = (EditText) findViewById(R.id.act_address_search_auto_tv);
        searchField.addTextChangedListener(this);

        clearButton = (ImageButton) findViewById(R.id.act_address_search_btn_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.setText("");
            }
        });

        adapter = new PlaceSearchAdapter(this);
        resultsList = (ListView) findViewById(R.id.act_address_search_listview);
        resultsList.setAdapter(adapter);
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's tag is expected to hold its PlaceResult.
                PlacesSearcher.PlaceResult res = (PlacesSearcher.PlaceResult) view.getTag();
                // A suggestion with a match already carries coordinates, so it is returned at once
                // without a route.
                if (res.match != null) {
                    LabeledPoint p = new LabeledPoint();
                    p.label = res.label.toString();
                    p.point = res.match.location.toFixCoords();

                    GeocodeResult result = new GeocodeResult();
                    result.point = p;

                    returnResult(result);
                } else {
                    // No location in the suggestion, so geocode it by place id.
                    geocodePlace(res.label.toString(), res.placeId.toString());
                }
            }

        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.Finding_address));

        cancelButton = (Button) findViewById(R.id.act_addres_search_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        initSearcher();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with connect in onResume; onTextChanged only schedules searches while isConnected
        // is true.
        searchConnection.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        searchConnection.connect();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the field cancels any waiting search and empties the list. pendingSearch is
        // nulled, so typing the same query again is not treated as a duplicate.
        if (searchField.getText().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            adapter.clear();
            searchHandler.removeCallbacks(pendingSearch);
            pendingSearch = null;
            clearButton.setVisibility(View.INVISIBLE);

        }

        String query = searchField.getText().toString().trim();

        // setText fires this watcher again with the cleaned text, which then takes the normal
        // path; returning here avoids handling the text twice.
        if (query.contains("\n")) {
            query = query.replace("\n", "");
            searchField.setText(query);
            return;
        }

        // Only letters count towards the minimum query length
        int len = query.replaceAll("\\d", "").trim().length();
        // Example: "12 Main" strips to "Main", length 4, so it searches; "12 Ma" gives 2 and does
        // not.
        if (len >= 4) {
            // A query equal to the last scheduled one is not sent again, even if its task already
            // ran, because pendingSearch is only cleared when the field empties.
            if (pendingSearch != null
                    && pendingSearch.query != null
                    && pendingSearch.query
                    .compareTo(query) == 0) {
                return;
            }
            long delay = 1000;
            // Letter counts divisible by 3 (6, 9, ...) search after 300 ms; all others wait 1000
            // ms.
            if ((len % 3 == 0)) {
                delay = 300;
            }

            if (len >= 4 && searchConnection.isConnected()) {
                scheduleSearch(query, delay);
            }
        }


    }
}
