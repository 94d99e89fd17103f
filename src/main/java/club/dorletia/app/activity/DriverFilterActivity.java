/*
 * Lets the user set a driver-search filter and hands it to the rest of the app through preferences
 * and a broadcast. Sex buttons set a gender code. Two groups of three scroll pickers (date, hour,
 * minute) build the earliest and latest time bounds shown in the two labels. A route comes back
 * from GGRouteSettingActivity through onActivityResult. The find button saves the Filter as JSON
 * under "filter_driver" and broadcasts it; the close button clears that entry. onCreate runs
 * initView before setData, because setData clicks views and writes labels that initView looks up.
 */
package club.dorletia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.bean.Filter;
import club.dorletia.app.utils.JsonBeanUitls;
import club.dorletia.app.utils.PreferenceUtils;
import club.dorletia.app.utils.StringUtils;
import club.dorletia.app.utils.TDevice;
import club.dorletia.app.view.ScrollPickerView;
import club.dorletia.app.view.StringScrollPicker;

import com.google.android.gms.maps.model.LatLng;


public class DriverFilterActivity extends BaseActivity implements ScrollPickerView.OnSelectedListener {
    TextView btn_close_filter;
    StringScrollPicker picker_e;
    StringScrollPicker picker_l;
    StringScrollPicker picker_hour_e;
    StringScrollPicker picker_sec_e;
    StringScrollPicker picker_hour_l;
    StringScrollPicker picker_sec_l;
    /**
     * Gender code written into the filter: "NA" (no preference), "M" or "F", set only by
     * changeBtnStyle.
     */
    String gender = "NA";
    TextView text_sex_unlimit;
    TextView text_man;
    TextView text_woman;
    TextView tv_earliest;
    TextView tv_latest;
    /**
     * from_latlng and to_latlng are filled only by a route-screen result; from and to are also
     * rebuilt from a restored filter in setData.
     */
    LatLng from_latlng;
    LatLng to_latlng;
    LatLng from;
    LatLng to;
    String from_name;
    String to_name;
    String from_name_city;
    String to_name_city;
    /**
     * These stay 0.0 until a route is chosen or restored, so setFilter can store "0.0"
     * coordinates.
     */
    double location_from_lat;
    double location_from_long;
    double location_to_lat;
    double location_to_long;
    Filter filter = new Filter();
    /**
     * Fixed-position templates for "MM-dd HH:mm": onSelected splices picker values in at offsets
     * 0, 6 and 9, so the 11-character layout must be kept.
     */
    String earliest = "01-01 00:00";
    String latest = "01-01 00:00";
    /**
     * Holds "year-MM-dd" for StringUtils.getWeek; weektime2 does the same for the latest bound.
     */
    String weektime = "";
    String weektime2 = "";
    TextView tv_sex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_filter);
        initView();
        // The flag defaults to true, so nothing is restored until setFilter has stored a filter
        // and set the flag to false.
        if (!PreferenceUtils.getBoolean("cloose_filter_driver", true)) {//记忆过滤器存在
            filter = JsonBeanUitls.json2bean(PreferenceUtils.getString("filter_driver"), Filter.class);
            setData();
        }
    }

    private void setData() {
        // performClick runs the button's click listener; no highlight or gender is restored when
        // the stored code is none of "NA", "M" or "F".
        if (filter.getSex().equals("NA")) {
            text_sex_unlimit.performClick();
        } else if (filter.getSex().equals("M")) {
            text_man.performClick();
        } else if (filter.getSex().equals("F")) {
            text_woman.performClick();
        }
        // The coordinates were stored as strings by setFilter, e.g. "0.0" when no route had been
        // chosen, and are parsed back here.
        location_from_lat = Double.valueOf(filter.getLocation_from_lat());
        location_from_long = Double.valueOf(filter.getLocation_from_long());
        location_to_long = Double.valueOf(filter.getLocation_to_long());
        location_to_lat = Double.valueOf(filter.getLocation_to_lat());
        from_name_city = filter.getFrom_name_city();
        from_name = filter.getFrom_name();
        to_name_city = filter.getTo_name_city();
        to_name = filter.getTo_name();
        from = new LatLng(location_from_lat, location_from_long);
        to = new LatLng(location_to_lat, location_to_long);
        // The route labels are written only if a place name was stored; the picker times are not
        // restored from the filter.
        if (from_name != null) {
            setText(R.id.tv_from, from_name_city + " " + from_name);
            setText(R.id.tv_to, to_name_city + " " + to_name);
        }
    }

    @Override
    protected void initView() {
        super.initView();

        text_sex_unlimit = getViewByIdToClick(R.id.text_sex_unlimit);
        text_man = getViewByIdToClick(R.id.text_man);
        text_woman = getViewByIdToClick(R.id.text_woman);
        tv_sex = getViewByIdToClick(R.id.tv_sex);
        tv_earliest = getViewById(R.id.tv_earliest);
        tv_latest = getViewById(R.id.tv_latest);
        // These labels show the placeholder time until the pickers' own selections replace it below.
        tv_earliest.setText(earliest);
        tv_latest.setText(latest);
        // Each picker is found with getViewByIdToClick, and onSelected is then set as its listener
        // so that moving it rewrites the labels.
        picker_l = getViewByIdToClick(R.id.picker_l);
        picker_e = getViewByIdToClick(R.id.picker_e);
        picker_hour_l = getViewByIdToClick(R.id.picker_hour_l);
        picker_sec_l = getViewByIdToClick(R.id.picker_sec_l);
        picker_hour_e = getViewByIdToClick(R.id.picker_hour_e);
        picker_sec_e = getViewByIdToClick(R.id.picker_sec_e);

        getViewByIdToClick(R.id.btn_close_filter);
        getViewByIdToClick(R.id.ll_map_bg);
        getViewByIdToClick(R.id.btn_find_drivers);
        picker_l.setData(AppContext.data);
        picker_hour_l.setData(AppContext.hour);
        picker_sec_l.setData(AppContext.sec);
        picker_l.setSelectedPosition(0);
        // The hour picker starts in the middle of its list; with 24 hour items, size / 2 selects
        // index 12.
        picker_hour_l.setSelectedPosition(AppContext.hour.size() / 2);
        picker_sec_l.setSelectedPosition(0);
        picker_l.setOnSelectedListener(this);
        picker_hour_l.setOnSelectedListener(this);
        picker_sec_l.setOnSelectedListener(this);

        picker_e.setData(AppContext.data);
        picker_hour_e.setData(AppContext.hour);
        picker_sec_e.setData(AppContext.sec);
        picker_e.setSelectedPosition(0);
        picker_hour_e.setSelectedPosition(AppContext.hour.size() / 2);
        picker_sec_e.setSelectedPosition(0);
        picker_e.setOnSelectedListener(this);
        picker_hour_e.setOnSelectedListener(this);
        picker_sec_e.setOnSelectedListener(this);
        // The labels start from the pickers' selections, which setFilter reads (the minute's is "00").
        onSelected(picker_e, picker_e.getSelectedPosition());
        onSelected(picker_hour_e, picker_hour_e.getSelectedPosition());
        onSelected(picker_l, picker_l.getSelectedPosition());
        onSelected(picker_hour_l, picker_hour_l.getSelectedPosition());

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_close_filter:
                // Closing clears the stored JSON and sets the flag to true, so the next onCreate
                // does not restore a filter, and the broadcast tells receivers that filtering is
                // off.
                PreferenceUtils.setString("filter_driver", "");
                Intent intent = new Intent();
                intent.setAction("filter_driver");
                intent.putExtra("cloose_filter_driver", true);
                PreferenceUtils.setBoolean("cloose_filter_driver", true);
                sendBroadcast(intent);
                finish();
                break;
            // Only this button saves and sends a filter; leaving by other means keeps whatever was
            // stored before.
            case R.id.btn_find_drivers:
                setFilter();
                break;
            case R.id.text_sex_unlimit:
                changeBtnStyle(0);
                break;
            case R.id.text_man:
                changeBtnStyle(1);
                break;
            case R.id.text_woman:
                changeBtnStyle(2);
                break;
            case R.id.ll_map_bg:
                Bundle args = new Bundle();
                // Route data is passed only once a start city is known, so the route screen opens
                // empty the first time.
                if (!StringUtils.isEmpty(from_name_city)) {
                    args.putParcelable("from_latlng", from_latlng);
                    args.putParcelable("to_latlng", to_latlng);
                    args.putParcelable("from", from);
                    args.putParcelable("to", to);
                    args.putString("from_city_name", from_name_city);
                    args.putString("to_city_name", to_name_city);
                    args.putString("from_name", from_name);
                    args.putString("to_name", to_name);
                }
                // Both branches open GGRouteSettingActivity with the same arguments.
                if (!TDevice.getSystemLang().equals("zh_cn")) {
                    openActivity(GGRouteSettingActivity.class, args);
                } else {
                    openActivity(GGRouteSettingActivity.class, args);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds each bound as year + picked date with '-' removed + hour item + minute item.
     * Example: date "03-15", hour "08", minute "30" give year followed by "03150830". The width is
     * fixed only if every picker item has a fixed width.
     */
    private void setFilter() {
        // The bounds are read from the pickers' current items, not from the earliest and latest
        // label strings.
        String earliest = picker_e.getSelectedItem().toString().replace("-", "");
        // The year comes from the calendar: a picked day earlier in it than today is in the next year.
        earliest = StringUtils.yearOf(earliest) + earliest;
        earliest = earliest + String.valueOf(picker_hour_e.getSelectedItem());
        earliest = earliest + String.valueOf(picker_sec_e.getSelectedItem());
        filter.setEarliest(earliest);

        String latest = picker_l.getSelectedItem().toString().replace("-", "");
        latest = StringUtils.yearOf(latest) + latest;
        latest = latest + String.valueOf(picker_hour_l.getSelectedItem());
        latest = latest + String.valueOf(picker_sec_l.getSelectedItem());
        filter.setLatest(latest);
        filter.setSex(gender);
        // Concatenating with "" turns the double into its decimal text, e.g. 25.03 becomes
        // "25.03".
        filter.setLocation_from_lat(location_from_lat + "");
        filter.setLocation_from_long(location_from_long + "");
        filter.setLocation_to_lat(location_to_lat + "");
        filter.setLocation_to_long(location_to_long + "");
        filter.setFrom_name(from_name);
        filter.setFrom_name_city(from_name_city);
        filter.setTo_name(to_name);
        filter.setTo_name_city(to_name_city);
        // The JSON saved here and the false flag let the next onCreate restore this filter through
        // setData.
        PreferenceUtils.setString("filter_driver", JsonBeanUitls.bean2json(filter));
        PreferenceUtils.setBoolean("cloose_filter_driver", false);
        Intent intent = new Intent();
        intent.setAction("filter_driver");
        // Receivers registered for the "filter_driver" action get the Filter object itself as this
        // extra.
        intent.putExtra("filter_driver", filter);
        sendBroadcast(intent);
        finish();
    }

    /**
     * All three buttons are reset to gray first, so exactly one is highlighted for i in 0..2; any
     * other i leaves all gray and gender unchanged.
     */
    private void changeBtnStyle(int i) {
        text_sex_unlimit.setBackgroundResource(R.drawable.bg_shape_corner_gray_sex);
        text_woman.setBackgroundResource(R.drawable.bg_shape_corner_gray_sex);
        text_man.setBackgroundResource(R.drawable.bg_shape_corner_gray_sex);
        if (i == 0) {
            text_sex_unlimit.setBackgroundResource(R.drawable.bg_shape_corner_yellow);
            gender = "NA";
            tv_sex.setText(getString(R.string.text_sex_unlimit));
        }
        if (i == 1) {
            text_man.setBackgroundResource(R.drawable.bg_shape_corner_yellow);
            gender = "M";
            tv_sex.setText(getString(R.string.text_man));
        }
        if (i == 2) {
            text_woman.setBackgroundResource(R.drawable.bg_shape_corner_yellow);
            gender = "F";
            tv_sex.setText(getString(R.string.text_woman));
        }
    }

    // earliest and latest hold "MM-dd HH:mm"; each picker replaces its own part
    @Override
    public void onSelected(ScrollPickerView view, int position) {
        if (view.getId() == R.id.picker_e) {
            // The date item replaces the first five characters, so it must be five characters
            // long; e.g. "03-15" plus " 08:00" gives "03-15 08:00".
            earliest = AppContext.data.get(position).toString() + earliest.substring(5, earliest.length());
            tv_earliest.setText(earliest);
            // weektime changes only when the date picker moves (initView starts it on the first day).
            weektime = earliest.substring(0, 5);
            // A day earlier in the calendar than today is in the next year.
            int year = StringUtils.yearOf(weektime);
            weektime = year + "-" + weektime;
        }
        if (view.getId() == R.id.picker_hour_e) {
            // Keeps "MM-dd " (6 chars) and the trailing ":mm" (3 chars) around the new hour; e.g.
            // "03-15 00:30" with hour "08" becomes "03-15 08:30".
            earliest = earliest.substring(0, 6) + AppContext.hour.get(position).toString() + earliest.substring(earliest.length() - 3, earliest.length());
            tv_earliest.setText(earliest);
        }
        if (view.getId() == R.id.picker_sec_e) {
            // Keeps the first nine characters "MM-dd HH:" and appends the minute item.
            earliest = earliest.substring(0, 9) + AppContext.sec.get(position).toString();
        }
        // This and the matching latest line run on every call, whichever picker moved, so both
        // labels are rewritten each time and end with two spaces and the weekday.
        tv_earliest.setText(earliest + "  " + StringUtils.getWeek(weektime));

        if (view.getId() == R.id.picker_l) {
            // Same splicing as the earliest bound, applied to the latest template and weektime2.
            latest = AppContext.data.get(position).toString() + latest.substring(5, latest.length());
            tv_latest.setText(latest);
            weektime2 = latest.substring(0, 5);
            int year = StringUtils.yearOf(weektime2);
            weektime2 = year + "-" + weektime2;
        }
        if (view.getId() == R.id.picker_hour_l) {
            latest = latest.substring(0, 6) + AppContext.hour.get(position).toString() + latest.substring(latest.length() - 3, latest.length());
            tv_latest.setText(latest);
        }
        if (view.getId() == R.id.picker_sec_l) {
            latest = latest.substring(0, 9) + AppContext.sec.get(position).toString();
            tv_latest.setText(latest);
        }
        tv_latest.setText(latest + "  " + StringUtils.getWeek(weektime2));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result with request code 10000 updates the route.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10000:
                    from_latlng = data.getParcelableExtra("from_latlng");
                    to_latlng = data.getParcelableExtra("to_latlng");
                    from = data.getParcelableExtra("from");
                    to = data.getParcelableExtra("to");
                    // Coordinates come from from_latlng and to_latlng when the result has them,
                    // and otherwise from from and to, which must then be present.
                    if (from_latlng != null) {
                        location_from_lat = from_latlng.latitude;
                        location_from_long = from_latlng.longitude;
                        location_to_long = to_latlng.longitude;
                        location_to_lat = to_latlng.latitude;
                    } else {
                        location_from_lat = from.latitude;
                        location_from_long = from.longitude;
                        location_to_long = to.longitude;
                        location_to_lat = to.latitude;
                    }
                    from_name_city = data.getStringExtra("from_city_name");
                    from_name = data.getStringExtra("from_name");
                    to_name_city = data.getStringExtra("to_city_name");
                    to_name = data.getStringExtra("to_name");
                    // The labels show "city name" for each end, the same format setData uses when
                    // restoring.
                    setText(R.id.tv_from, from_name_city + " " + from_name);
                    setText(R.id.tv_to, to_name_city + " " + to_name);
                    break;
            }
        }
    }
}
