/*
 * Lets the user choose a route's start and end points on a Google map and hands them back to the
 * calling screen. Endpoints, display names and city names arrive as intent extras and are drawn as
 * a green start marker and a red end marker. Either endpoint can be replaced through a place
 * picker whose result comes back in onActivityResult. Each pick asks the Place Details web service
 * for a name and city, redraws the route from the Directions web service and fits the camera to
 * both points. Saving is refused until both endpoints exist, and otherwise returns everything to
 * the caller as the activity result.
 */
package club.dorletia.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.utils.DirectionsJSONParser;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.LogUtil;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.StringUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GGRouteSettingActivity extends BaseActivity implements
        OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMyLocationChangeListener {
    /**
     * Set in onMapReady; onActivityResult, mapAction, both network callbacks and the location
     * callbacks all call it directly.
     */
    private GoogleMap mMap;


    /**
     * Labels for the chosen start and end names; place_details makes them visible and fills them
     * after a pick.
     */
    TextView tv_start, tv_end;

    /**
     * Request codes that tell onActivityResult whether the returning picker chose the start (1) or
     * the end (2).
     */
    int PLACE_PICKER_REQUEST = 1;
    int PLACE_PICKER_REQUEST_2 = 2;


    /**
     * Places client; enableAutoManage ties its connection to this activity's lifecycle and routes
     * connection failures to onConnectionFailed.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ggroute_setting);

        // from and to may be absent and stay null; onMapReady then draws no route, and mapAction
        // later centers only on whichever endpoint exists.
        from_latlng = getIntent().getParcelableExtra("from_latlng");
        to_latlng = getIntent().getParcelableExtra("to_latlng");
        from = getIntent().getParcelableExtra("from");
        to = getIntent().getParcelableExtra("to");

        // The names fill the labels in initView; from_name also decides in onMapReady whether the
        // current position is marked as a provisional start.
        from_name = getIntent().getStringExtra("from_name");
        to_name = getIntent().getStringExtra("to_name");

        // City names are not shown on this screen; they go back in the save result unchanged
        // unless a new pick replaces them.
        from_city_name = getIntent().getStringExtra("from_city_name");
        to_city_name = getIntent().getStringExtra("to_city_name");

        initView();
    }


    @Override
    protected void initView() {
        super.initView();

        getViewByIdToClick(R.id.btn_save);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is delivered later to onMapReady, and markers and routes can only be drawn after
        // that.
        mapFragment.getMapAsync(this);

        getViewByIdToClick(R.id.fl_picker_start);
        getViewByIdToClick(R.id.fl_picker_end);

        mGoogleApiClient = new GoogleApiClient
                .Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();

        tv_end = (TextView) getViewById(R.id.tv_end);
        tv_start = (TextView) getViewById(R.id.tv_start);

        // Only from_name is checked; when it is set both labels are filled, and a null to_name
        // just shows empty text.
        if (!StringUtils.isEmpty(from_name)) {
            tv_end.setText(to_name);
            tv_start.setText(from_name);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Start picked: the map is cleared, which also removes the old route line, so the end
        // marker is redrawn here; the new start marker is added later by place_details once the
        // name is known.
        if (requestCode == PLACE_PICKER_REQUEST && resultCode == RESULT_OK) {
            Place place = PlacePicker.getPlace(this, data);


            mMap.clear();
            if (to != null) {
                Marker endMarker = mMap
                        .addMarker(new MarkerOptions()
                                .position(to)
                                .icon(BitmapDescriptorFactory
                                        .defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                endMarker.setTitle(to_name);
            }
            // from must change before place_details and mapAction run, because both read it as the
            // marker position and the route origin.
            from = place.getLatLng();

            place_details(place, 1);
            mapAction();
        }

        // Mirrors the start case: the start marker is kept and the end point is replaced.
        if (requestCode == PLACE_PICKER_REQUEST_2 && resultCode == RESULT_OK) {
            Place place = PlacePicker.getPlace(this, data);

            mMap.clear();
            if (from != null) {

                Marker startMarker = mMap
                        .addMarker(new MarkerOptions()
                                .position(from)
                                .icon(BitmapDescriptorFactory
                                        .defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

                startMarker.setTitle(from_name);
            }
            to = place.getLatLng();

            place_details(place, 2);

            mapAction();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_save:
                // Both endpoints are required; the names may still be null if a details request
                // failed, and they are sent as they are.
                if (from == null || to == null) {
                    showToast(getString(R.string.text_need_route));
                    return;
                }
                // The caller receives the points under "from" and "to", together with the current
                // names and city names.
                Intent data = new Intent();
                data.putExtra("from", from);
                data.putExtra("to", to);
                data.putExtra("from_name", from_name);
                data.putExtra("from_city_name", from_city_name);

                data.putExtra("to_name", to_name);
                data.putExtra("to_city_name", to_city_name);

                setResult(RESULT_OK, data);
                finish();
                break;

            case R.id.fl_picker_start:
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();

                // If Play services are missing or need repair, building the picker intent throws,
                // the trace is printed and no picker opens.
                try {
                    startActivityForResult(builder.build(GGRouteSettingActivity.this), PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.fl_picker_end:
                PlacePicker.IntentBuilder builder2 = new PlacePicker.IntentBuilder();

                try {
                    startActivityForResult(builder2.build(GGRouteSettingActivity.this), PLACE_PICKER_REQUEST_2);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * from and to are the working endpoints: seeded from the intent, replaced by picks, and read
     * by routing, camera fitting and the save result.
     */
    LatLng from_latlng,to_latlng,from,to;

    String from_name,to_name,from_city_name,to_city_name;


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The method returns here only when neither fine nor coarse location is granted; the
        // camera then stays put and no markers or route are drawn, even if endpoints were passed
        // in.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // AppContext.lat and AppContext.lon serve as the current position; zoom 15 gives a
        // street-level view.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(AppContext.lat, AppContext.lon), 15.0f));

        // With no start name passed in, the current position gets a green marker as a provisional
        // start, but from itself is left unchanged.
        if (StringUtils.isEmpty(from_name)) {

            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(AppContext.lat, AppContext.lon))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        }

        if (from != null && to != null) {
            // Taking the min and max of each coordinate always puts the corners at southwest and
            // northeast; for example, from (25.0, 121.5) and to (24.8, 121.6) give southwest
            // (24.8, 121.5) and northeast (25.0, 121.6).
            LatLngBounds bounds = new LatLngBounds(new LatLng(
                    Math.min(to.latitude, from.latitude),
                    Math.min(to.longitude, from.longitude)), new LatLng(
                    Math.max(to.latitude, from.latitude),
                    Math.max(to.longitude, from.longitude)));


            Marker startMarker = mMap
                    .addMarker(new MarkerOptions()
                            .position(from)
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

            startMarker.setTitle(from_name);

            Marker endMarker = mMap
                    .addMarker(new MarkerOptions()
                            .position(to)
                            .icon(BitmapDescriptorFactory
                                    .defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            endMarker.setTitle(to_name);

            directions();

            // The bounds fit waits until the map has loaded, since newLatLngBounds needs the map's
            // size; 250 is the padding in pixels around the two points.
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                            bounds, 250));
                }
            });
        }
    }


    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        // Acts only when exactly one permission, fine location, was requested and granted; it then
        // turns on the my-location layer, and each fix recenters the camera through
        // onMyLocationChange.
        if (permissions.length == 1 && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            mMap.setOnMyLocationChangeListener(this);
        }
    }


    /**
     * Called after each pick. With both endpoints it fetches and draws the route and fits the
     * camera as onMapReady does; with only one it centers on that point at zoom 16; with neither
     * it leaves the camera alone.
     */
    public void mapAction() {
        if (from != null && to != null) {
            final LatLngBounds bounds = new LatLngBounds(new LatLng(
                    Math.min(to.latitude, from.latitude),
                    Math.min(to.longitude, from.longitude)), new LatLng(
                    Math.max(to.latitude, from.latitude),
                    Math.max(to.longitude, from.longitude)));

            directions();
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                            bounds, 250));
                }
            });
        } else if (from == null && to != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(to, 16));
        } else if (from != null && to == null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(from, 16));
        }
    }

    /**
     * Needs both from and to to be non-null, which every caller checks before calling it.
     */
    private void directions() {

        HttpUtil httpUtil = new HttpUtil();

        // Coordinates use Java's default double text, so 25.0 and 121.5 give origin=25.0,121.5.
        String url = "https://maps.googleapis.com/maps/api/directions/json?origin=" + from.latitude + "," + from.longitude +
                "&destination=" + to.latitude + "," + to.longitude +
                "&key=YOUR_GOOGLE_MAPS_API_KEY";


        httpUtil.sendGet(url, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    // The parser returns one list per route, each holding points as string maps
                    // with "lat" and "lng"; only the first route is drawn.
                    List<List<HashMap<String, String>>> routes = DirectionsJSONParser.parse(jObject);

                    PolylineOptions polyLineOptions = new PolylineOptions();

                    // Traversing through all the points of the first route
                    for (int i = 0; i < routes.get(0).size(); i++) {

                        // Adding the point to the line options
                        polyLineOptions
                                .add(new LatLng(Double.valueOf(routes.get(0)
                                        .get(i).get("lat")), Double
                                        .valueOf(routes.get(0).get(i).get("lng"))))
                                .width(25).color(getResColor(R.color.blue))
                                .geodesic(true);
                    }

                    // The line sits on top of the markers until the next mMap.clear in
                    // onActivityResult removes it.
                    mMap.addPolyline(polyLineOptions);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {

            }
        });
    }


    /**
     * A type of 1 updates the start and any other value updates the end. The place is looked up by
     * id with zh-TW as the response language, and a short city name is taken from its formatted
     * address.
     */
    private void place_details(Place place, final int type) {


        HttpUtil httpUtil = new HttpUtil();
        String url = "https://maps.googleapis.com/maps/api/place/details/json?placeid=" + place.getId() + "&language=zh-TW" +
                "&key=YOUR_GOOGLE_MAPS_API_KEY";

        httpUtil.sendGet(url, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject object = new JSONObject(result);

                    // If the result object or its name is missing, getString throws here and the
                    // catch skips every update below.
                    object.getJSONObject("result").getString("name");

                    String formatted_address = object.getJSONObject("result").getString("formatted_address");

                    String city = "";
                    // The city is the first 市, or failing that the first 縣, together with the two
                    // characters before it; if 市 is at index 5, the city is characters 3 to 5. If
                    // neither character appears, city stays empty.
                    if (formatted_address.contains("市")) {
                        int index = formatted_address.indexOf("市");

                        city = formatted_address.substring(index - 2, index + 1);
                    } else if (formatted_address.contains("縣")) {
                        int index = formatted_address.indexOf("縣");
                        city = formatted_address.substring(index - 2, index + 1);
                    }
                    LogUtil.print("city==" + city);
                    // The start marker is added only now, with its name, because onActivityResult
                    // cleared the map before calling this method.
                    if (type == 1) {

                        tv_start.setVisibility(View.VISIBLE);
                        tv_start.setText(place.getName().toString());

                        from_name = place.getName().toString();
                        from_city_name = city;

                        Marker startMarker = mMap
                                .addMarker(new MarkerOptions()
                                        .position(from)
                                        .icon(BitmapDescriptorFactory
                                                .defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                        startMarker.setTitle(from_name);

                    } else {

                        tv_end.setVisibility(View.VISIBLE);
                        tv_end.setText(place.getName().toString());

                        to_name = place.getName().toString();
                        to_city_name = city;

                        Marker endMarker = mMap
                                .addMarker(new MarkerOptions()
                                        .position(to)
                                        .icon(BitmapDescriptorFactory
                                                .defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                        endMarker.setTitle(to_name);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {

            }
        });
    }

    @Override
    public void onMyLocationChange(Location location) {

        // Every location fix recenters the camera at zoom 16, replacing any route framing.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(location.getLatitude(), location.getLongitude()), 16));
    }

    /**
     * Connection failures from the auto-managed Places client arrive here and are not acted on.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
