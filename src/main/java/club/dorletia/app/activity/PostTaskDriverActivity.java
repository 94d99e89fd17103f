/*
 * Collects a driver's trip offer and posts it to the server as a multipart form. The offer holds
 * the wanted passenger gender, age and height ranges, a vehicle type or one of up to three of the
 * user's cars, a departure day, hour and minute from three scroll pickers, a route returned by the
 * route screen, and either a typed comment or a recorded voice note. onCreate builds the views and
 * then loads the user's cars. Clicks and picker and seek bar callbacks write their choices into
 * fields, onActivityResult fills in the route, and postDriverMission checks those fields and sends
 * them. A Handler timer on the record button tells a short tap, which plays the last recording,
 * from a long press, which records.
 */
package club.dorletia.app.activity;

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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.bean.Car;
import club.dorletia.app.utils.AudioRecoderUtils;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.HttpUtil;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.multipart.content.FileBody;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives both seek bars' range changes and the three pickers' selections through the two
 * interfaces; the view argument's id tells which control fired.
 */
public class PostTaskDriverActivity extends BaseActivity implements SeekBarPressure.OnSeekBarChangeListener, 
ScrollPickerView.OnSelectedListener {
	
	SeekBarPressure seekBar_age,seekBar_height;
	TextView tv_age,tv_height,tv_sex,tv_starttime;
	TextView text_sex_unlimit,text_man,text_woman,text_sort_jiche,text_sort_zhongji,text_sort_qiche;
	LatLng from_latlng,to_latlng;
	double location_from_long,location_from_lat,location_to_long,location_to_lat;
	LatLng from,to;
	/**
	 * gender is sent as "NA", "M" or "F". car_type starts at "2", which is what the first
	 * vehicle-sort button sets. car_id stays null until a car row is picked, and postDriverMission
	 * refuses to send while it is null.
	 */
	String gender = "NA",car_type = "2",car_id = null;
	String from_name,to_name,from_city_name,to_city_name;
	
	/**
	 * These are static, so the last chosen ranges carry over to later instances of this activity
	 * in the same process. initView still resets the labels to the "choose" text.
	 */
	static int years_start = 18,years_end = 70;
	static int height_from = 130,height_to = 220;
	
	EditText et_comment;
	//录音
	MediaPlayer mp;//播放音频是用的
	Button btn_record; 	
	RadioButton radio_text,radio_record;	
	AudioRecoderUtils recoderUtils;	
	
	MicDialog micDialog;
	
	/**
	 * onclick_time is the long-press threshold in milliseconds. time counts up in 100 ms steps,
	 * one step per handler message.
	 */
	int onclick_time = 500, time;	
	
	// Long press starts recording once onclick_time has elapsed
	Handler handler = new Handler() {
		// Each message adds 100 to time, then either starts recording or schedules the next tick.
		// ACTION_DOWN sends the first message at once, so the fifth message, about 400 ms after
		// the press, brings time to 500 and starts recording.
		public void handleMessage(Message msg) {
			time = time + 100;
			// The increment runs before this check, so a tick still queued after release bumps
			// time but schedules nothing more.
			if(stop_time_add)
				return;
			if(time>=onclick_time){
				stop_time_add = true;
				btn_record.setPressed(true);
				micDialog.setStatus(getString(R.string.text_recording));
				micDialog.show();
				recoderUtils.startRecord();
			}
			if(time<onclick_time){
				handler.sendEmptyMessageDelayed(1, 100);
			}
		};
	};

	/**
	 * Set false on press, and set true on release or when recording starts. Either way it ends the
	 * tick chain in the handler.
	 */
	boolean stop_time_add;

	List<Car> cars = new ArrayList<>();
	RelativeLayout rl_choose_car,rl_car_1,rl_car_2,rl_car_3;
	ImageView img_car_1,img_car_2,img_car_3;
	TextView tv_choose_car,tv_car_1,tv_car_2,tv_car_3;

	StringScrollPicker picker;
	StringScrollPicker picker_hour;
	StringScrollPicker picker_sec;

	/**
	 * Kept in the fixed form "MM-dd HH:mm". onSelected splices by position: the date is chars 0–4,
	 * the hour chars 6–7 and the minute chars 9–10.
	 */
	String starttime = "01-01 00:00";

	TextView tv_comment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_post_task_driver);		
		initView();
		getMyCars();
	}
	
	protected void initView() {
		super.initView();
		tv_age = (TextView) getViewByIdToClick(R.id.tv_age);
		tv_height = (TextView) getViewByIdToClick(R.id.tv_height);
		getViewByIdToClick(R.id.btn_post);
		getViewByIdToClick(R.id.ll_map_bg);
		tv_comment = (TextView) getViewById(R.id.tv_comment);
		
		text_sex_unlimit = (TextView) getViewByIdToClick(R.id.text_sex_unlimit);
		text_man = (TextView) getViewByIdToClick(R.id.text_man);
		text_woman = (TextView) getViewByIdToClick(R.id.text_woman);
		
		text_sort_jiche = (TextView) getViewByIdToClick(R.id.text_sort_jiche);
		text_sort_zhongji = (TextView) getViewByIdToClick(R.id.text_sort_zhongji);
		text_sort_qiche = (TextView) getViewByIdToClick(R.id.text_sort_qiche);
		
		tv_sex = (TextView) getViewByIdToClick(R.id.tv_sex);
		tv_starttime = (TextView) getViewById(R.id.tv_starttime);
		
		et_comment = (EditText) getViewById(R.id.et_comment);
		
		btn_record = (Button) getViewByIdToClick(R.id.btn_record);
		radio_text = (RadioButton) getViewByIdToClick(R.id.radio_text);
		radio_text.setSelected(true);
		radio_record = (RadioButton) getViewById(R.id.radio_record);
		
		seekBar_age = (SeekBarPressure) getViewById(R.id.seekBar_age);
		// The bar spans 52 steps starting at 18. onProgressChanged adds 18 back, so a left thumb
		// at 7 gives age 25.
		seekBar_age.setLenght(70-18);
		seekBar_age.setMin(18);
		tv_age.setText(getString(R.string.text_user_edit_choose));		
		seekBar_age.setOnSeekBarChangeListener(this);
		
		seekBar_height = (SeekBarPressure) getViewById(R.id.seekBar_height);
		seekBar_height.setLenght(220-130);
		seekBar_height.setMin(130);
		tv_height.setText(getString(R.string.text_user_edit_choose));
		seekBar_height.setOnSeekBarChangeListener(this);

		tv_starttime.setText(starttime);
		picker = (StringScrollPicker) getViewByIdToClick(R.id.picker);
		picker_hour = (StringScrollPicker) getViewByIdToClick(R.id.picker_hour);
		picker_sec = (StringScrollPicker) getViewByIdToClick(R.id.picker_sec);

		tv_choose_car = (TextView) getViewById(R.id.tv_choose_car);
		tv_car_1 = (TextView) getViewById(R.id.tv_car_1);
		tv_car_2 = (TextView) getViewById(R.id.tv_car_2);
		tv_car_3 = (TextView) getViewById(R.id.tv_car_3);

		img_car_1 = (ImageView) getViewById(R.id.img_car_1);
		img_car_2 = (ImageView) getViewById(R.id.img_car_2);
		img_car_3 = (ImageView) getViewById(R.id.img_car_3);

		rl_choose_car = (RelativeLayout) getViewByIdToClick(R.id.rl_choose_car);
		rl_car_1 = (RelativeLayout) getViewByIdToClick(R.id.rl_car_1);
		rl_car_2 = (RelativeLayout) getViewByIdToClick(R.id.rl_car_2);
		rl_car_3 = (RelativeLayout) getViewByIdToClick(R.id.rl_car_3);

		picker.setData(AppContext.data);
		picker_hour.setData(AppContext.hour);
		picker_sec.setData(AppContext.sec);
		picker.setSelectedPosition(0);
		// The hour picker opens on the middle entry of its list, while the day and minute pickers
		// open on their first entry.
		picker_hour.setSelectedPosition(AppContext.hour.size()/2);
		picker_sec.setSelectedPosition(0);
		picker.setOnSelectedListener(this);
		picker_hour.setOnSelectedListener(this);
		picker_sec.setOnSelectedListener(this);

		recoderUtils = new AudioRecoderUtils();
		// The recorder writes to this file name. onStop later reports the full path, which is used
		// to build the playback player.
		recoderUtils.setFileName("record.amr"); // 设置录音文件名    	
		
		micDialog = new MicDialog(PostTaskDriverActivity.this);
		
		btn_record.setOnTouchListener(new View.OnTouchListener() {						
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops a scrolling parent from taking the gesture while the button is held for
				// recording.
				ViewParent parent = v.getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);// 不给父组件干扰
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					stop_time_add = false;
					time = 0;
					handler.sendEmptyMessage(1);
					break;
				// On release, time tells the cases apart. Under 500 ms it is a tap, which plays
				// the last recording if a player exists. Otherwise recording was running and is
				// stopped, which in turn fires onStop.
				case MotionEvent.ACTION_UP:
					stop_time_add = true;
					if (time < onclick_time) {						
						if(mp==null)
							return false;
						mp.start();							                        
						micDialog.setCancelable(false);
						micDialog.setStatus(getString(R.string.text_playing));
	                    micDialog.show();	                    
	                    // Set after start(). It closes the "playing" dialog when playback
	                    // finishes.
	                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								micDialog.dismiss();
							}
						});	                        
					} else {
						btn_record.setPressed(false);
						micDialog.dismiss();
						recoderUtils.stopRecord();
					}
					break;
				}
				// Returning false lets the button's normal touch and click handling run as well.
				return false;
			}
		});

		recoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
			@Override
			public void onUpdate(int db, long time) {
				micDialog.setLevel(db);
			}

			@Override
			public void onStop(String filePath) {
				if(mp!=null)
					mp.release();
				// Any earlier player is released before a new one is built for the fresh file. The
				// file is opened through a FileProvider URI with the package name plus
				// ".fileprovider" as the authority. MediaPlayer.create returns null if it cannot
				// prepare the file, and then the label is left unchanged.
				mp = MediaPlayer.create(PostTaskDriverActivity.this, FileProvider.getUriForFile(PostTaskDriverActivity.this, getPackageName() + ".fileprovider", new File(filePath)));
				if(mp==null)
					return;
				
				//设置控件上显示的时长
				int duration = mp.getDuration();		
				// The duration is in milliseconds, and the label rounds up by adding one second
				// after integer division. For example, 2300 ms shows "3 s" and exactly 2000 ms
				// also shows "3 s".
				btn_record.setText((duration/1000+1)+" s "+getString(R.string.text_click_playing));
			}
		});
		
		micDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// 取消message
				handler.removeMessages(1);
			}
		});
		
		radio_text.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switches the comment section's caption between the text mode and the voice mode.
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
		case R.id.tv_age:
			// A result of 1 counts as confirmed. Only then are the label and the static range
			// updated; any other dismissal keeps the old range. The current range is handed to the
			// dialog after show().
			final EditAgeRangeDialog ageDialog = new EditAgeRangeDialog(PostTaskDriverActivity.this);
			ageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (ageDialog.getResult() == 1) {
						tv_age.setText(ageDialog.getMin()+getString(R.string.text_zhi)+ageDialog.getMax()+getString(R.string.text_age));
						years_start = ageDialog.getMin();
						years_end = ageDialog.getMax();
					}
				}
			});
			ageDialog.show();
			ageDialog.setMax(years_end);
			ageDialog.setMin(years_start);
			break;		
		case R.id.tv_height:
			// Works the same way as the age dialog, with the label shown in cm.
			final EditHeightRangeDialog heightDialog= new EditHeightRangeDialog(PostTaskDriverActivity.this);
			heightDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (heightDialog.getResult() == 1) {
						tv_height.setText(heightDialog.getMin()+getString(R.string.text_zhi)+heightDialog.getMax()+"cm");
						height_from = heightDialog.getMin();
						height_to = heightDialog.getMax();
					}
				}
			});
			heightDialog.show();
			heightDialog.setMax(height_to);
			heightDialog.setMin(height_from);
			
			break;		
		case R.id.btn_post:
			postDriverMission();	
			break;
		case R.id.ll_map_bg:
			Bundle bundle = new Bundle();
			// A route already chosen, known by a non-empty from_name, is passed back so the route
			// screen can reopen with it. Otherwise the screen gets an empty bundle.
			if(!StringUtils.isEmpty(from_name)){
				bundle.putParcelable("from_latlng", from_latlng);
				bundle.putParcelable("to_latlng", to_latlng);
				bundle.putParcelable("from", from);
				bundle.putParcelable("to", to);
				bundle.putString("from_name", from_name);
				bundle.putString("to_name", to_name);
				bundle.putString("from_city_name", from_city_name);
				bundle.putString("to_city_name", to_city_name);
			}
			if(TDevice.getSystemLang().equals("zh_cn"))
				openActivity(GGRouteSettingActivity.class,bundle);	
			else
				openActivity(GGRouteSettingActivity.class,bundle);	
			break;
			
		case R.id.text_woman:
			changeBtnStyle(2);
			break;
		case R.id.text_man:
			changeBtnStyle(1);
			break;
		case R.id.text_sex_unlimit:
			changeBtnStyle(0);
			break;
			
		case R.id.text_sort_jiche:
			changeBtnStyle2(0);
			break;				
		case R.id.text_sort_zhongji:
			changeBtnStyle2(1);
			break;
		case R.id.text_sort_qiche:
			changeBtnStyle2(2);
			break;
		// Rows 1–3 map to cars indices 0–2 and are only made visible when the list is that long.
		// Picking a row copies the car's id and type, replacing any type set by the vehicle-sort
		// buttons, and then hides all rows.
		case R.id.rl_car_1:
			car_id = cars.get(0).getCar_id();
			car_type = cars.get(0).getCar_type();
			tv_choose_car.setText(car_id);
			rl_car_1.setVisibility(View.GONE);
			rl_car_2.setVisibility(View.GONE);
			rl_car_3.setVisibility(View.GONE);
			break;
		case R.id.rl_car_2:
			car_id = cars.get(1).getCar_id();
			car_type = cars.get(1).getCar_type();
			tv_choose_car.setText(car_id);
			rl_car_1.setVisibility(View.GONE);
			rl_car_2.setVisibility(View.GONE);
			rl_car_3.setVisibility(View.GONE);
			break;
		case R.id.rl_car_3:
			car_id = cars.get(2).getCar_id();
			car_type = cars.get(2).getCar_type();
			tv_choose_car.setText(car_id);
			rl_car_1.setVisibility(View.GONE);
			rl_car_2.setVisibility(View.GONE);
			rl_car_3.setVisibility(View.GONE);
			break;
		// Shows one row per loaded car, up to three. With no cars, nothing appears.
		case R.id.rl_choose_car:
			if(cars.size() >= 1)
				rl_car_1.setVisibility(View.VISIBLE);
			if(cars.size() >= 2)
				rl_car_2.setVisibility(View.VISIBLE);
			if(cars.size() >= 3)
				rl_car_3.setVisibility(View.VISIBLE);
			break;

		}
		// Runs after every click and resets the start-time label to the bare starttime, without
		// the weekday prefix that onSelected adds.
		tv_starttime.setText(starttime);
	}
	
	
	/**
	 * Grays all three gender buttons and then highlights the chosen one. 0 maps to "NA", 1 to "M"
	 * and 2 to "F". Any other value leaves all three gray and gender unchanged.
	 */
	private void changeBtnStyle(int i) {
		text_sex_unlimit.setBackgroundResource(R.drawable.bg_shape_corner_gray_sex);
		text_woman.setBackgroundResource(R.drawable.bg_shape_corner_gray_sex);
		text_man.setBackgroundResource(R.drawable.bg_shape_corner_gray_sex);
		if(i == 0){
			text_sex_unlimit.setBackgroundResource(R.drawable.bg_shape_corner_yellow);
			gender = "NA";
			tv_sex.setText(getString(R.string.text_sex_unlimit));
		}
		if(i == 1){
			text_man.setBackgroundResource(R.drawable.bg_shape_corner_yellow);
			gender = "M";
			tv_sex.setText(getString(R.string.text_man));
		}
		if(i == 2){
			text_woman.setBackgroundResource(R.drawable.bg_shape_corner_yellow);
			gender = "F";
			tv_sex.setText(getString(R.string.text_woman));
		}
	}

	/**
	 * The same pattern for vehicle sort. Button 0 sets car_type "2", button 1 sets "3" and button
	 * 2 sets "1".
	 */
	private void changeBtnStyle2(int i) {
		text_sort_jiche.setBackgroundResource(R.drawable.bg_shape_corner_gray_sex);
		text_sort_zhongji.setBackgroundResource(R.drawable.bg_shape_corner_gray_sex);
		text_sort_qiche.setBackgroundResource(R.drawable.bg_shape_corner_gray_sex);
		if(i == 0){
			text_sort_jiche.setBackgroundResource(R.drawable.bg_shape_corner_yellow);
			car_type = "2";
		}
		if(i == 1){
			text_sort_zhongji.setBackgroundResource(R.drawable.bg_shape_corner_yellow);
			car_type = "3";
		}
		if(i == 2){
			text_sort_qiche.setBackgroundResource(R.drawable.bg_shape_corner_yellow);
			car_type = "1";
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 10000 is used. The from_latlng/to_latlng pair
		// is preferred. When from_latlng is present, to_latlng is read too; otherwise from and to
		// must both be present.
		if(resultCode == RESULT_OK && requestCode == 10000){
			from_latlng = data.getParcelableExtra("from_latlng");
			to_latlng = data.getParcelableExtra("to_latlng");
			from = data.getParcelableExtra("from");
			to = data.getParcelableExtra("to");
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
	 * Posts an empty form. On code 1, the cars list is replaced with the Gson-parsed "data" array,
	 * and up to three rows get the car's small type icon and id. Parse errors are only printed,
	 * and network failure is ignored.
	 */
	private void getMyCars() {
		MyMultipartEntity entity = new MyMultipartEntity();
		new HttpUtil().send("https://app.ridehub.example/index.php/api_activity/getMyCars", entity, null, new OnHttpLoadListener() {
			@Override
			public void onSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getInt("code") == 1) {
						cars.clear();
						List<Car> moreCars = new Gson().fromJson(jo.getString("data"), new TypeToken<List<Car>>(){}.getType());
						cars.addAll(moreCars);
						if(cars.size() >= 1) {
							img_car_1.setImageResource(cars.get(0).getCar_type_src_small());
							tv_car_1.setText(cars.get(0).getCar_id());
						}

						if(cars.size() >= 2){
							img_car_2.setImageResource(cars.get(1).getCar_type_src_small());
							tv_car_2.setText(cars.get(1).getCar_id());
						}

						if(cars.size() >= 3){
							img_car_3.setImageResource(cars.get(2).getCar_type_src_small());
							tv_car_3.setText(cars.get(2).getCar_id());
						}


					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String msg) {
			}
		});
	}

	/**
	 * The checks run in this order: a car is picked, the start is later than now, there is a
	 * comment or a recording, and a route is set. Each failed check shows a toast and returns
	 * before anything is sent.
	 */
	private void postDriverMission() {
		if(car_id == null){
			showToast(getResources().getString(R.string.text_choose_car));
			return;
		}

		MyMultipartEntity entity = new MyMultipartEntity();				
		entity.addPart("gender", gender);
		entity.addPart("years_start", ""+years_start);
		entity.addPart("years_end", ""+years_end);
		entity.addPart("height_from", ""+height_from);
		entity.addPart("height_to", ""+height_to);
		entity.addPart("car_type",car_type);
		entity.addPart("car_id",car_id);

		// The day picker item loses its dashes, so an item of "03-15" becomes "0315".
		String launch_day = picker.getSelectedItem().toString().replace("-","");
		Date dt = new Date();
		SimpleDateFormat sfmDay = new SimpleDateFormat("MMdd");
		// The current hour and minute are zero-padded to two digits, so 9:05 gives "09" and "05".
		String launch_time_hour = dt.getHours()<10?"0"+dt.getHours():dt.getHours()+"";
		String launch_time_min = dt.getMinutes()<10?"0"+dt.getMinutes():dt.getMinutes()+"";

		// The chosen launch time must be later than now (compared as MMddHHmm). A picked day earlier
		// in the calendar than today belongs to the next year, which is always later.
		int launch_year = StringUtils.yearOf(launch_day);
		// Both sides become MMddHHmm integers. Now 03-15 09:05 gives 3150905, and a pick of 03-15
		// 09:00 gives 3150900. Since 3150905 >= 3150900, that pick is rejected. Dropping the
		// leading zero affects both sides alike, and the largest value, 12312359, fits in an int.
		if(launch_year == Calendar.getInstance().get(Calendar.YEAR) && (Integer.valueOf(sfmDay.format(dt)+launch_time_hour+launch_time_min).intValue()>=
				Integer.valueOf(launch_day + String.valueOf(picker_hour.getSelectedItem()) + String.valueOf(picker_sec.getSelectedItem())).intValue())){
			showToast(R.string.text_need_later);
			return;
		}
		// launch_date is the departure's year joined to MMdd, giving yyyyMMdd. The minute value is
		// sent under the name launchtime_sec.
		entity.addPart("launch_date", launch_year + launch_day);
		entity.addPart("launchtime_hour", ""+String.valueOf(picker_hour.getSelectedItem()));
		entity.addPart("launchtime_sec", ""+String.valueOf(picker_sec.getSelectedItem()));

		// In text mode the comment must be non-empty. In voice mode a recorded file path must
		// exist, and that file is uploaded as "voice".
		if(radio_text.isChecked()){
			if(StringUtils.isEmpty(et_comment.getText().toString())){
				showToast(R.string.text_need_comment);
				return;
			}
			entity.addPart("comment_text", et_comment.getText().toString());
		}else{
			if(recoderUtils.getFilePath()==null){
				showToast(getString(R.string.text_need_record_file));
				return;
			}
			entity.addPart("voice", new FileBody(new File(recoderUtils.getFilePath())));
		}
		
		// Route names must be set, and all four coordinates must be non-zero, since 0 is their
		// default before a route returns. A real coordinate of exactly 0 would fail this check.
		if(!StringUtils.isEmpty(from_name) && !StringUtils.isEmpty(to_name)
				&& location_from_long!=0 && location_from_lat!=0 && location_to_long!=0 && location_to_lat!=0){
			entity.addPart("place_from", from_name);
			entity.addPart("place_from_city", from_city_name);
			entity.addPart("location_from_long", ""+location_from_long);
			entity.addPart("location_from_lat", ""+location_from_lat);
			entity.addPart("place_to", to_name);
			entity.addPart("place_to_city", to_city_name);
			entity.addPart("location_to_long", ""+location_to_long);
			entity.addPart("location_to_lat", ""+location_to_lat);
			
			// The third argument is the progress text shown during upload. Code 1 shows success,
			// broadcasts the "refresh" action and closes the screen. Any other code shows the
			// server's "msg".
			new HttpUtil().send("https://app.ridehub.example/index.php/api_mission/postDriverMission", entity, getString(R.string.text_uploading_data), new OnHttpLoadListener() {
				@Override
				public void onSuccess(String json) {
					try {
						JSONObject jo = new JSONObject(json);
						if (jo.getInt("code") == 1) {
							showToast(getString(R.string.text_posttask_success));
							Intent intent = new Intent();
							intent.setAction("refresh");
							sendBroadcast(intent);
							finish();
						}else{
							showToast(jo.getString("msg"));
						}						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}				
				@Override
				public void onFailure(String msg) {
					showToast(R.string.toast_network_fail);
				}
			});
		}else{
			showToast(getString(R.string.text_route_plan_edit));
			return;
		}
	}

	@Override
	public void onProgressChanged(SeekBarPressure seekBar,double minProcess, double maxProcess) {
		// Bars are told apart by view id. Each bar's offset, 18 or 130, is added back to the thumb
		// positions, and the result is written to the same static ranges the dialogs set.
		if(seekBar_age.getId() == seekBar.getId()){
			years_start = (int) minProcess+18;
			years_end = (int) maxProcess+18;
			tv_age.setText(years_start+getString(R.string.text_zhi)+years_end+getString(R.string.text_age));
		}else if(seekBar_height.getId() == seekBar.getId()){
			height_from = (int) minProcess+130;
			height_to = (int) maxProcess+130;
			tv_height.setText(height_from+getString(R.string.text_zhi)+height_to+"cm");
		}
	}

	@Override
	public void onProgressBefore() {
		
	}

	@Override
	public void onProgressAfter() {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the playback player if one was ever created.
		if(mp!=null)
			mp.release();
	}
	
	@Override
	public void onBackPressed() {
		// Leaving needs confirmation. The default back behavior runs only from the dialog's yes
		// callback.
		DialogUtil.showCommonDialog(this, getString(R.string.text_post_mission_exit), new DialogUtil.OnYesListener() {
			@Override
			public void onYes() {
				PostTaskDriverActivity.super.onBackPressed();
			}
		});		
	}

	/**
	 * Holds "yyyy-MM-dd" after the day picker has changed once. Until then it is empty and is
	 * passed to getWeek as is.
	 */
	String weektime = "";
	@Override
	public void onSelected(final ScrollPickerView view, final int position) {
		if (view.getId() == R.id.picker) {
			String date = AppContext.data.get(position).toString();
			// Replaces the date and keeps " HH:mm", so "01-01 09:30" with "03-15" picked becomes
			// "03-15 09:30".
			starttime = date + starttime.substring(5, starttime.length());
			// weektime is only rebuilt when the date picker changes, as yyyy-MM-dd. A day earlier
			// in the calendar than today is in the next year.
			weektime = starttime.substring(0, 5);
			weektime = StringUtils.yearOf(weektime) + "-" + weektime;
		}
		if (view.getId() == R.id.picker_hour) {
			// Keeps "MM-dd " and ":mm" around the new hour, so "03-15 09:30" with "11" becomes
			// "03-15 11:30". This only works if hour items are two characters.
			starttime = starttime.substring(0, 6) + AppContext.hour.get(position).toString() + starttime.substring(starttime.length() - 3, starttime.length());
		}
		if (view.getId() == R.id.picker_sec) {
			// Keeps "MM-dd HH:" and appends the minute, so "03-15 11:30" with "45" becomes "03-15
			// 11:45".
			starttime = starttime.substring(0, 9) + AppContext.sec.get(position).toString();
		}
		tv_starttime.setText(StringUtils.getWeek(weektime) + "  " + starttime);
	}
}
