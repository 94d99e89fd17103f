/*
 * Lets a passenger build and submit a ride request. The form covers gender, age and height ranges,
 * departure month-day, hour and minute, a typed or recorded comment, and a route returned by the
 * route-setting screen. Pickers, seek bars, dialogs and the activity result write into shared
 * fields, and postPassengerMission reads them all, validates them and sends one multipart request.
 * The age and height bounds are static, so a range chosen on one instance is still set when the
 * screen next opens. The record button uses a 100 ms handler tick to tell a tap, which plays the
 * last recording, from a long press, which records.
 */
package club.dorletia.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.utils.AudioRecoderUtils;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.LogUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.StringUtils;
import club.dorletia.app.utils.TDevice;
import club.dorletia.app.view.EditAgeRangeDialog;
import club.dorletia.app.view.EditHeightRangeDialog;
import club.dorletia.app.view.MicDialog;
import club.dorletia.app.view.ScrollPickerView;
import club.dorletia.app.view.SeekBarPressure;
import club.dorletia.app.view.StringScrollPicker;

import com.google.android.gms.maps.model.LatLng;
import com.lidroid.xutils.http.client.multipart.content.FileBody;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 乘客下发任务
 */
public class PostTaskPassengerActivity extends BaseActivity implements
        SeekBarPressure.OnSeekBarChangeListener,ScrollPickerView.OnSelectedListener{

    //性别
    String gender = "NA";

    //年龄
    static int years_start = 18, years_end = 70;
    //身高
    static int height_from = 130, height_to = 220;


    /**
     * tv_starttime shows starttime, plus the weekday once a date has been picked; tv_sex mirrors
     * the highlighted gender option.
     */
    TextView tv_age, tv_height, tv_comment,
            text_sex_unlimit,text_man,text_woman,tv_sex,tv_starttime;

    EditText et_comment;
    SeekBarPressure seekBar_age, seekBar_height;
    /**
     * picker chooses the "MM-dd" day, picker_hour the hour and picker_sec the minute; their items
     * are spliced into starttime and the post fields.
     */
    StringScrollPicker picker,picker_hour,picker_sec;

    /**
     * radio_text checked means a typed comment is sent; otherwise the recorded voice file is sent.
     */
    RadioButton radio_text, radio_record;

    MicDialog micDialog;
    /**
     * recoderUtils writes the recording; its onStop callback builds a new player for it.
     */
    AudioRecoderUtils recoderUtils;


    //录音按钮
    Button btn_record;

    //起始经纬度
    double location_from_lat, location_from_long,
            location_to_lat, location_to_long;
    //起始地
    String from_name, to_name;
    //起始城市
    String from_city_name,to_city_name;


    /**
     * The route screen returns two point pairs; onActivityResult uses from_latlng/to_latlng when
     * present and falls back to from/to.
     */
    LatLng from,
            to;

    LatLng from_latlng,
            to_latlng;

    //录音播放
    MediaPlayer mp;

     /*时间*/
     int time;
     /**
      * Set on release or once recording starts, so later ticks stop counting toward the long-press
      * threshold.
      */
     boolean stop_time_add;
     /**
      * Press length in milliseconds that separates a tap (play) from a long press (record).
      */
     int onclick_time=500;
    /**
     * Each tick adds 100 ms to time. ACTION_DOWN sends the first tick at once, and the rest follow
     * every 100 ms, so time reads 100, 200, 300, 400, 500. Recording starts at the fifth tick,
     * about 400 ms after the press.
     */
    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // time grows even after a stop, so the check below must be on stop_time_add and not on
            // time.
            time=time+100;
            if(stop_time_add){
                return;
            }
            if(time>=onclick_time){
                stop_time_add=true;
                btn_record.setPressed(true);
                micDialog.setStatus(getString(R.string.text_recording));
                micDialog.show();
                recoderUtils.startRecord();
            }
            // Reposts only while under the threshold, so the chain ends by itself once recording
            // starts.
            if(time<onclick_time){
                handler.sendEmptyMessageDelayed(1,100);
            }
        }
    };

    /**
     * Fixed "MM-dd HH:mm" layout; onSelected splices picker values in at offsets 0, 6 and 9, so
     * every picker item must be two characters.
     */
    String starttime="01-01 00:00";
    /**
     * "yyyy-MM-dd" string for StringUtils.getWeek, built only when a day is picked.
     */
    String weektime="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_task_passenger);

        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        tv_age = (TextView) getViewByIdToClick(R.id.tv_age);
        tv_height = (TextView) getViewByIdToClick(R.id.tv_height);
        getViewByIdToClick(R.id.btn_post);
        getViewByIdToClick(R.id.ll_map_bg);
        tv_comment=(TextView)getViewById(R.id.tv_comment);
        text_sex_unlimit=(TextView)getViewByIdToClick(R.id.text_sex_unlimit);
        text_man=(TextView)getViewByIdToClick(R.id.text_man);
        text_woman=(TextView)getViewByIdToClick(R.id.text_woman);
        tv_sex=(TextView)getViewByIdToClick(R.id.tv_sex);
        tv_starttime=(TextView)getViewById(R.id.tv_starttime);

        et_comment=(EditText)getViewById(R.id.et_comment);
        btn_record = (Button) getViewByIdToClick(R.id.btn_record);
        radio_text=(RadioButton)getViewByIdToClick(R.id.radio_text);
        radio_text.setSelected(true);
        radio_record=(RadioButton)getViewById(R.id.radio_record);

        seekBar_age = (SeekBarPressure) getViewById(R.id.seekBar_age);
        // The bar works in offsets from 18 over a length of 52; onProgressChanged adds 18 back, so
        // progress 0 to 52 maps to ages 18 to 70.
        seekBar_age.setLenght(70 - 18);
        seekBar_age.setMin(18);
        tv_age.setText(getString(R.string.text_user_edit_choose));
        seekBar_age.setOnSeekBarChangeListener(this);

        seekBar_height = (SeekBarPressure) getViewById(R.id.seekBar_height);
        // Height offsets span 90 and map back to 130 to 220 cm in onProgressChanged.
        seekBar_height.setLenght(220 - 130);
        seekBar_height.setMin(130);
        tv_height.setText(getString(R.string.text_user_edit_choose));
        seekBar_height.setOnSeekBarChangeListener(this);

        tv_starttime.setText(starttime);

        picker =(StringScrollPicker)getViewByIdToClick(R.id.picker);
        picker_hour =(StringScrollPicker)getViewByIdToClick(R.id.picker_hour);
        picker_sec =(StringScrollPicker)getViewByIdToClick(R.id.picker_sec);

        picker.setData(AppContext.data);
        picker_hour.setData(AppContext.hour);
        picker_sec.setData(AppContext.sec);

        // Initial selections are the first day, the middle hour index (size/2) and the first
        // minute entry; starttime keeps its default text until a picker fires.
        picker.setSelectedPosition(0);
        picker_hour.setSelectedPosition(AppContext.hour.size()/2);
        picker_sec.setSelectedPosition(0);

        picker.setOnSelectedListener(this);
        picker_hour.setOnSelectedListener(this);
        picker_sec.setOnSelectedListener(this);

        recoderUtils = new AudioRecoderUtils();
        // One fixed file name, so each new recording replaces the previous one.
        recoderUtils.setFileName("record.amr");
        micDialog = new MicDialog(this);

        //长按录音，点击播放语音
        btn_record.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps a scrolling parent from taking over the gesture, so ACTION_UP still
                // reaches this listener after a long hold.
                ViewParent parent = v.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }

                // Returning false at the end lets the button's own touch handling still run.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stop_time_add = false;
                        time = 0;
                        handler.sendEmptyMessage(1);
                        break;
                    case MotionEvent.ACTION_UP:
                        stop_time_add = true;
                        //播放录音
                        if (time < onclick_time) {
                            // A tap before anything has been recorded does nothing.
                            if(mp==null){
                                return false;
                            }
                            mp.start();
                            micDialog.setCancelable(false);
                            micDialog.setStatus(getString(R.string.text_playing));
                            micDialog.show();

                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    micDialog.dismiss();

                                }
                            });
                            break;

                        } else {
                            // Long-press release: stopping the recorder ends in onStop, which
                            // rebuilds the player for the new file.
                            btn_record.setPressed(false);
                            micDialog.dismiss();
                            recoderUtils.stopRecord();//录音完成
                            break;
                        }
                }
                return false;
            }
        });

        //录音结束回调
        recoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
            @Override
            public void onUpdate(int db, long time) {
                //录音时的动态音量
                micDialog.setLevel(db);
            }

            @Override
            public void onStop(String filePath) {
                // The previous player is released before being replaced, so only one is held at a
                // time.
                if(mp!=null){
                    mp.release();
                }

                // The file is opened through the app's FileProvider authority (package name +
                // ".fileprovider"); create returns null if the file can't be played, and then the
                // button text stays unchanged.
                mp = MediaPlayer.create(PostTaskPassengerActivity.this,FileProvider.getUriForFile(PostTaskPassengerActivity.this,
                        getPackageName()+".fileprovider",new File(filePath)));
                if(mp==null){
                    return;
                }
                int duration = mp.getDuration();
                // Duration in whole seconds plus one, e.g. 2300 ms gives "3 s" and exactly 2000 ms
                // also gives "3 s".
                btn_record.setText((duration / 1000 + 1) + " s "+getString(R.string.text_click_playing));
            }
        });

        //microDIalog退出
        micDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the mic dialog drops any pending tick, so a press-and-hold timer
                // can't start recording afterward.
                handler.removeMessages(1);
            }
        });

        // Only the label text changes here; postPassengerMission reads radio_text.isChecked()
        // directly.
        radio_text.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    tv_comment.setText(getString(R.string.text_comment_text));
                }else{
                    tv_comment.setText(getString(R.string.text_comment_record));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            //性别选择
            case R.id.text_man:
                changeBtnStyle(1);
                break;
            case R.id.text_sex_unlimit:
                changeBtnStyle(0);
                break;
            case R.id.text_woman:
                changeBtnStyle(2);
                break;

                //路线调整
            case R.id.ll_map_bg:
                // The current route is passed back only once a start name exists, so the route
                // screen can open on it; otherwise the bundle goes out empty. Both language
                // branches open the same screen.
                Bundle bundle = new Bundle();
                if (!StringUtils.isEmpty(from_name)) {
                    bundle.putParcelable("from_latlng", from_latlng);
                    bundle.putParcelable("to_latlng", to_latlng);
                    bundle.putParcelable("from", from);
                    bundle.putParcelable("to", to);

                    bundle.putString("from_name", from_name);
                    bundle.putString("to_name", to_name);

                    bundle.putString("from_city_name", from_city_name);
                    bundle.putString("to_city_name", to_city_name);
                }
                if(TDevice.getSystemLang().equals("zh_cn")){
                    openActivity(GGRouteSettingActivity.class, bundle);
                }else{
                    openActivity(GGRouteSettingActivity.class, bundle);
                }
                break;

            case R.id.btn_post:
                postPassengerMission();
                break;

            //设置年龄范围
            case R.id.tv_age:
                final EditAgeRangeDialog ageDialog = new EditAgeRangeDialog(this);

                ageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Only a dialog result of 1 copies the range into the label and the static
                        // bounds; any other dismissal keeps the previous range.
                        if (ageDialog.getResult() == 1) {
                            tv_age.setText(ageDialog.getMin() + getString(R.string.text_zhi) + ageDialog.getMax() + getString(R.string.text_age));
                            years_start = ageDialog.getMin();
                            years_end = ageDialog.getMax();
                        }
                    }

                });
                // The current bounds are pushed into the dialog after it is shown.
                ageDialog.show();
                ageDialog.setMax(years_end);
                ageDialog.setMin(years_start);
                break;

            //设置身高范围
            case R.id.tv_height:
                final EditHeightRangeDialog heightDialog = new EditHeightRangeDialog(this);

                heightDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (heightDialog.getResult() == 1) {
                            tv_height.setText(heightDialog.getMin() + getString(R.string.text_zhi) + heightDialog.getMax() + "cm");
                            height_from = heightDialog.getMin();
                            height_to = heightDialog.getMax();
                        }
                    }

                });
                heightDialog.show();
                heightDialog.setMax(height_to);
                heightDialog.setMin(height_from);
                break;

        }

        // Runs after every click, so the start-time label is redrawn without the weekday suffix
        // that onSelected adds.
        tv_starttime.setText(starttime);
    }

    /**
     * Greys all three options, then highlights one: 0 is "NA", 1 is "M", 2 is "F". Any other value
     * leaves all grey and gender unchanged.
     */
    private void changeBtnStyle(int type){
        text_sex_unlimit.setBackgroundResource(R.drawable.bg_shape_corner_gray_sex);
        text_woman.setBackgroundResource(R.drawable.bg_shape_corner_gray_sex);
        text_man.setBackgroundResource(R.drawable.bg_shape_corner_gray_sex);

        if(type==0){
            text_sex_unlimit.setBackgroundResource(R.drawable.bg_shape_corner_yellow);
            gender="NA";
            tv_sex.setText(getString(R.string.text_sex_unlimit));
        }
        if(type==1){
            text_man.setBackgroundResource(R.drawable.bg_shape_corner_yellow);
            gender="M";
            tv_sex.setText(getString(R.string.text_man));
        }
        if(type==2){
            text_woman.setBackgroundResource(R.drawable.bg_shape_corner_yellow);
            gender="F";
            tv_sex.setText(getString(R.string.text_woman));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 10000 are read; any other result leaves the route fields
        // as they were.
        if (resultCode == Activity.RESULT_OK && requestCode == 10000) {
            from_latlng = data.getParcelableExtra("from_latlng");
            to_latlng = data.getParcelableExtra("to_latlng");
            from= data.getParcelableExtra("from");
            to= data.getParcelableExtra("to");

            // Either pair must be complete: to_latlng is read whenever from_latlng is present, and
            // to whenever it is absent.
            if(from_latlng!=null){
                location_from_lat = from_latlng.latitude;
                location_from_long = from_latlng.longitude;

                location_to_long = to_latlng.longitude;
                location_to_lat = to_latlng.latitude;
            }else{
                location_from_lat = from.latitude;
                location_from_long = from.longitude;

                location_to_long = to.longitude;
                location_to_lat = to.latitude;
            }

            from_name = data.getStringExtra("from_name");
            from_city_name = data.getStringExtra("from_city_name");

            to_name = data.getStringExtra("to_name");
            to_city_name = data.getStringExtra("to_city_name");

            setText(R.id.tv_from, from_name);
            setText(R.id.tv_to, to_name);

        }
    }

    /**
     * 发布乘客任务
     */
    private void postPassengerMission() {

        // The entity is local, so parts added before a failed check are simply discarded when the
        // method returns.
        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("gender", gender);
        entity.addPart("years_start", years_start + "");
        entity.addPart("years_end", years_end + "");

        entity.addPart("height_from", height_from + "");
        entity.addPart("height_to", height_to + "");
        // Picker items look like "03-05"; removing the dash gives the "MMdd" digits, here "0305".
        String date= picker.getSelectedItem().toString().replace("-","");

        SimpleDateFormat df = new SimpleDateFormat("MMdd");
        Date time = new Date();

        String hour="";
        String minutes="";

        // Pads the current hour and minute to two digits so they line up with the two-digit picker
        // values.
        if(time.getHours()<10){
            hour="0"+time.getHours();
        }else{
            hour=time.getHours()+"";
        }

        if(time.getMinutes()<10){
            minutes="0"+time.getMinutes();
        }else{
            minutes=time.getMinutes()+"";
        }

        // Current time as MMddHHmm, e.g. March 5 at 09:07 gives "03050907", which parses as
        // 3050907. Both numbers have the same digit layout, so integer order matches time order;
        // December 31 23:59 (12312359) still fits in an int.
        int now=Integer.valueOf(df.format(time)+hour+minutes);
        // Chosen time in the same layout, e.g. "0305" + "14" + "30" gives 3051430, which is later
        // than the example above and passes.
        int chosen=Integer.valueOf(date+String.valueOf(picker_hour.getSelectedItem())+String.valueOf(picker_sec.getSelectedItem()));

        LogUtil.print(now+"=="+chosen);

        // The departure must be strictly later than now, so equal minutes are rejected. A picked day
        // earlier in the calendar than today belongs to the next year, which is always later.
        int year=StringUtils.yearOf(date);
        // Equal values, such as picking the current minute, count as too early.
        if(year==Calendar.getInstance().get(Calendar.YEAR)&&now>=chosen){
            showToast(R.string.text_need_later);
            return;
        }


        // The departure's year followed by the "MMdd" string, e.g. the year then "0305".
        entity.addPart("launch_date", year+date);
        entity.addPart("launchtime_hour", picker_hour.getSelectedItem()+"");
        entity.addPart("launchtime_sec", picker_sec.getSelectedItem()+"");

        // The comment check runs before the route check, so the user sees missing-comment or
        // missing-recording problems first.
        if(radio_text.isChecked()){
            if(StringUtils.isEmpty(et_comment.getText().toString())){
                showToast(R.string.text_need_comment);
                return;
            }
            entity.addPart("comment_text", et_comment.getText().toString());
        }else{
            // A null path means nothing has been recorded yet.
            if (recoderUtils.getFilePath() == null) {
                showToast(getString(R.string.text_need_record_file));
                return;
            }
            entity.addPart("voice", new FileBody(new File(recoderUtils.getFilePath())));
        }

        // A coordinate of exactly 0 is read as not yet set, so the route must have come back from
        // the route screen.
        if (StringUtils.isEmpty(from_name) || StringUtils.isEmpty(to_name)
                ||  location_from_long == 0 || location_from_lat == 0
                || location_to_long == 0 || location_to_lat == 0
                ) {
            showToast(getString(R.string.text_route_plan_edit));
            return;
        }

        entity.addPart("place_from", from_name);
        entity.addPart("place_from_city", from_city_name);
        entity.addPart("location_from_long", location_from_long + "");
        entity.addPart("location_from_lat", location_from_lat + "");

        entity.addPart("place_to", to_name);
        entity.addPart("place_to_city", to_city_name);
        entity.addPart("location_to_long", location_to_long + "");
        entity.addPart("location_to_lat", location_to_lat + "");

        new HttpUtil().send("https://api.rideshare.example/index.php/api_mission/postPassengerMission", entity, getString(R.string.text_uploading_data), new
                OnHttpLoadListener() {
                    @Override
                    public void onSuccess(String t) {
                        try {
                            JSONObject json = new JSONObject(t);
                            // Code 1 means success: a "refresh" broadcast tells listening screens
                            // to reload, and this screen closes. Any other code shows the server's
                            // msg; parse errors are only printed.
                            if (json.getInt("code") == 1) {
                                showToast(getString(R.string.text_posttask_success));
                                Intent intent= new Intent();
                                intent.setAction("refresh");
                                sendBroadcast(intent);

                                finish();
                            } else {
                                showToast(json.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String strMsg) {
                        showToast(R.string.toast_network_fail);
                    }
                });
    }

    @Override
    public void onProgressChanged(SeekBarPressure SeekBarPressure, double
            Progress_low, double Progress_high) {
        // Tells the two bars apart by view id and maps progress back to real units, e.g. low 2.0
        // and high 40.0 on the age bar give 20 to 58.
        if (seekBar_age.getId() == SeekBarPressure.getId()) {
            years_start = (int) Progress_low + 18;
            years_end = (int) Progress_high + 18;
            tv_age.setText(years_start + getString(R.string.text_zhi) + years_end + getString(R.string.text_age));

        } else if (seekBar_height.getId() == SeekBarPressure.getId()) {
            height_from = (int) Progress_low + 130;
            height_to = (int) Progress_high + 130;
            tv_height.setText(height_from + getString(R.string.text_zhi) + height_to + "cm");

        }
    }

    /**
     * Required by the seek-bar listener interface; nothing happens before or after a drag.
     */
    @Override
    public void onProgressAfter() {

    }

    @Override
    public void onProgressBefore() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player exists only after a recording has finished, so it may be null here.
        if(mp!=null){
            mp.release();
        }
    }

    @Override
    public void onBackPressed() {

        // Back only leaves the screen once the user confirms the exit dialog.
        DialogUtil.showCommonDialog(this, getString(R.string.text_post_mission_exit), new DialogUtil.OnYesListener() {
            @Override
            public void onYes() {
                PostTaskPassengerActivity.super.onBackPressed();
            }
        });

    }


    @Override
    public void onSelected(ScrollPickerView view, int position) {

        // Replaces the "MM-dd" prefix and keeps " HH:mm", e.g. "01-01 00:00" with "03-05" picked
        // becomes "03-05 00:00".
        if (view.getId() == R.id.picker) {
            String temp=AppContext.data.get(position).toString();
            starttime=temp+starttime.substring(5,starttime.length());

            weektime=starttime.substring(0,5);
            // Adds the year to form "yyyy-MM-dd" for the weekday lookup: a day earlier in the
            // calendar than today is in the next year. weektime stays empty until a date is picked.
            weektime=StringUtils.yearOf(weektime)+"-"+weektime;
        }

        if (view.getId() == R.id.picker_hour) {
            // Keeps "MM-dd " and the last three characters ":mm" around the new hour, e.g. "03-05
            // 00:00" with 14 gives "03-05 14:00".
            String temp=starttime.substring(0,6);
            String hour=AppContext.hour.get(position).toString();
            starttime=temp+hour+starttime.substring(starttime.length()-3,starttime.length());
        }

        if (view.getId() == R.id.picker_sec) {
            // Keeps "MM-dd HH:" and appends the minute, e.g. "03-05 14:" + "30".
            String temp=starttime.substring(0,9);
            String sec=AppContext.sec.get(position).toString();
            starttime=temp+sec;
        }

        // Shows the start time followed by the weekday for weektime.
        tv_starttime.setText(starttime+"  "+ StringUtils.getWeek(weektime));
    }

}
