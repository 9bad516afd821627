/*
 * Lets the user pick an address on a map: the camera centre is the chosen point, and its address
 * comes either from a background reverse lookup in SetAddress or from the place search screen. The
 * static currentLatLng is shared by the map listeners, the search result handler and the lookup,
 * and it is returned with the text of tvAddress when the pick button is tapped.
 * isFromPlaceAutoComplete lets the camera settle that follows a search skip the lookup, so the
 * searched address is kept. Start coordinates come from the intent extras, with LocationUtils
 * values used when both are zero.
 */
package obvalin.activities.addNewTask;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Restring;
import obvalin.location.LocationUtils;
import obvalin.mapfiles.LocationDialogs;
import obvalin.mapfiles.MapStateListener;
import obvalin.mapfiles.TouchableMapFragment;
import obvalin.metering.utils.MapUtils;
import obvalin.model.Map;
import obvalin.model.subtask.Location;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Transition;
import obvalin.utility.Utils;
import obvalin.utility.placeapi.PlaceSearchActivity;

/**
 * Get address over Map
 */

public final class GetAddress extends BaseActivity implements OnClickListener, OnMapReadyCallback {

    /**
     * Static, so the value outlives this activity instance; SetAddress reads it on its background
     * thread.
     */
    public static LatLng currentLatLng;
    /**
     * Read from the extras only when editing a task; it is returned unchanged so the caller knows
     * which entry was edited, and it stays 0 otherwise.
     */
    int position;
    private GoogleMap map;
    private Button btnPickThisLocation;
    private TextView tvAddress;
    /**
     * Starts true, so the first onMapSettled callback is skipped and does not start a lookup.
     */
    private boolean isFromPlaceAutoComplete = true;
    private String TAG = GetAddress.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tkn_content_main);
        btnPickThisLocation = (Button) findViewById(R.id.btnPickThisLocation);
        btnPickThisLocation.setOnClickListener(this);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvAddress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startSearchAddressActivity();
            }
        });
        LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.title);
        Bundle b = getIntent().getExtras();
        // Without extras the title and address stay as set in the layout, and currentLatLng keeps
        // whatever value the static field already holds.
        if (b != null) {
            String addressType = b.getString("address_type");
            boolean isEditTask = b.getBoolean("is_edit_task");
            if (isEditTask) {
                position = b.getInt("position");
            }

            if (!Utils.isEmpty(addressType)) {
                switch (addressType) {
                    case "pickup":
                        tvTitle.setText(Restring.getString(this, R.string.pickup_address));
                        break;

                    case "delivery":
                        tvTitle.setText(Restring.getString(this, R.string.delivery_address));
                        break;

                    default:
                        tvTitle.setText(Restring.getString(this, R.string.address));
                }
            }

            // Only both coordinates at zero count as unset; a single zero is accepted, so (0,
            // 12.5) is used as given.
            if (b.getDouble("obvalin_latitude") == 0 && b.getDouble("obvalin_longitude") == 0) {
                currentLatLng = new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE);
            } else {
                currentLatLng = new LatLng(b.getDouble("obvalin_latitude"), b.getDouble("obvalin_longitude"));
            }

            tvAddress.setText(Utils.assign(b.getString("address")));
            // An empty address starts a reverse lookup when the device is online; a given address
            // only needs the pick button's visibility updated.
            if (tvAddress.getText().toString().isEmpty()) {
                if (NetworkUtils.isDeviceOnline(this)) {
                    SetAddress setAddress = new SetAddress();
                    setAddress.execute();
                } else {
                    Utils.snackBar(this, R.string.not_connected_to_internet_text);
                }
            } else {
                managePickLocationVisibility();
            }
        }
        // The location alerts are checked first, then the map is loaded asynchronously and set up
        // in onMapReady.
        checkLocationRequirements();
        initializeMap();
        setStrings();
    }

    private void setStrings() {
        btnPickThisLocation.setText(Restring.getString(this, R.string.pick_this_location));
    }

    private void initializeMap() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    /**
     * When Google Play services are not available an error alert is shown; otherwise the location
     * settings alert is shown.
     */
    private void checkLocationRequirements() {
        int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (resp != ConnectionResult.SUCCESS) {
            Log.e("Google Play Service", "=" + resp);
            new LocationDialogs().showGooglePlayErrorAlert(this);
        } else {
            new LocationDialogs().showLocationSettingsAlert(this);
        }
    }

    /**
     * opens place search activity if a Google Maps key is configured
     */
    public void startSearchAddressActivity() {
        // Request code PLACE_AUTOCOMPLETE_REQUEST_CODE is what onActivityResult matches for the
        // place search result.
        Map map = AppManager.getInstance().getFleetInfo().getMap();
        // Place search opens only when the fleet's map settings hold a non-empty Google key;
        // otherwise a snackbar explains why.
        if (map != null && !Utils.isEmpty(map.getGoogleKey())) {
            Transition.transitForResult(this, PlaceSearchActivity.class, Codes.Request.PLACE_AUTOCOMPLETE_REQUEST_CODE, null);
        } else {
            Utils.snackBar(this, getString(R.string.google_map_key_is_empty));
        }
    }

    /**
     * The pick button is shown only while an address is present, and a map drag clears the text,
     * so an old address cannot be picked for a new point.
     */
    private void managePickLocationVisibility() {
        if (tvAddress.getText() != null && !tvAddress.getText().equals("")) {
            btnPickThisLocation.setVisibility(View.VISIBLE);
        } else {
            btnPickThisLocation.setVisibility(View.GONE);
        }
    }

    /**
     * used to move the map to the searched location
     *
     * @param searchLatLng location to move the map to
     * @param address      address shown for the searched location
     */
    private void moveMap(final LatLng searchLatLng, final String address) {
        // The work is posted to the UI thread, where the map and view calls run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (searchLatLng != null) {
                    // A non-empty address sets the flag so the settle after this animation keeps
                    // the searched address; an empty one clears it, so that settle does a reverse
                    // lookup.
                    isFromPlaceAutoComplete = !Utils.isEmpty(address);
                    if (isFromPlaceAutoComplete) {
                        managePickLocationVisibility();
                        tvAddress.setText(address);
                    }
                    map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(searchLatLng.latitude, searchLatLng.longitude)));
                }

            }
        });
    }

    /**
     * check location permissions
     *
     * @return true if required location permissions are granted else false
     */
    private boolean checkLocationPermissions() {
        String[] permissionsRequired = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        // Asks for both coarse and fine location with request code 1 and returns whether they are
        // already granted.
        return AppManager.getInstance().askUserToGrantPermission(this,
                permissionsRequired,
                Restring.getString(this, R.string.please_grant_permission_location_text), 1);

    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    /**
     * Leaving without a pick returns RESULT_CANCELED with an empty bundle.
     */
    private void performBackAction() {
        Intent intent = new Intent();
        Bundle b = new Bundle();

        intent.putExtras(b);
        setResult(RESULT_CANCELED, intent);
        Transition.exit(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnPickThisLocation) {
            Intent intent = new Intent();
            Bundle b = new Bundle();
            // The result carries selected_latlng, selected_address and position; -1 is RESULT_OK.
            b.putParcelable("selected_latlng", currentLatLng);
            b.putString("selected_address", tvAddress.getText().toString());
            b.putInt("position", position);
            intent.putExtras(b);
            setResult(-1, intent);
            Transition.exit(this);
        } else if (id == R.id.llBack) {
            performBackAction();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Codes.Request.PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == -1) {

                // The button stays hidden until a search result with both a location and an
                // address moves the map and sets the new text.
                btnPickThisLocation.setVisibility(View.GONE);
                Bundle args = data.getExtras();
                if (args != null) {
                    String add = args.getString("address");
                    Location subTaskLocation = args.getParcelable(Location.class.getName());
                    if(subTaskLocation!=null && !Utils.isEmpty(add)) {
                        currentLatLng = subTaskLocation.getLatLng();
                        moveMap(currentLatLng, add);
                        Log.e(TAG, "address :: " + add);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        final TouchableMapFragment mapFragment = (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (map != null) {
            // Zoom gestures and controls are turned off, so the user can only pan, and the zoom
            // stays at the 17 set by moveCamera below.
            map.getUiSettings().setZoomGesturesEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            // The my-location layer is enabled only when the location permissions are granted, and
            // a SecurityException is caught if that fails.
            if (checkLocationPermissions()) {
                try {
                    map.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            map.getUiSettings().setTiltGesturesEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 17));
            map.setOnMapClickListener(new OnMapClickListener() {
                @Override
                public void onMapClick(LatLng arg0) {
                    Log.e("arg0", "=" + arg0);
                }
            });

            // Returning true consumes marker clicks.
            map.setOnMarkerClickListener(new OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    return true;
                }
            });

            // A touch clears the address and the flag, so the settle that follows a drag always
            // looks up the new camera centre.
            new MapStateListener(map, mapFragment, this) {
                @Override
                public void onMapTouched() {
                    tvAddress.setText("");
                    isFromPlaceAutoComplete = false;
                    Log.e(TAG, "On Map Touched");
                    managePickLocationVisibility();
                }

                @Override
                public void onMapReleased() {
                    Log.e("Map released", "===");
                }

                @Override
                public void onMapUnsettled() {
                    Log.e("Map unsettled", "===");
                }

                @Override
                public void onMapSettled() {
                    // After a search the flag is true, so it is reset and the searched address
                    // kept; after a drag it is false, so the camera target becomes currentLatLng
                    // and a lookup starts if online.
                    if (isFromPlaceAutoComplete) {
                        isFromPlaceAutoComplete = false;
                    } else {
                        currentLatLng = map.getCameraPosition().target;
                        if (NetworkUtils.isDeviceOnline(GetAddress.this)) {
                            SetAddress setAddress = new SetAddress();
                            setAddress.execute();
                        } else {
                            Utils.snackBar(GetAddress.this, R.string.not_connected_to_internet_text);
                        }
                    }
                }
            };
        }
    }

    /**
     * The background task reads currentLatLng when doInBackground runs, not when it is started;
     * its result is written to tvAddress on the UI thread, and the pick button then follows
     * whether that text is empty.
     */
    private class SetAddress extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i("doInBackground", "doInBackground");
            return MapUtils.getGAPIAddress(GetAddress.this, currentLatLng);
        }

        @Override
        protected void onPostExecute(String result) {
            tvAddress.setText(result);
            managePickLocationVisibility();
        }

    }
}
