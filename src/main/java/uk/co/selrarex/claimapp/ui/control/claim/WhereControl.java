/*
 * Collects where the incident happened: street, town and postcode text fields, an at-incident
 * checkbox, and coordinates that arrive by broadcast and are shown as a single marker on an
 * embedded map. The constructor looks up the views and registers a LocationReceiver whose listener
 * keeps the latest coordinates and description in fields. saveUserInput later copies those fields
 * and the text inputs into a new Where on the claim. Activity lifecycle calls are forwarded to the
 * MapView, and onDestroy unregisters the receiver the constructor registered. validateUserInput
 * normalises the postcode before checking it, and onUserInputDone broadcasts the claim so the flow
 * moves forward.
 */
package uk.co.selrarex.claimapp.ui.control.claim;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.model.Claim;
import uk.co.selrarex.claimapp.model.Where;
import uk.co.selrarex.claimapp.service.LocationReceiver;
import uk.co.selrarex.claimapp.service.LocationService;
import uk.co.selrarex.claimapp.ui.PostcodeListener;
import uk.co.selrarex.claimapp.ui.control.LifecycleListener;
import uk.co.selrarex.claimapp.ui.control.TitlebarControl;
import uk.co.selrarex.claimapp.ui.fragment.ClaimFragment;
import uk.co.selrarex.claimapp.utils.AppUtils;
import uk.co.selrarex.claimapp.utils.Logger;

public class WhereControl extends BaseClaimControl implements LifecycleListener {
    private static final String TAG = WhereControl.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(TAG);

    /**
     * Passed to AppUtils.validateString as the minimum accepted length of the street field.
     */
    private static final int MIN_STREET_LENGTH = 2;

    private MapView mapView;
    private GoogleMap map;
    /**
     * Hold the last position given to setPosition; they stay 0.0 until a broadcast arrives and are
     * reset to 0,0 when a broadcast carries no usable fix, and saveUserInput writes them to the
     * claim as they are.
     */
    private double latitude;
    private double longitude;

    private EditText streetEditText;
    private EditText townEditText;
    private EditText postcodeEditText;
    private CheckBox atIncidentChb;

    /**
     * Description from the latest location broadcast, saved into Where; null until the first
     * broadcast.
     */
    private String desc;

    /**
     * Created at field initialisation so it already exists when the constructor calls
     * registerReceivers.
     */
    private LocationReceiver locationReceiver = new LocationReceiver();
    private final LocationReceiver.LocationListener locationListener = new LocationReceiver.LocationListener() {
        @Override
        public void onLocationReceive(double lat,double lon,String description) {
            LOG.d("receive LOCATION in %s lon=%f, lat=%f, %s", TAG, lat, lon,description);
            desc = description;
            // Double.MIN_VALUE on either coordinate is treated as having no position: the
            // coordinates are stored as 0,0 and the map is left untouched. For example, lat 51.5
            // with lon Double.MIN_VALUE stores 0,0 and adds no marker.
            if (lat != Double.MIN_VALUE && lon != Double.MIN_VALUE) {
                setPosition(lat, lon, true);
            } else {
                setPosition(0D,0D,false);
            }
        }
    };

    /**
     * Read once from resources and used for every camera move in setPosition.
     */
    private final int mapViewZoom;
    private BitmapDescriptor marker;

    protected static final int EMPTY_LOCATION_MAP_ZOOM = 3;

    public WhereControl(Context context, Claim claim) {
        super(context, claim);
        mapViewZoom = getResources().getInteger(R.integer.googe_map_zoom);
        // Initialises the Maps SDK first, so that BitmapDescriptorFactory can build the marker
        // icon on the next line.
        MapsInitializer.initialize(context);
        marker = BitmapDescriptorFactory.fromResource(R.drawable.map_marker);
        initViews();
        // Registered for the lifetime of this control; onDestroy must run to unregister it, or the
        // context keeps a reference to the receiver.
        registerReceivers();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.where_layout;
    }

    @Override
    protected void initTitlebar(TitlebarControl titlebar) {
        titlebar.setTitle(R.string.title_where);
        titlebar.setTitleBtnText(R.string.next);
    }

    @Override
    public void init(Claim claim) {
        LOG.d("setup %s with %s", TAG, claim);
        this.claim = claim;

        // Restores the fields from a saved Where; with no claim or no Where, the inputs are reset
        // to their defaults instead.
        if (claim != null && claim.getWhere() != null) {
            streetEditText.setText(claim.getWhere().getStreet());
            townEditText.setText(claim.getWhere().getTown());
            postcodeEditText.setText(claim.getWhere().getPostcode());
            atIncidentChb.setChecked(claim.getWhere().isInIncident());

            // The postcode focus listener is attached only in this branch, and each call replaces
            // the listener set by the previous call.
            postcodeEditText.setOnFocusChangeListener(new PostcodeListener());
        } else {
            clearViews();
        }
    }

    @Override
    protected boolean validateUserInput() {
        String street = streetEditText.getText().toString();
        String postcode = postcodeEditText.getText().toString();

        // format postcode
        postcode = AppUtils.formatPostcode(postcode);
        postcodeEditText.setText(postcode);

        // validate street
        if (!AppUtils.validateString(street, MIN_STREET_LENGTH)) {
            Toast.makeText(getContext(), R.string.toast_invalid_street, Toast.LENGTH_LONG).show();
            return false;
        } else {
            // postcode is optional, but if it is entered it should be valid as well.
            if (!TextUtils.isEmpty(postcode) && !AppUtils.validatePostcode(postcode)) {
                Toast.makeText(getContext(), R.string.toast_invalid_postcode, Toast.LENGTH_LONG)
                        .show();
                return false;
            }
        }

        return true;
    }

