/*
 * Shows one carpool mission on a Google map with its people, places and times, and moves the
 * mission through its numbered statuses. onCreate and onNewIntent read the intent extras, then ask
 * the server for the share text and the mission record; getMissionInfoByMid replaces activityInfo
 * and calls setData, which works out isDriver, sets from and to, requests the map and picks the
 * status label and buttons. onMapReady draws the two markers and starts directions(), which adds
 * the route line when its response arrives. Tapping the status label leads to clickMissionStatus,
 * whose dialog answers call changeMissionStatus, startMission or finishMission; each of these
 * re-renders the screen or broadcasts a "refresh" intent when the server answers with code 1. The
 * evaluation panel collects a star count and character ids in star and list and sends them with
 * evalueMission.
 */
package club.dorletia.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.bean.ActivityInfo;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.DirectionsJSONParser;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.LogUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.StringUtils;
import club.dorletia.app.utils.TDevice;
import club.dorletia.app.view.CircleTransform;
import club.dorletia.app.view.EditUserInfoDialog;
import club.dorletia.app.view.MoreOperationsPopWin;
import club.dorletia.app.view.RatingBar;
import club.dorletia.app.view.ShareRoutePopWin;
import club.dorletia.app.view.roundedimageview.RoundedImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;

import io.rong.callkit.RongCallKit;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is itself the map callback, so each getMapAsync(this) in setData ends in onMapReady
 * on this same instance.
 */
