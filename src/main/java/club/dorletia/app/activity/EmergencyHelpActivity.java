/*
 * Emergency screen for a ride: shows the car from the ActivityInfo passed in the intent and keeps
 * the user's position current so it can be sent in an alert. location() builds a Google Play
 * services client; once it connects, onConnected uses the last known fix and then requests
 * updates, and each fix goes through updateToNewLocation. That method stores the coordinates, asks
 * the geocoding service for a street address and shares changed positions through AppContext. The
 * alert button posts the stored position, address and car id to the server and shows an SOS dialog
 * when the reply's code is 1.
 */
package club.dorletia.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.bean.ActivityInfo;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.LogUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.view.SosDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyHelpActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    ActivityInfo activityInfo;
    /**
     * Request code that ties the Play services error resolution to its result in onActivityResult.
     */
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest locationRequest;
    /**
     * Both stay 0.0, and address stays null, until a location fix and a geocode reply arrive, so
     * an early alert sends those values.
     */
    double latitude = 0.0d;
    double longitude = 0.0d;
    String address;
    SosDialog sosDialog;
    Location myLocation;
    /**
     * Update intervals in milliseconds for the fused location request: normally every 5 seconds,
     * and never faster than every 2 seconds.
     */
    public static final int UPDATE_INTERVAL = 5000;
    public static final int FASTEST_UPDATE_INTNERVAL = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_help);
        initView();
    }

    @SuppressLint("StringFormatMatches")
    @Override
    protected void initView() {
        super.initView();
        AppContext.showGift = false;
        // The caller must supply the ActivityInfo under "data"; the car-info line below reads it
        // at once.
        activityInfo = (ActivityInfo) getIntent().getSerializableExtra("data");
        getViewByIdToClick(R.id.btn_any_security_concern);
        getViewByIdToClick(R.id.btn_functional_description);
        getViewByIdToClick(R.id.btn_help);
        setText(R.id.tv_car_info, getString(R.string.text_car_info_2, activityInfo.getCar_id(), activityInfo.getCar_color(), activityInfo.getCar_type_str()));
        location();
        // The call-phone permission is only requested here; the screen works on without waiting
        // for the answer.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            return;
        }
    }

    /** This screen's own client (location()) replaces BaseActivity's, which would call onConnected too. */
    @Override
    public void getLocation() {
    }

    /**
     * Builds and connects the client only once, but rebuilds the location request on each call;
     * startLocation uses it after connection.
     */
    private void location() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        }
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_UPDATE_INTNERVAL);
        LocationManager locManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        boolean isGPS = locManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Without the GPS provider the user is sent to the system location settings; the client is
        // already connecting either way.
        if (!isGPS) {
            Toast.makeText(this, "Please enable GPS!", Toast.LENGTH_LONG).show();
            startActivity(new Intent(
                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_functional_description:
                openActivity(SosExplainActivity.class);
                break;
            case R.id.btn_any_security_concern:
                send110HelpSMS();
                break;
            case R.id.btn_help:
                Intent intent = new Intent();
                // Opens the help link in whatever app handles ACTION_VIEW for it.
                intent.setData(Uri.parse("https://line.me/R/ti/p/%40example"));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is created once and reused, and show is skipped while it is already on screen;
     * its dismiss listener does nothing.
     */
    private void showSosDialog() {
        if (sosDialog == null) {
            sosDialog = new SosDialog(this);
        }
        if (!sosDialog.isShowing()) {
            sosDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            sosDialog.show();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Without fine or coarse location permission no fix is read and no updates are requested.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                .PERMISSION_GRANTED) {
            return;
        }

        // The last known fix may be null, e.g. right after the device starts; updates are
        // requested anyway.
        myLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (myLocation != null) {
            LogUtil.print("myLocation:" + myLocation);
            updateToNewLocation(myLocation);
        }

        startLocation();
    }

    private void updateToNewLocation(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // The coordinates fill the latlng parameter of a geocoding request for the address in
            // Traditional Chinese.
            String addressReqURL = String.format("https://maps.google.cn/maps/api/geocode/json?latlng=%s,%s&sensor=false&language=zh-TW&key=YOUR_API_KEY", this.latitude, this.longitude);
            sendLocationAdressRequest(addressReqURL);
            // AppContext is updated, and the position posted, when latitude or longitude differ.
            if (AppContext.lat != location.getLatitude() || AppContext.lon != location.getLongitude()) {
                AppContext.lat = location.getLatitude();
                AppContext.lon = location.getLongitude();
                updateLocation();
            }
        } else {
            Toast.makeText(this, "Unable to get geographic information", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the formatted_address of the first geocode result; malformed JSON or an empty
     * "results" array throws JSONException and gives "".
     */
    private String showResponse(String response) {
        String address = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray array = jsonObject.getJSONArray("results");
            LogUtil.print("lenth = " + array.length());
            JSONObject object = array.getJSONObject(0);
            address = object.getString("formatted_address");
            LogUtil.print("address json result = " + address);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.print("address json result error");
        }
        return address;
    }

    private void sendLocationAdressRequest(String address_req_URL) {
        MyMultipartEntity myMultipartEntity = new MyMultipartEntity();
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send(address_req_URL, myMultipartEntity, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                // The address is stored for the next alert and also shown on screen; a failed
                // request leaves the previous address.
                address = showResponse(result);
                setText(R.id.tv_address, address);
            }

            @Override
            public void onFailure(String error_no) {

            }
        });
    }

    @Override
    public void startLocation() {
        // Updates can only be requested on a connected client, so calls made before onConnected do
        // nothing.
        if (mGoogleApiClient.isConnected()) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                    .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat
                    .checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                    .PERMISSION_GRANTED) {
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, this.locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The resolution result returns through onActivityResult, which connects again once the
        // error is resolved.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("Connection failed.Error code:" + connectionResult.getErrorCode())
                    .show();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        updateToNewLocation(location);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONNECTION_FAILURE_RESOLUTION_REQUEST && resultCode == RESULT_OK) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnecting the client ends its connection, including the location updates requested
        // through it.
        mGoogleApiClient.disconnect();
    }

    /**
     * Posts the current longitude, latitude, address and car id; a reply with code 1 opens the SOS
     * dialog, any other code shows the server's "msg", and a reply that is not JSON is only
     * logged.
     */
    private void send110HelpSMS() {
        MyMultipartEntity myMultipartEntity = new MyMultipartEntity();
        myMultipartEntity.addPart("long", longitude + "");
        myMultipartEntity.addPart("lat", latitude + "");
        myMultipartEntity.addPart("address", address);
        myMultipartEntity.addPart("car_id", activityInfo.getCar_id());
        HttpUtil httpUtil = new HttpUtil();
        String requestURL = "https://app.example/index.php/api_mission/send110HelpSMS";
        httpUtil.send(requestURL, myMultipartEntity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        showSosDialog();
                    } else {
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error_no) {
                // Network failures show a generic toast and leave the screen as it was.
                showToast(R.string.toast_network_fail);
            }
        });
    }
}
