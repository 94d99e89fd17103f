/*
 * Lets a user build a passenger search filter (sex, departure and destination city, and a start
 * date and time) and hands it back by broadcast. onCreate builds the views. Only when the saved
 * flag "cloose_filter_passenger" is false does it reload the JSON filter from preferences and
 * replay it through setData. The three pickers feed onSelected, which keeps the "MM-dd HH:mm"
 * display string starttime and the "yyyy-MM-dd" weektime used for the weekday. The start button
 * runs setFilter, which saves the filter, clears the flag and broadcasts "filter_passenger"; the
 * close button wipes the saved filter, sets the flag and broadcasts that instead.
 */
package club.dorletia.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.bean.Filter;
import club.dorletia.app.utils.JsonBeanUitls;
import club.dorletia.app.utils.LogUtil;
import club.dorletia.app.utils.PreferenceUtils;
import club.dorletia.app.utils.StringUtils;
import club.dorletia.app.view.ChooseCityDialog;
import club.dorletia.app.view.ScrollPickerView;
import club.dorletia.app.view.StringScrollPicker;

public class PassengerFilterActivity extends BaseActivity implements ScrollPickerView.OnSelectedListener {

    TextView text_sex_unlimit,text_man,text_woman,tv_sex,tv_starttime ;
    StringScrollPicker picker ,picker_hour,picker_sec;
    /**
     * Replaced by the deserialized saved filter on restore; setFilter writes every value it
     * broadcasts into this object.
     */
    Filter filter = new Filter();
    ChooseCityDialog dialog;
    ChooseCityDialog dialog2;
    /**
     * Stay null until a city dialog is dismissed or a saved filter is restored; setFilter stores
     * them as they are, so null is saved when no city was picked.
     */
    String city= null ,city2= null;
    /**
     * Sex code sent with the filter: "NA", "M" or "F", set only by changeBtnStyle.
     */
    String gender= "NA";
    /**
     * Display string of fixed shape "MM-dd HH:mm"; onSelected rewrites it by character offsets, so
     * every picker item must keep that width.
     */
    String starttime= "01-01 00:00";
    /**
     * Empty until the date picker first fires; initView calls onSelected for the date first, so
     * this is filled before the first label is built.
     */
    String weektime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_filter);
        initView();

        // The flag defaults to true, so with nothing saved the form keeps its defaults; setFilter
        // sets it to false and the close button sets it back to true.
        if(!PreferenceUtils.getBoolean("cloose_filter_passenger",true)){
            filter = JsonBeanUitls.json2bean(PreferenceUtils.getString("filter_passenger"), Filter.class);
            setData();
        }
    }

    // Restores the saved filter into the views
    private void setData() {

        // performClick goes through onClick to changeBtnStyle, so one call restores the highlight,
        // gender and the tv_sex label together.
        if(filter.getSex().equals("NA")){
            text_sex_unlimit.performClick();
        }else  if(filter.getSex().equals("M")){
            text_man.performClick();
        }else  if(filter.getSex().equals("F")){
            text_woman.performClick();
        }
        // The start time is not restored; the pickers keep the positions set in initView.
        city=filter.getCity();
        if(!StringUtils.isEmpty(city)) setText(R.id.tv_city_from, city);
        city2=filter.getCity2();
        if(!StringUtils.isEmpty(city2)) setText(R.id.tv_city_to,city2);

    }


    @Override
    protected void initView() {
        super.initView();

        text_sex_unlimit=(TextView) getViewByIdToClick(R.id.text_sex_unlimit);
        text_man=(TextView) getViewByIdToClick(R.id.text_man);
        text_woman=(TextView) getViewByIdToClick(R.id.text_woman);

        tv_sex=(TextView) getViewByIdToClick(R.id.tv_sex);
        tv_starttime=(TextView) getViewById(R.id.tv_starttime);
        tv_starttime.setText(starttime);

        picker = (StringScrollPicker) getViewByIdToClick(R.id.picker);
        picker_hour = (StringScrollPicker) getViewByIdToClick(R.id.picker_hour);
        picker_sec = (StringScrollPicker) getViewByIdToClick(R.id.picker_sec);



        getViewByIdToClick(R.id.btn_start_looking);
        getViewByIdToClick(R.id.ll_choose_city_from);
        getViewByIdToClick(R.id.ll_choose_city_to);
        getViewByIdToClick(R.id.btn_close_filter);

        picker.setData(AppContext.data);
        picker_hour.setData(AppContext.hour);
        picker_sec.setData(AppContext.sec);

        picker.setSelectedPosition(0);
        // The hour picker starts at its middle item, for example index 12 when there are 24
        // entries; date and minute start at their first item.
        picker_hour.setSelectedPosition(AppContext.hour.size()/2);
        picker_sec.setSelectedPosition(0);


        picker.setOnSelectedListener(this);
        picker_hour.setOnSelectedListener(this);
        picker_sec.setOnSelectedListener(this);
        // The label starts from the pickers' selections, which setFilter reads (the minute's is "00").
        onSelected(picker, picker.getSelectedPosition());
        // The date call comes first so that weektime is set before this call builds the weekday
        // label.
        onSelected(picker_hour, picker_hour.getSelectedPosition());

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_choose_city_from:
                showChooseCityDialog();
                break;
            case R.id.ll_choose_city_to:
                showChooseCityDialog2();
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

            case R.id.btn_start_looking:
                setFilter();
                break;
            case R.id.btn_close_filter:
                // Clearing the stored JSON and setting the flag to true makes the next onCreate
                // skip restoring; receivers get only the flag, not a filter.
                PreferenceUtils.setString("filter_passenger", "");
                Intent intent = new Intent();
                intent.setAction("filter_passenger");
                intent.putExtra("cloose_filter_passenger", true);
                PreferenceUtils.setBoolean("cloose_filter_passenger", true);
                sendBroadcast(intent);
                finish();
                break;
        }
    }

    private void showChooseCityDialog() {
        // The dialog is built once and reused, so this listener reads the result of every later
        // opening.
        if(dialog == null){
            dialog = new ChooseCityDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The qualified form is needed because the listener's parameter, also named
                    // dialog, shadows the field.
                    city = PassengerFilterActivity.this. dialog.getResult();
                    LogUtil.print("city=="+city);
                    // An empty or null result resets the label to the prompt, while city keeps
                    // that empty value and is sent as is.
                    if(!StringUtils.isEmpty(city)){
                        setText(R.id.tv_city_from,city);
                    }else{
                        setText(R.id.tv_city_from,R.string.text_please_choose);
                    }
                }
            });
        }
        // The current city is handed back after showing, so reopening starts from the last choice.
        if(!dialog.isShowing()){
            dialog.show();
            dialog.setResult(city);
        }
    }

    /**
     * Same flow as showChooseCityDialog, for the destination, using dialog2, city2 and tv_city_to.
     */
    private void showChooseCityDialog2() {
        if(dialog2 == null){
            dialog2 = new ChooseCityDialog(this);
            dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    city2 =dialog2.getResult();
                    LogUtil.print("city2=="+city2);
                    if(!StringUtils.isEmpty(city2)){
                        setText(R.id.tv_city_to,city2);
                    }else{
                        setText(R.id.tv_city_to,R.string.text_please_choose);
                    }
                }
            });
        }
        if(!dialog2.isShowing()){
            dialog2.show();
            dialog2.setResult(city2);
        }
    }

    private void setFilter() {

        // Drops the dash, so "01-05" becomes "0105".
        String maindate=picker.getSelectedItem().toString().replace("-","");
        // A picked day earlier in the calendar than today is in the next year.
        int currentyear = StringUtils.yearOf(maindate);
        String y =currentyear+"";

            String records_hour="";
            String records_min="";


            records_hour=String.valueOf(picker_hour.getSelectedItem());

            records_min=String.valueOf(picker_sec.getSelectedItem());

            // This local shadows the display field. It is built from the pickers' current items,
            // not from tv_starttime. For example, "01-05", "08" and "30" give the year followed
            // by "01050830".
            String starttime= y+maindate+records_hour+records_min;
            filter.setStarttime(starttime);

        // gender, city and city2 hold the last choices, including those replayed by setData.
        filter.setSex(gender);
        filter.setCity(city);
        filter.setCity2(city2);

        // Saved as JSON so the next onCreate can restore it; the same object also goes into the
        // broadcast under "filter_passenger".
        PreferenceUtils.setString("filter_passenger",JsonBeanUitls.bean2json(filter));
        PreferenceUtils.setBoolean("cloose_filter_passenger", false);
        Intent intent = new Intent();
        intent.setAction("filter_passenger");
        intent.putExtra("filter_passenger",filter);
        sendBroadcast(intent);
        finish();
    }

    /**
     * Resets all three buttons to gray, then highlights the one at position 0, 1 or 2 and sets
     * gender and tv_sex to match; any other value leaves all gray and gender unchanged.
     */
    private void changeBtnStyle(int position) {
        text_sex_unlimit.setBackgroundResource(R.drawable.bg_shape_corner_gray_sex);
        text_woman.setBackgroundResource(R.drawable.bg_shape_corner_gray_sex);
        text_man.setBackgroundResource(R.drawable.bg_shape_corner_gray_sex);
        if (position == 0) {
            text_sex_unlimit.setBackgroundResource(R.drawable.bg_shape_corner_yellow);
            gender="NA";
            tv_sex.setText(getString(R.string.text_sex_unlimit));
        }
        if (position == 1) {
            text_man.setBackgroundResource(R.drawable.bg_shape_corner_yellow);
            gender="M";
            tv_sex.setText(getString(R.string.text_man));
        }
        if (position == 2) {
            text_woman.setBackgroundResource(R.drawable.bg_shape_corner_yellow);
            gender="F";
            tv_sex.setText(getString(R.string.text_woman));

        }
    }

    @Override
    public void onSelected(ScrollPickerView view, int position) {
        if (view.getId() == R.id.picker) {
            String maindate=AppContext.data.get(position).toString();
            // Keeps everything from index 5, so "01-01 00:00" with item "01-05" becomes "01-05
            // 00:00"; this assumes five-character date items.
            starttime = maindate + starttime.substring(5,starttime.length());
            tv_starttime.setText(starttime);
            // weektime follows the picked date; initView starts it on the first day.
            weektime =starttime.substring(0,5);
            // Gives "yyyy-MM-dd". For example, item "01-05" becomes the year followed by "-01-05";
            // a day earlier in the calendar than today is in the next year.
            weektime=StringUtils.yearOf(weektime)+"-"+weektime;
        }
        if (view.getId() == R.id.picker_hour) {
            String maintime=starttime.substring(0,6);
            // Keeps "MM-dd " and the last three characters ":mm", so "01-05 00:00" with hour "08"
            // gives "01-05 08:00".
            starttime = maintime+AppContext.hour.get(position).toString()+starttime.substring(starttime.length()-3,starttime.length());
            tv_starttime.setText(starttime);

        }
        if (view.getId() == R.id.picker_sec) {
            // Keeps the first nine characters up to the colon and appends the minute, for example
            // "01-05 08:" plus "30".
            starttime = starttime.substring(0,9)+AppContext.sec.get(position).toString();
        }
        // Every branch ends here, so this call replaces the earlier setText calls and the label
        // shows the time, two spaces and the weekday of weektime.
        tv_starttime.setText(starttime+"  "+StringUtils.getWeek(weektime));

    }
}