public class RouteGoogleActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Null until the first onMapReady; directions() draws into it from its response callback,
     * which is only started from onMapReady.
     */
    private GoogleMap mMap;
    /**
     * Read from the "mission_type" extra with a default of 1; setData compares it with
     * activityInfo's type to decide isDriver, and every server request sends it.
     */
    int mission_type;
    /**
     * Starts as the "m_id" extra but is replaced by activityInfo's own m_id whenever that one is
     * non-empty; every server request keys on it.
     */
    String m_id;
    ActivityInfo activityInfo;
    SupportMapFragment mapFragment;
    TextView tv_name, tv_age, tv_farfromme, tv_distance, tv_time, tv_place_from, tv_place_to, tv_statu;
    RoundedImageView iv_head;
    LinearLayout ll_car;
    /**
     * Null until setData runs; onMapReady returns without drawing while from is still null.
     */
    LatLng from, to;
    ImageView floatingActionButton, floatingActionButton2;
    /**
     * Whole-star rating sent by evalueMission; the listener in initView truncates the half steps
     * the bar allows, so 4.5 becomes 4.
     */
    int star = 5;
    ImageView iv_selection1, iv_selection2, iv_selection3, iv_selection4, iv_selection5, iv_selection6;
    /**
     * Holds the ids "1" to "6" of the selected character choices, in the order they were switched
     * on; changeBtn toggles them and evalueMission joins them with commas.
     */
    List<String> list = new ArrayList<>();
    /**
     * Window attributes shared by both popups: they set alpha to 0.7 while shown and back to 1 in
     * their dismiss listeners.
     */
    WindowManager.LayoutParams params;
    MoreOperationsPopWin popWin;
    /**
     * Filled from the contact picked in onActivityResult and read by sendShareRouteSMS.
     */
    String phone, name;
    /**
     * Stays null until getShareRouteText receives code 1; shareText() treats null or "" as "not
     * loaded yet".
     */
    String shareText = null;
    Uri uri;
    ShareRoutePopWin routePopWin;

    /**
     * Taken from the "finished" extra; when true, setData overwrites the fetched status with 0
     * before choosing what to show.
     */
    boolean finished = false;
    /**
     * Set by shareText() when no text is loaded yet, so the getShareRouteText response then opens
     * the share sheet; while true, every later successful getShareRouteText response does the
     * same.
     */
    boolean share = false;
    /**
     * Recomputed on every setData call and read by onClick, clickMissionStatus and evalueMission
     * to pick the driver or passenger path.
     */
    boolean isDriver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_google);

        // "data" may be absent, leaving activityInfo null; mission_type falls back to 1 and
        // finished to false when their extras are missing.
        activityInfo = (ActivityInfo) getIntent().getSerializableExtra("data");
        mission_type = getIntent().getIntExtra("mission_type", 1);
        m_id = getIntent().getStringExtra("m_id");
        finished = getIntent().getBooleanExtra("finished", false);

        // An m_id inside the passed object wins over the separate "m_id" extra, so both requests
        // below use the object's id when it has one.
        if (activityInfo != null && !StringUtils.isEmpty(activityInfo.getM_id()))
            m_id = activityInfo.getM_id();

        // Views must be bound before the requests below, because their callbacks end in setData,
        // which writes to these views.
        initView();

        // Both requests are started without waiting for each other; only getMissionInfoByMid fills
        // the screen, the other just caches shareText.
        getShareRouteText();
        getMissionInfoByMid();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.print("onNewIntent");
        // Without setIntent, getIntent() below would still return the first intent and the old
        // extras would be read again.
        setIntent(intent);

        // Repeats the extra handling of onCreate but skips initView, so the already bound views
        // are reused and refilled by the new fetch.
        activityInfo = (ActivityInfo) getIntent().getSerializableExtra("data");
        mission_type = getIntent().getIntExtra("mission_type", 1);
        m_id = getIntent().getStringExtra("m_id");
        finished = getIntent().getBooleanExtra("finished", false);

        if (activityInfo != null && !StringUtils.isEmpty(activityInfo.getM_id()))
            m_id = activityInfo.getM_id();

        getShareRouteText();
        getMissionInfoByMid();
    }

    @Override
    protected void initView() {
        super.initView();
        // Kept so setData can call getMapAsync on it after each data load.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        RatingBar rb = getViewById(R.id.rb);
        rb.setClickable(true);
        rb.setStar(star);
        rb.setStepSize(RatingBar.StepSize.Half);

        // The bar reports halves because of StepSize.Half, but the cast keeps only the integer
        // part: 3.5 stores 3, 0.5 stores 0.
        rb.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                star = (int) RatingCount;
                LogUtil.print(star + "♥");
            }
        });

        // Each id registered with getViewByIdToClick in this method has its own case in onClick
        // below.
        getViewByIdToClick(R.id.ll_loc);

        tv_name = getViewById(R.id.tv_name);
        tv_age = getViewById(R.id.tv_age);
        tv_farfromme = getViewById(R.id.tv_farfromme);
        tv_distance = getViewById(R.id.tv_distance);
        tv_time = getViewById(R.id.tv_time);
        iv_head = getViewByIdToClick(R.id.iv_head);
        tv_place_from = getViewById(R.id.tv_place_from);
        tv_place_to = getViewById(R.id.tv_place_to);
        tv_statu = getViewById(R.id.tv_statu);
        getViewByIdToClick(R.id.ll_car);

        getViewByIdToClick(R.id.tv_look);
        getViewByIdToClick(R.id.tv_back);
        getViewByIdToClick(R.id.tv_statu);
        getViewByIdToClick(R.id.ll_customer_service2);
        getViewByIdToClick(R.id.ll_more_operations);

        getViewByIdToClick(R.id.ll_send_message);
        getViewByIdToClick(R.id.ll_call);
        getViewByIdToClick(R.id.btn_submit);

        getViewByIdToClick(R.id.ll_character_1);
        getViewByIdToClick(R.id.ll_character_2);
        getViewByIdToClick(R.id.ll_character_3);
        getViewByIdToClick(R.id.ll_character_4);
        getViewByIdToClick(R.id.ll_character_5);
        getViewByIdToClick(R.id.ll_character_6);

        getViewByIdToClick(R.id.ll_help);
        getViewByIdToClick(R.id.ll_report);

        floatingActionButton = getViewByIdToClick(R.id.floatingActionButton);
        // Both floating buttons start hidden; setData shows them for most statuses and hides them
        // again for status 3.
        floatingActionButton.setVisibility(View.GONE);
        floatingActionButton2 = getViewByIdToClick(R.id.floatingActionButton2);
        floatingActionButton2.setVisibility(View.GONE);

        // These six icons mirror list: changeBtn swaps each between the selected and not-selected
        // drawable.
        iv_selection1 = getViewById(R.id.iv_selection1);
        iv_selection2 = getViewById(R.id.iv_selection2);
        iv_selection3 = getViewById(R.id.iv_selection3);
        iv_selection4 = getViewById(R.id.iv_selection4);
        iv_selection5 = getViewById(R.id.iv_selection5);
        iv_selection6 = getViewById(R.id.iv_selection6);
    }

    /**
     * Renders activityInfo into the views and must only run after activityInfo is set; it is
     * called from the server callbacks of getMissionInfoByMid, changeMissionStatus and
     * startMission.
     */
    private void setData() {
        // Re-shows the panel that getMissionInfoByMid hid while loading.
        setViewVisibile(R.id.ll);
        if (finished)
            activityInfo.setStatus(0);

        // With mission_type 1 and type "active", or mission_type 2 and type "passive", the user is
        // not the driver; any other pair, such as 1 with "passive", makes isDriver true. A null
        // type always gives false.
        if (activityInfo.getType() == null)
            isDriver = false;
        else
            isDriver = (mission_type == 1 && activityInfo.getType().equals("active")) || (mission_type == 2 && activityInfo.getType().equals("passive")) ? false : true;

        /**设置起点和目的地*/
        from = new LatLng(activityInfo.getLocation_from_lat(), activityInfo.getLocation_from_long());
        to = new LatLng(activityInfo.getLocation_to_lat(), activityInfo.getLocation_to_long());
        // Every call requests the map again, so onMapReady runs after each reload and redraws
        // markers and route for the new from and to.
        mapFragment.getMapAsync(this);

        // The small car image and plate text are filled only when a car id exists and the status
        // is not 1.
        if (!StringUtils.isEmpty(activityInfo.getCar_id()) && activityInfo.getStatus() != 1) {
            setSrc(R.id.img_car, activityInfo.getCar_type_src_small());
            setText(R.id.tv_car_id, getString(R.string.text_car_id) + activityInfo.getCar_id());
        }

        tv_name.setText(activityInfo.getNickname());
        tv_age.setText(activityInfo.getAge());
        // These concatenate the raw values, so a null distance shows as "null km"; the null check
        // further down then hides those rows.
        tv_farfromme.setText(activityInfo.getFarfromme() + " km");
        tv_distance.setText(activityInfo.getDistance() + " km");
        // Takes characters 4–5 and 6–7 of launch_date and appends hour and the sec field, so
        // "abcdefgh" with hour "9" and sec "05" shows "ef/gh 9:05".
        tv_time.setText(activityInfo.getLaunch_date().substring(4, 6) + "/" + activityInfo.getLaunch_date().substring(6, 8) + " " + activityInfo.getLaunchtime_hour() + ":" + activityInfo.getLaunchtime_sec());
        // Picasso shows the avatar drawable until the photo is loaded, then crops it to fit and
        // applies CircleTransform.
        Picasso.with(this)
                .load(activityInfo.getPhoto())
                .transform(new CircleTransform(10, R.color.gray_999999))
                .fit()
                .centerCrop()
                .placeholder(R.drawable.avatar)
                .into(iv_head);

        // Only the exact string "M" selects the blue badge; any other gender value gets the pink
        // one.
        if (activityInfo.getGender().equals("M"))
            tv_age.setBackgroundResource(R.drawable.bg_shape_corner_blue_18);
        else
            tv_age.setBackgroundResource(R.drawable.bg_shape_corner_pink_18);

        // Without a distance from the user, both distance rows are hidden.
        if (activityInfo.getFarfromme() == null) {
            setViewGone(R.id.ll_1);
            setViewGone(R.id.ll_2);
        }

        tv_place_from.setText(activityInfo.getPlace_from());
        tv_place_to.setText(activityInfo.getPlace_to());

        LogUtil.print(mission_type + activityInfo.getType() + "订单状态：" + activityInfo.getStatus() + "司机？ " + isDriver);

        // The chain is chosen by status and, for most statuses, by isDriver. Each branch changes
        // only the views it names, so something hidden by an earlier call (for example line and
        // ll_status_4 by status 4) stays hidden when a later status is shown; statuses not listed
        // change nothing here.
        if (activityInfo.getStatus() == 1 || activityInfo.getStatus() == 0) {
            setViewVisibile(R.id.line);
            setViewGone(R.id.ll_status_2);
            tv_statu.setVisibility(View.GONE);
        } else if (activityInfo.getStatus() == 2 && isDriver) {
            tv_statu.setText(getString(R.string.text_confirm));
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 2 && !isDriver) {
            tv_statu.setText(getString(R.string.text_waiting_driver));
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 4 && isDriver) {
            setViewGone(R.id.line);
            setViewGone(R.id.ll_status_4);
            tv_statu.setVisibility(View.VISIBLE);
            tv_statu.setText(getString(R.string.text_reached_stination));
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 4 && !isDriver) {
            setViewGone(R.id.line);
            setViewGone(R.id.ll_status_4);
            tv_statu.setVisibility(View.VISIBLE);
            tv_statu.setText(getString(R.string.text_driving));
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 3) {
            setViewVisibile(R.id.ll_comment);
            setViewGone(R.id.ll);
            setText(R.id.tv_title, R.string.text_route_end);
            floatingActionButton.setVisibility(View.GONE);
            floatingActionButton2.setVisibility(View.GONE);
        } else if (activityInfo.getStatus() == 7 && !isDriver) {
            setText(R.id.tv_statu, R.string.text_mission_status_p7);
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 7 && isDriver) {
            setText(R.id.tv_statu, R.string.text_mission_status_d7);
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 8 && !isDriver) {
            setText(R.id.tv_statu, R.string.text_mission_status_p8);
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 8 && isDriver) {
            setText(R.id.tv_statu, R.string.text_mission_status_d8);
            floatingActionButton2.setVisibility(View.VISIBLE);
            floatingActionButton.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 9 && !isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_mission_status_p9, activityInfo.getCar_id()));

            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 9 && isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_mission_status_d9, activityInfo.getCar_id()));

            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 10 && !isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_mission_status_p9, activityInfo.getCar_id()));

            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 10 && isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_mission_status_d9, activityInfo.getCar_id()));

            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 11 && !isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_mission_status_p11));
            floatingActionButton2.setVisibility(View.VISIBLE);
            floatingActionButton.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 11 && isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_mission_status_d11));
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 12 && !isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_mission_status_p12));
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 12 && isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_mission_status_d12));
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 13 && !isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_mission_status_p13));
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 13 && isDriver) {
            setText(R.id.tv_statu, getString(R.string.dialog_mission_status_d13));
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 14 && !isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_mission_status_p14));
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 14 && isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_mission_status_d14));
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 15 && !isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_mission_status_p15));
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 15 && isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_mission_status_d15));
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 16 && !isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_mission_status_p16, activityInfo.getCar_id()));
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 16 && isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_mission_status_d16, activityInfo.getCar_id()));
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 17 && !isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_mission_status_p17));
            floatingActionButton2.setVisibility(View.VISIBLE);
            floatingActionButton.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 17 && isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_mission_status_d8));
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 18 && !isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_driving));
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 18 && isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_mission_status_d18));
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton2.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 19 && !isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_mission_status_p11_2));
            floatingActionButton2.setVisibility(View.VISIBLE);
            floatingActionButton.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 19 && isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_mission_status_d19));
            floatingActionButton2.setVisibility(View.VISIBLE);
            floatingActionButton.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 20 && !isDriver) {
            setText(R.id.tv_statu, getString(R.string.text_mission_status_p11_2));
            floatingActionButton2.setVisibility(View.VISIBLE);
            floatingActionButton.setVisibility(View.VISIBLE);
        } else if (activityInfo.getStatus() == 20 && isDriver) {
            setText(R.id.tv_statu, getString(R.string.dialog_mission_status_d20));
            floatingActionButton2.setVisibility(View.VISIBLE);
            floatingActionButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        // Guards the case where the map becomes ready before any data has been set.
        if (from == null)
            return;
        // setData calls getMapAsync again on each reload, so what an earlier call drew goes first.
        mMap.clear();
        // Start gets a green marker titled with place_from, destination a red one titled with
        // place_to.
        mMap.addMarker(new MarkerOptions().position(from).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))).setTitle(activityInfo.getPlace_from());
        mMap.addMarker(new MarkerOptions().position(to).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))).setTitle(activityInfo.getPlace_to());

        // Taking min and max of each coordinate keeps the southwest corner first whatever
        // direction the trip runs: from (25.0, 121.5) to (24.9, 121.6) gives corners (24.9, 121.5)
        // and (25.0, 121.6).
        LatLngBounds bounds = new LatLngBounds(
                new LatLng(Math.min(activityInfo.getLocation_to_lat(), activityInfo.getLocation_from_lat()), Math.min(activityInfo.getLocation_to_long(), activityInfo.getLocation_from_long())),
                new LatLng(Math.max(activityInfo.getLocation_to_lat(), activityInfo.getLocation_from_lat()), Math.max(activityInfo.getLocation_to_long(), activityInfo.getLocation_from_long())));

        // Asynchronous; the route line is added later by the response callback, after the markers.
        directions();

        // newLatLngBounds needs a laid-out map, so the camera is moved once loading is done: first
        // fitted to both points with 250 px padding, then moved 250 px further down the screen.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 250));
                mMap.moveCamera(CameraUpdateFactory.scrollBy(0, 250));
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_loc:
                showToast(R.string.text_waiting_develop);
                break;
            case R.id.iv_head:
                // The head picture swaps to the car panel only when a car id exists; tapping
                // ll_car swaps back.
                if (!StringUtils.isEmpty(activityInfo.getCar_id())) {
                    setViewGone(R.id.iv_head);
                    setViewVisibile(R.id.ll_car);
                }
                break;
            case R.id.tv_statu:
                // A driver at status 4 confirms and asks for status 17; every other combination
                // goes through the per-status dialogs in clickMissionStatus.
                if (isDriver && activityInfo.getStatus() == 4) {
                    DialogUtil.showCommonDialog(RouteGoogleActivity.this, getString(R.string.text_comfirm_finish), new DialogUtil.OnYesListener() {
                        @Override
                        public void onYes() {
                            changeMissionStatus(17);
                        }
                    });
                } else
                    clickMissionStatus();
                break;
            case R.id.btn_submit:
                evalueMission();
                break;
            case R.id.ll_customer_service2:
                sendMailByIntent();
                break;
            case R.id.tv_look:
                // tv_look and tv_back toggle between the details panel and the button that reopens
                // it.
                setViewVisibile(R.id.ll);
                setViewGone(R.id.tv_look);
                break;
            case R.id.tv_back:
                setViewVisibile(R.id.tv_look);
                setViewGone(R.id.ll);
                break;
            // The floating button and the help row both open EmergencyHelpActivity with the
            // current mission object.
            case R.id.floatingActionButton:
            case R.id.ll_help:
                Intent intent = new Intent(this, EmergencyHelpActivity.class);
                intent.putExtra("data", activityInfo);
                startActivity(intent);
                break;
            case R.id.ll_character_1:
                changeBtn(1);
                break;
            case R.id.ll_character_2:
                changeBtn(2);
                break;
            case R.id.ll_character_3:
                changeBtn(3);
                break;
            case R.id.ll_character_4:
                changeBtn(4);
                break;
            case R.id.ll_character_5:
                changeBtn(5);
                break;
            case R.id.ll_character_6:
                changeBtn(6);
                break;
            case R.id.ll_call:
                // The other member is registered in Rong's user cache when missing, so the call
                // and chat screens have a name and photo for that id.
                if (RongUserInfoManager.getInstance().getUserInfo(activityInfo.getMember_id()) == null) {
                    UserInfo info = new UserInfo(activityInfo.getMember_id(), activityInfo.getNickname(), Uri.parse(activityInfo.getPhoto()));
                    RongUserInfoManager.getInstance().setUserInfo(info);
                }
                RongCallKit.startSingleCall(this, activityInfo.getMember_id(), RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO);
                break;
            case R.id.ll_send_message:
                if (RongUserInfoManager.getInstance().getUserInfo(activityInfo.getMember_id()) == null) {
                    UserInfo info = new UserInfo(activityInfo.getMember_id(), activityInfo.getNickname(), Uri.parse(activityInfo.getPhoto()));
                    RongUserInfoManager.getInstance().setUserInfo(info);
                }
                RongIM.getInstance().startPrivateChat(this, activityInfo.getMember_id(), activityInfo.getNickname());
                break;
            case R.id.ll_more_operations:
                showMoreOperationPopWin();
                break;
            case R.id.ll_car:
                setViewGone(R.id.ll_car);
                setViewVisibile(R.id.iv_head);
                break;
            case R.id.floatingActionButton2:
                // Choice 0 navigates to the start point; any other choice goes to the destination.
                DialogUtil.showSingleChoicedDialog(RouteGoogleActivity.this, new String[]{getString(R.string.text_navi_start), getString(R.string.text_navi_finish)}, new DialogUtil.OnItemChoicedListener() {
                    @Override
                    public void OnItemChoiced(Object data, int which) {
                        if (which == 0) {
                            startNaviGoogle(from);
                        } else {
                            startNaviGoogle(to);
                        }
                    }
                });
                break;
            case R.id.ll_report:
                Bundle bundle = new Bundle();
                // The report screen receives the other member's id under "report_id".
                bundle.putString("report_id", activityInfo.getMember_id());
                openActivity(ReportActivity.class, bundle);
                break;
        }
    }

    /**
     * Opens a mail app addressed to AppContext.service_email; the body joins, in parentheses, a
     * retained text, the signed-in user's nickname and mobile. Reached from the customer service
     * row and from result 2 of the more-operations popup.
     */
    public void sendMailByIntent() {
        String[] email = {AppContext.service_email};
        String content = "(" + getString(R.string.text_retain_parentheses) + "," + userInfo.getNickname() + userInfo.getAuthInfo().getMobile() + ")";
        //创建Intent对象，指定ACTION为ACTION_SEND
        Intent intent = new Intent(Intent.ACTION_SEND);
        //指定调用邮件客户端的MIME类型（指定文件类型）
        intent.setType("plain/text");
        //设置接收方邮件
        intent.putExtra(Intent.EXTRA_EMAIL, email);
        //设置邮件内容
        intent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(intent);
    }

    // Asks the passenger or the driver to confirm the next step of the current mission status
    private void clickMissionStatus() {
        // Passenger dialogs: 7 yes asks 8, no asks for a new plate then 16; 8 yes 11, no 12; 11
        // yes 19; 12 continue 19, cancel 15; 17 reached 20, not reached 18; 9 yes 11, no 15; 10
        // continue opens the status 8 question, cancel 15. Any other status shows nothing.
        if (!isDriver)
            switch (activityInfo.getStatus()) {
                case 7:
                    new AlertDialog.Builder(this).setMessage(getString(R.string.text_mission_status_p7)).setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeMissionStatus(8);
                        }
                    }).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditUserInfoDialog editUserInfoDialog = new EditUserInfoDialog(RouteGoogleActivity.this);
                            editUserInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Only a result of 1 stores the typed text as car_id, and that
                                    // must happen before the request because changeMissionStatus
                                    // sends activityInfo's car id.
                                    if (editUserInfoDialog.getResult() == 1) {
                                        activityInfo.setCar_id(editUserInfoDialog.getContent());
                                        changeMissionStatus(16);
                                    }
                                }
                            });
                            editUserInfoDialog.show();
                            editUserInfoDialog.setTitle(getString(R.string.text_new_car_id));
                            editUserInfoDialog.setHint("");
                            editUserInfoDialog.setCarIdInputType();
                        }
                    }).show();
                    break;
                case 8:
                    new AlertDialog.Builder(this).setMessage(getString(R.string.text_mission_status_p8)).setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeMissionStatus(11);
                        }
                    }).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeMissionStatus(12);
                        }
                    }).show();
                    break;
                case 11:
                    new AlertDialog.Builder(this).setMessage(getString(R.string.text_mission_status_p11)).setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeMissionStatus(19);
                        }
                    }).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    break;
                case 12:
                    new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_mission_status_p12)).setPositiveButton(R.string.btn_continue2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeMissionStatus(19);
                        }
                    }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeMissionStatus(15);
                        }
                    }).show();
                    break;
                case 17:
                    // Not cancelable, so the passenger has to answer reached or not reached before
                    // leaving the dialog.
                    new AlertDialog.Builder(this).setCancelable(false).setMessage(getString(R.string.text_mission_finishc_comfirm)).setPositiveButton(R.string.btn_reach, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeMissionStatus(20);
                        }
                    }).setNegativeButton(R.string.btn_no_reach, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeMissionStatus(18);
                        }
                    }).show();
                    break;
                case 9:
                    new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_mission_status_p9, activityInfo.getCar_id())).setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeMissionStatus(11);
                        }
                    }).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeMissionStatus(15);
                        }
                    }).show();
                    break;
                case 10:
                    new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_mission_status_p10, activityInfo.getCar_id())).setPositiveButton(R.string.btn_continue2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Continuing from status 10 opens the same question as status 8, with
                            // yes asking 11 and no asking 12.
                            new AlertDialog.Builder(RouteGoogleActivity.this).setMessage(getString(R.string.text_mission_status_p8)).setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    changeMissionStatus(11);
                                }
                            }).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    changeMissionStatus(12);
                                }
                            }).show();
                        }
                    }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeMissionStatus(15);
                        }
                    }).show();
                    break;
            }
        else {
            // Driver dialogs: 7 yes asks for a plate then 9; 16 yes 9, no 7; 13 yes and 14
            // continue call startMission, 14 cancel 15; 18 yes 17; 20 yes calls finishMission; 19
            // yes 13, no 14. Any other status shows nothing.
            switch (activityInfo.getStatus()) {
                case 7:
                    new AlertDialog.Builder(this).setMessage(getString(R.string.text_mission_status_d7)).setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditUserInfoDialog editUserInfoDialog = new EditUserInfoDialog(RouteGoogleActivity.this);
                            editUserInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // As on the passenger side, the typed plate is stored only
                                    // when the dialog result is 1 and before status 9 is
                                    // requested.
                                    if (editUserInfoDialog.getResult() == 1) {
                                        activityInfo.setCar_id(editUserInfoDialog.getContent());
                                        changeMissionStatus(9);
                                    }
                                }
                            });
                            editUserInfoDialog.show();
                            editUserInfoDialog.setTitle(getString(R.string.text_new_car_id));
                            editUserInfoDialog.setHint("");
                            editUserInfoDialog.setCarIdInputType();
                        }
                    }).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    break;
                case 16:
                    new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_mission_status_d16, activityInfo.getCar_id())).setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeMissionStatus(9);
                        }
                    }).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeMissionStatus(7);
                        }
                    }).show();
                    break;
                case 13:
                    new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_mission_status_d13)).setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startMission();
                        }
                    }).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    break;
                case 14:
                    new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_mission_status_d14)).setPositiveButton(R.string.btn_continue2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startMission();
                        }
                    }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeMissionStatus(15);
                        }
                    }).show();
                    break;
                case 18:
                    new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_mission_status_d18)).setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeMissionStatus(17);
                        }
                    }).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    break;
                case 20:
                    new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_mission_status_d20)).setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishMission();
                        }
                    }).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    break;
                case 19:
                    new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_mission_status_d19)).setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeMissionStatus(13);
                        }
                    }).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeMissionStatus(14);
                        }
                    }).show();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs for every permission request of this activity, including the contacts request (code
        // 1) from onActivityResult, and in each case opens EmergencyHelpActivity whatever the
        // request code and grant results are.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Intent intent = new Intent(this, EmergencyHelpActivity.class);
        intent.putExtra("data", activityInfo);
        startActivity(intent);
    }

    /**
     * The popup is built once and reused; the dim and the dismiss listener are applied only when
     * it is not already showing, and the listener is replaced on each show.
     */
    private void showMoreOperationPopWin() {
        if (popWin == null)
            popWin = new MoreOperationsPopWin(this);
        if (!popWin.isShowing()) {
            popWin.setActivityInfo(activityInfo);
            popWin.showAtLocation((View) findViewById(R.id.bg), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            params = getWindow().getAttributes();
            params.alpha = 0.7f;
            getWindow().setAttributes(params);

            popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                    // Result 1 shares the route text and result 2 opens the customer service mail;
                    // any other result only restores the window brightness.
                    if (popWin.getResult() == 1) {
                        try {
                            shareText(shareText);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (popWin.getResult() == 2) {
                        sendMailByIntent();
                    }
                }
            });
        }
    }

    /**
     * Same reuse and dimming pattern as the more-operations popup; result 2 opens the system
     * contact picker under request code 0.
     */
    private void showSharePopWin() {
        if (routePopWin == null)
            routePopWin = new ShareRoutePopWin(this);
        if (!routePopWin.isShowing()) {
            routePopWin.showAtLocation((View) findViewById(R.id.bg), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            params = getWindow().getAttributes();
            params.alpha = 0.7f;
            getWindow().setAttributes(params);

            routePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().setAttributes(params);

                    if (routePopWin.getResult() == 1) {
                        try {
                            shareText(shareText);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (routePopWin.getResult() == 2) {
                        // The chosen contact comes back in onActivityResult with request code 0.
                        Uri uriContact = ContactsContract.Contacts.CONTENT_URI;
                        Intent intent = new Intent(
                                Intent.ACTION_PICK, uriContact);
                        startActivityForResult(intent, 0);
                    }
                }
            });
        }
    }

    /**
     * With no text yet, sets share and fetches it; the fetch callback calls this method again with
     * the loaded text, which then opens the plain-text share sheet.
     */
    private void shareText(String text) throws ClassNotFoundException {
        if (text == null || "".equals(text)) {
            share = true;
            getShareRouteText();
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");

        Intent it = new Intent(Intent.ACTION_SEND);
        getPackageManager().queryIntentActivities(it, 0);

        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Only the contact picker (request code 0) is handled; a null intent returns before super
        // is called.
        if (requestCode == 0) {
            if (intent == null) {
                return;
            }
            uri = intent.getData();
            // On Android M and above without READ_CONTACTS, permission is requested and the picked
            // contact is not read here; otherwise it is read at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
            } else {
                String[] cmpContacts = getPhoneContacts(uri);
                if (cmpContacts != null) {
                    // Whitespace is removed after getPhoneContacts adds the prefix, so "0 12 34"
                    // under zh_tw becomes "+886 12 34" and then "+8861234".
                    cmpContacts[1] = cmpContacts[1].replaceAll("\\s*", "");
                    name = cmpContacts[0];
                    phone = cmpContacts[1];
                    sendShareRouteSMS();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 读取联系人
     *
     * @param uri
     */
    private String[] getPhoneContacts(Uri uri) {
        // Returns {display name, normalized phone} or null. The first query reads the picked
        // contact's name and _ID, the second reads the phone rows for that id, and only the first
        // phone row is used.
        String[] contact = new String[2];
        // 得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        // 取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // 取得联系人名字
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            // 取得电话号码
            String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = cr.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                            + "=" + ContactId, null, null);

            if (phone != null) {
                phone.moveToFirst();
                String tel = "";
                try {
                    tel = phone
                            .getString(phone
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    contact[1] = tel;

                    // Under zh_tw a leading "0" is replaced by "+886" and any other non-"+" start
                    // gets "+886" added. Otherwise a leading "1" gets "+86", a "+" start is kept,
                    // and anything else shows an error toast and returns null: "0123" gives null
                    // there.
                    if (TDevice.getSystemLang().equals("zh_tw")) {
                        if (contact[1].substring(0, 1).equals("0"))
                            contact[1] = "+886" + contact[1].substring(1, contact[1].length());
                        else if (!contact[1].substring(0, 1).equals("+"))
                            contact[1] = "+886" + contact[1];
                    } else {
                        if (contact[1].substring(0, 1).equals("1"))
                            contact[1] = "+86" + contact[1];
                        else if (!contact[1].substring(0, 1).equals("+")) {
                            phone.close();
                            cursor.close();
                            showLongToast(R.string.text_phone_error);
                            return null;
                        }
                    }
                } catch (CursorIndexOutOfBoundsException ex) {
                    showLongToast(R.string.text_need_phone_number);
                    phone.close();
                    cursor.close();
                    return null;
                }
            }
            phone.close();
            cursor.close();
            return contact;
        }
        return null;
    }

    /**
     * Toggles id i in list and its icon: clicks on 3, 1, 3 leave list as ["1"] with only the first
     * icon selected. Values outside 1 to 6 change nothing.
     */
    private void changeBtn(int i) {
        if (i == 1 && list.contains("" + i)) {
            list.remove("" + i);
            iv_selection1.setImageResource(R.drawable.ic_not_circle_selection);
        } else if (i == 1) {
            list.add("" + i);
            iv_selection1.setImageResource(R.drawable.ic_circle_selection);
        } else if (i == 2 && list.contains("" + i)) {
            list.remove("2");
            iv_selection2.setImageResource(R.drawable.ic_not_circle_selection);
        } else if (i == 2) {
            list.add("" + i);
            iv_selection2.setImageResource(R.drawable.ic_circle_selection);
        } else if (i == 3 && list.contains("" + i)) {
            list.remove("" + i);
            iv_selection3.setImageResource(R.drawable.ic_not_circle_selection);
        } else if (i == 3) {
            list.add("" + i);
            iv_selection3.setImageResource(R.drawable.ic_circle_selection);
        } else if (i == 4 && list.contains("" + i)) {
            list.remove("" + i);
            iv_selection4.setImageResource(R.drawable.ic_not_circle_selection);
        } else if (i == 4) {
            list.add("" + i);
            iv_selection4.setImageResource(R.drawable.ic_circle_selection);
        } else if (i == 5 && list.contains("" + i)) {
            list.remove("" + i);
            iv_selection5.setImageResource(R.drawable.ic_not_circle_selection);
        } else if (i == 5) {
            list.add("" + i);
            iv_selection5.setImageResource(R.drawable.ic_circle_selection);
        } else if (i == 6 && list.contains("" + i)) {
            list.remove("" + i);
            iv_selection6.setImageResource(R.drawable.ic_not_circle_selection);
        } else if (i == 6) {
            list.add("" + i);
            iv_selection6.setImageResource(R.drawable.ic_circle_selection);
        }
    }

    private void directions() {
        // Skips when there is no data or the start latitude is exactly 0.
        if (activityInfo == null || activityInfo.getLocation_from_lat() == 0)
            return;
        // Asks the Directions web service for a route from the start to the destination
        // coordinates, each sent as "lat,lng".
        new HttpUtil().sendGet("https://maps.googleapis.com/maps/api/directions/json?origin=" + from.latitude + "," + from.longitude + "&destination=" + to.latitude + "," + to.longitude + "&key=YOUR_GOOGLE_MAPS_API_KEY", null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    List<List<HashMap<String, String>>> routes = null;

                    // Starts parsing data
                    routes = DirectionsJSONParser.parse(new JSONObject(result));

                    PolylineOptions polyLineOptions = new PolylineOptions();

                    // traversing through routes
                    for (int i = 0; i < routes.get(0).size(); i++) {
                        HashMap<String,String> point = routes.get(0).get(i);

                        double lat = Double.valueOf(point.get("lat"));
                        double lng = Double.valueOf(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        // Every point adds to one polyline; the width, colour and geodesic
                        // settings are reapplied on each pass but are the same each time.
                        polyLineOptions.add(position).width(25).color(getResColor(R.color.blue)).geodesic(true);
                    }
                    // An empty routes list or a bad number throws inside the try, is only printed,
                    // and no line is drawn; a failed request draws nothing either.
                    mMap.addPolyline(polyLineOptions);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {

            }
        });
    }

    public void startNaviGoogle(LatLng targetLocation) {
        // Navigation opens only when the Google Maps package is installed; the google.navigation
        // URI carries "lat,lng" of the chosen point and setPackage keeps other apps from handling
        // it.
        if (TDevice.isAvilible(this, "com.google.android.apps.maps")) {
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + targetLocation.latitude + "," + targetLocation.longitude);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } else
            showToast(R.string.text_google_not_found);
    }

    /**
     * Asks the server to start the mission; on code 1 the local status becomes 4, a "refresh"
     * broadcast carries m_id and status "4", and setData redraws with the status 4 layout.
     */
    private void startMission() {
        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("mission_type", mission_type);
        entity.addPart("m_id", m_id);
        entity.addPart("mission_member", activityInfo.getMember_id());
        entity.addPart("type", activityInfo.getType());

        new HttpUtil().send("https://app.carpool.example/index.php/api_mission/startMission", entity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        activityInfo.setStatus(4);

                        Intent intent = new Intent();
                        intent.setAction("refresh");
                        intent.putExtra("m_id", m_id);
                        intent.putExtra("status", "4");
                        sendBroadcast(intent);
                        setData();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {

            }
        });
    }

    /**
     * Asks the server to finish the mission; on code 1 it broadcasts status "3" and switches to
     * the comment panel directly, without changing activityInfo's status.
     */
    private void finishMission() {
        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("mission_type", mission_type);
        entity.addPart("m_id", m_id);
        entity.addPart("mission_member", activityInfo.getMember_id());
        entity.addPart("type", activityInfo.getType());

        new HttpUtil().send("https://app.carpool.example/index.php/api_mission/finishMission", entity, getString(R.string.text_mission_finishc_respond_y), new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        Intent intent = new Intent();
                        intent.setAction("refresh");
                        intent.putExtra("m_id", m_id);
                        intent.putExtra("status", "3");
                        sendBroadcast(intent);

                        setViewVisibile(R.id.ll_comment);
                        setViewGone(R.id.ll);
                        setText(R.id.tv_title, R.string.text_route_end);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {

            }
        });
    }

    /**
     * Sends the evaluation; at least one character must be selected, otherwise only a toast shows
     * and no request is made.
     */
    private void evalueMission() {
        String characters = "";
        for (int i = 0; i < list.size(); i++) {
            // Joins in selection order: list ["2", "5"] gives "2,5".
            characters += (i == 0 ? "" : ",") + list.get(i);
        }

        if (StringUtils.isEmpty(characters)) {
            showToast(R.string.text_need_charater);
            return;
        }

        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("mission_type", mission_type);
        entity.addPart("mission_id", m_id);
        // evalue_type is 1 when the user is the driver and 2 otherwise.
        entity.addPart("evalue_type", isDriver ? 1 : 2);
        entity.addPart("evaluation_id", activityInfo.getMember_id());
        entity.addPart("evaluation_stars", star);
        entity.addPart("evaluation_characters", characters);

        HttpUtil httpUtil = new HttpUtil();
        // The loading dialog opened here is closed in onFinished.
        showLoadingDialog("", true);
        httpUtil.send("https://app.carpool.example/index.php/api_mission/evalueMission", entity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        showToast(R.string.text_comment_success);
                        Intent intent = new Intent();
                        intent.setAction("refresh");
                        intent.putExtra("m_id", m_id);
                        intent.putExtra("status", "3");
                        sendBroadcast(intent);

                        // After a successful evaluation the list screens are told the mission is
                        // at status 3 and this screen closes.
                        finish();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                closeLoadingDialog();
            }

            @Override
            public void onFailure(String result) {

            }
        });
    }

    /**
     * Sends the picked contact's name and normalized phone with the mission keys; the server's
     * "msg" is shown as a toast whatever the code.
     */
    private void sendShareRouteSMS() {
        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("name", name);
        entity.addPart("phone", phone);
        entity.addPart("mission_type", mission_type);
        entity.addPart("m_id", m_id);

        new HttpUtil().send("https://app.carpool.example/index.php/api_mission/sendShareRouteSMS", entity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        showToast(jsonObject.getString("msg"));
                    } else
                        showToast(jsonObject.getString("msg"));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {

            }
        });
    }

    private void getShareRouteText() {
        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("mission_type", mission_type);
        entity.addPart("m_id", m_id);

        // The third argument is "" when a share is pending and null otherwise.
        new HttpUtil().send("https://app.carpool.example/index.php/api_mission/getShareRouteText", entity, share ? "" : null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        // Cached for later shares; when share is set, the share sheet opens right
                        // away with the new text.
                        shareText = jsonObject.getString("data");
                        if (share)
                            shareText(shareText);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {

            }
        });
    }

    /**
     * Hides the details panel until the response arrives; setData shows it again.
     */
    private void getMissionInfoByMid() {
        setViewGone(R.id.ll);
        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("m_id", m_id);
        // m_type is sent as a string, unlike the other requests, which send mission_type.
        entity.addPart("m_type", mission_type + "");

        new HttpUtil().send("https://app.carpool.example/index.php/api_activity/getMissionInfoByMid", entity, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        // The server record replaces whatever object came with the intent, so the
                        // finished flag is the only extra that still changes what setData shows.
                        activityInfo = gson.fromJson(jsonObject.getString("data"), ActivityInfo.class);

                        setData();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {

            }
        });
    }

    /**
     * Sends the requested status together with the current car id, member id and type; the car id
     * must already be updated when a plate was just entered.
     */
    private void changeMissionStatus(final int status) {
        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("m_id", m_id);
        entity.addPart("mission_type", mission_type);
        entity.addPart("status", status + "");
        entity.addPart("car_id", activityInfo.getCar_id());
        entity.addPart("mission_member", activityInfo.getMember_id());
        entity.addPart("type", activityInfo.getType());

        new HttpUtil().send("https://app.carpool.example/index.php/api_mission/changeMissionStatus", entity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        // The status stored locally is the one the server returns, not the one
                        // requested, so the screen follows the server's answer.
                        activityInfo.setStatus(jsonObject.getInt("status"));
                        setData();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {
            }
        });
    }
}