    @Override
    public void saveUserInput(Claim claim) {
        // Replaces the claim's Where with a new object on every call, using the coordinates and
        // description from the last location broadcast.
        Where where = new Where();

        // fill Where model
        where.setStreet(streetEditText.getText().toString());
        where.setTown(townEditText.getText().toString());
        where.setPostcode(postcodeEditText.getText().toString());
        where.setInIncident(atIncidentChb.isChecked());
        where.setLat(latitude);
        where.setLon(longitude);
        where.setDesc(desc);

        claim.setWhere(where);
    }

    @Override
    protected void onUserInputDone(Claim claim) {
        Intent intent = new Intent(ClaimFragment.ACTION_MOVE_FORWARD);
        // setPackage keeps the forward broadcast inside this app.
        intent.setPackage(getContext().getPackageName());
        intent.putExtra(ClaimFragment.KEY_CLAIM, claim);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void clearView(Claim claim) {
        clearViews();
        // Only the inputs and the claim's Where are reset; latitude, longitude and desc keep their
        // last values.
        claim.setWhere(null);
    }

    private void clearViews() {
        // The default state has the at-incident box ticked.
        atIncidentChb.setChecked(true);
        streetEditText.setText("");
        townEditText.setText("");
        postcodeEditText.setText("");
    }

    private void initViews() {
        streetEditText = (EditText) findViewById(R.id.street_et);
        townEditText = (EditText) findViewById(R.id.town_et);
        postcodeEditText = (EditText) findViewById(R.id.postcode_et);
        atIncidentChb = (CheckBox) findViewById(R.id.at_incident_cb);
    }

    private void registerReceivers() {
        locationReceiver.setLocationListener(locationListener);
        // Only broadcasts from senders holding ClaimFragment.PERMISSION_BROADCAST reach the
        // receiver.
        getContext().registerReceiver(locationReceiver,
                new IntentFilter(LocationService.ACTION_NEW_LOCATION), ClaimFragment.PERMISSION_BROADCAST, null);

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstance) {

        // mapView stays null until this runs, and onResume, onPause, onDestroy and the other
        // callbacks use it, so onCreate must be called first.
        mapView = (MapView) findViewById(R.id.rounded_map_view);
        mapView.onCreate(savedInstance);

        setUpMapIfNeeded();

    }

    @Override
    public void onResume() {
        mapView.onResume();
        setUpMapIfNeeded();
    }

    /**
     * Called from both onCreate and onResume, so if getMap gave no map at create time, it is tried
     * again on each resume.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (map == null) {
            map = ((MapView) findViewById(R.id.rounded_map_view)).getMap();
        }
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration made in the constructor.
        getContext().unregisterReceiver(locationReceiver);
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSaveInstanceState(Bundle b) {
        mapView.onSaveInstanceState(new Bundle());
    }

    private void setPosition(double lat, double lon,boolean addMarker) {
        latitude = lat;
        longitude = lon;

        if(addMarker) {
            LatLng latLng = new LatLng(lat, lon);

            MarkerOptions options = new MarkerOptions();
            options.position(latLng);
            options.icon(marker);
            // one marker, at the latest position
            map.clear();
            map.addMarker(options);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mapViewZoom));
        }
    }

    /**
     * Replaces the map view with a snapshot stub image while the layout is shrunk
     * (e.g. by the soft keyboard) and shows the map again afterwards.
     */
    private class MapGlitchesFix {
        private MapView mapView;
        private ImageView stub;

        /**
         * Height difference threshold in pixels, compared against View.getHeight values.
         */
        private static final int POSSIBLE_ALLOWED_DIFF = 30;

        public MapGlitchesFix(MapView mapView, ImageView stub) {
            this.mapView = mapView;
            this.stub = stub;
        }

        /**
         * On every layout pass, compares the root view height with the anchor height. For example,
         * root 1920 and anchor 1100 give 820, which is above 30, so the map is swapped for the
         * stub; root 1920 and anchor 1900 give 20, so the map is shown.
         */
        public void registerListener(final View viewAncor) {
            viewAncor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int heightDiff = viewAncor.getRootView().getRootView().getHeight()
                            - viewAncor.getHeight();
                    if (heightDiff > POSSIBLE_ALLOWED_DIFF) {
                        setSnapshot(View.GONE);
                    } else {
                        setSnapshot(View.VISIBLE);
                    }
                }
            });
        }

        private void setSnapshot(int visibility) {

            // The argument is the wanted map visibility; values other than VISIBLE and GONE do
            // nothing.
            switch (visibility) {

            case View.VISIBLE:
                stub.setVisibility(View.GONE);
                mapView.setVisibility(View.VISIBLE);
                break;

            case View.GONE:

                // The snapshot is delivered asynchronously, so the stub is shown straight away and
                // receives its bitmap only when the callback fires.
                map.snapshot(new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap bitmap) {
                        stub.setImageBitmap(bitmap);
                    }
                });

                stub.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.GONE);
                break;
            }

        }

    }
}
