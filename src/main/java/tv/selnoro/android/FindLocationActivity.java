/*
 * Lets the user pick a venue on a map. The first location fix centres the camera at zoom 16, turns
 * my-location off and requests nearby venues with an empty query; later camera moves at zoom 16 or
 * closer query again at the camera centre with the current search text, and submitting a search
 * queries around the first fix. Each response replaces the list rows and map markers. Tapping a
 * row returns that venue's JSON to the caller, which started this screen for a result through
 * toFindLocationActivity.
 */
package tv.selnoro.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.selnoro.android.adapter.AdapterVenue;
import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.base.BaseActivity;

public class FindLocationActivity extends BaseActivity {
    /**
     * Request code for the caller to match in onActivityResult; a chosen venue comes back with
     * RESULT_OK and its JSON under the location extra.
     */
    public static final int REQUEST_LOCATION = 12341;
    /**
     * First location fix; null until then, and while it is null both the camera listener and
     * search submit do nothing.
     */
    LatLng loc;

    private ListView venueListView;
    private AdapterVenue adapterVenue;

    private SearchView searchView;
    private GoogleMap map;
    private ProgressBar progressBar;
    /**
     * Markers for the latest result set, one per venue, removed before each new set is drawn.
     */
    private Marker[] mMarker;
    private ArrayList<JSONObject> arrayListVenue = new ArrayList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_location);
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setTitle(R.string.find_locaion);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(searchQueryListener);
        searchView.clearFocus();

        adapterVenue = new AdapterVenue(this, 0, arrayListVenue);
        venueListView = (ListView) findViewById(R.id.listView);
        venueListView.setAdapter(adapterVenue);
        venueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped venue's full JSON object goes back to the caller and this screen
                // closes.
                JSONObject object = (JSONObject) parent.getItemAtPosition(position);
                Intent i = new Intent();
                i.putExtra("location", object.toString());
                setResult(RESULT_OK, i);
                finish();
            }
        });

        // My-location is turned on so the first fix reaches the listener, and camera moves are
        // watched for re-querying.
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        map.setMyLocationEnabled(true);
        map.setOnMyLocationChangeListener(myLocationChangeListener);
        map.setOnCameraChangeListener(mapChangeListener);
    }

    private GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            loc = new LatLng(location.getLatitude(), location.getLongitude());
            if (map != null) map.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 16));
            // The listener removes itself and turns my-location off, so only the first fix is ever
            // used.
            map.setOnMyLocationChangeListener(null);
            map.setMyLocationEnabled(false);

            progressBar.setVisibility(View.VISIBLE);
            String token = SelnoroManager.getInstance().getUser(FindLocationActivity.this).optString("token");
            Selnoro.browseLocation(token, "", loc.latitude, loc.longitude, queryLocationHandler);
        }
    };

    public GoogleMap.OnCameraChangeListener mapChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition position) {
            // Only camera positions at zoom 16 or closer, after the first fix, send a query,
            // centred on the camera target.
            if (loc != null && position.zoom >= 16) {
                LatLng tempLoc = position.target;
                progressBar.setVisibility(View.VISIBLE);
                String token = SelnoroManager.getInstance().getUser(FindLocationActivity.this).optString("token");
                Selnoro.browseLocation(token, searchView.getQuery().toString(), tempLoc.latitude, tempLoc.longitude, queryLocationHandler);
            }
        }
    };

    private SelnoroResponseHandler queryLocationHandler = new SelnoroResponseHandler() {
        @Override
        public void onSuccess(JSONObject result) {
            progressBar.setVisibility(View.GONE);
            if (map != null) {
                // Every successful response clears the list and markers and rebuilds both from its
                // data array.
                JSONArray array = result.optJSONArray("data");
                adapterVenue.clear();
                adapterVenue.notifyDataSetChanged();

                final int size = array.length();
                if (mMarker != null) {
                    final int markSize = mMarker.length;
                    for (int i = 0; i < markSize; i++) {
                        mMarker[i].remove();
                    }
                    mMarker = null;
                }
                mMarker = new Marker[size];
                int i=0;
                for (; i < size; i++) {
                    JSONObject object = array.optJSONObject(i);
                    // latlong is parsed as comma-separated latitude and longitude text; for
                    // example "1.5,2.25" splits into 1.5 and 2.25.
                    String latlong = object.optString("latlong");
                    String latlongSplit[] = latlong.split(",");
                    LatLng tempLoc = new LatLng(Double.parseDouble(latlongSplit[0]), Double.parseDouble(latlongSplit[1]));
                    // Marker i and row i come from the same array element, and the marker is
                    // titled with location_name.
                    mMarker[i] = map.addMarker(new MarkerOptions().position(tempLoc).title(object.optString("location_name")));

                    adapterVenue.add(object);
                    adapterVenue.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onError(String message) {
        }
    };

    private SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Empty submissions, and any before the first fix, are ignored. Old rows and markers are
            // cleared before the query so stale results do not show while loading.
            if (query.length() > 0 && loc != null) {
                searchView.clearFocus();
                adapterVenue.clear();

                if (mMarker != null) {
                    final int markSize = mMarker.length;
                    for (int i = 0; i < markSize; i++) {
                        mMarker[i].remove();
                    }
                    mMarker = null;
                }

                progressBar.setVisibility(View.VISIBLE);
                String token = SelnoroManager.getInstance().getUser(FindLocationActivity.this).optString("token");
                // The search is centred on the first fix, not on the current camera target.
                Selnoro.browseLocation(token, query, loc.latitude, loc.longitude, queryLocationHandler);
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing alone sends no request; only submit does.
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_find_location, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void toFindLocationActivity(Activity activity) {
        Intent i = new Intent(activity, FindLocationActivity.class);
        activity.startActivityForResult(i, REQUEST_LOCATION);
    }
}
