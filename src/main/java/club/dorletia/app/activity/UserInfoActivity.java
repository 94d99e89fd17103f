/*
 * Shows a member profile screen, for either the signed-in user or another member. onCreate starts
 * three catalog requests for the relationship, interest and character lists. Each success calls
 * getMemberEvalueInfoByID, which goes on only when all three lists are non-empty and, for another
 * member, after getMyPower has set isShow. The profile response reaches setData directly, or
 * through getMyAuth first when it is the user's own profile; setData fills the text, badges, tag
 * flow, album grid and pie chart. The fields isMe, isShow, active_show, todayview and
 * todayview_video are shared between the network callbacks and the click handlers.
 */
package club.dorletia.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.adapter.Photo2Adapter;
import club.dorletia.app.bean.AuthInfo;
import club.dorletia.app.bean.Character;
import club.dorletia.app.bean.Photo;
import club.dorletia.app.bean.Relationship;
import club.dorletia.app.bean.UserInfo;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.LogUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.StringUtils;
import club.dorletia.app.view.CircleTransform;
import club.dorletia.app.view.FlowLayout;
import club.dorletia.app.view.TranslucentScrollView;
import club.dorletia.app.view.piechart.PieChart;
import club.dorletia.app.view.piechart.PieData;

import com.excellence.downloader.Downloader;
import com.excellence.downloader.exception.DownloadError;
import com.excellence.downloader.utils.IListener;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.w10group.completeimageview.CompleteImageView;
import com.w10group.completeimageview.ImageDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemClickListener so that a tap on an album grid cell opens the full-screen image
 * viewer at that position.
 */
public class UserInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	ImageView img_bg;
	ImageView img_head;
	ImageView img_more_car;
	ImageView img_more_personaldata;
	ImageView img_more_video;
	ImageView img_head_big;
	ImageView img_more_ncr;
	TextView tv_name;
	TextView tv_age;
	TextView tv_city;
	TextView tv_brithday;
	TextView tv_gender;
	TextView tv_blood;
	TextView tv_height;
	TextView tv_school;
	TextView tv_career;
	TextView tv_sexorient;
	TextView tv_relationship;
	TranslucentScrollView scrollView;
	FlowLayout fl_type;
	RelativeLayout toolbar;
	LinearLayout linearLayout;
	TextView tv_video_look_at, tv_identify_look_at, tv_cars_look_at,tv_no_criminal_record_look_at,tv_no_criminal_record;
	TextView tv_video, tv_identify, tv_cars;
	GridView grid_view;
	CompleteImageView completeImageView;
	PieChart pieChart;
	UserInfo mUserInfo;
	String member_id;

	/**
	 * The scroll view calls this with an alpha value, and initView turns that value into the
	 * toolbar background alpha.
	 */
	public interface TranslucentListener {
		void onTranslucent(float alpha);
	}

	/**
	 * The three catalog requests replace these lists wholesale, and their non-emptiness gates
	 * getMemberEvalueInfoByID; setData matches the profile's comma-separated ids against them.
	 */
	List<Character> characterList = new ArrayList<>();
	List<Character> interestList = new ArrayList<>();
	List<Relationship> relationshipList = new ArrayList<>();
	ArrayList<PieData> mPieDatas = new ArrayList<>();
	/**
	 * data and urls are indexed like mUserInfo.getAlbum(): entry i is the grid placeholder and URL
	 * of album photo i, which the download callback relies on.
	 */
	List<Photo> data = new ArrayList<>();
	Photo2Adapter adapter;
	List<String> urls = new ArrayList<>();
	/**
	 * mColors and names are parallel six-entry arrays; index i gives the colour and label of pie
	 * slice i, which setData fills from evaluation key "i+1".
	 */
	int[] mColors = {R.color.red, R.color.green,
			R.color.colorPrimary, R.color.green_dark, R.color.colorAccent, R.color.blue};
	int[] names = {R.string.text_user_enthusiasm,
			R.string.text_user_mild,R.string.text_user_polite,
			R.string.text_user_humor, R.string.text_user_introvert, R.string.text_user_quiet };

	/**
	 * initView recomputes this by comparing member_id with the signed-in user's id before any
	 * request returns.
	 */
	boolean isMe = true;
	/**
	 * These stay null until getMyPower fills them; the checks use "N".equals, so null counts as
	 * not "N".
	 */
	String todayview=null;
    String todayview_video=null;
    /**
     * Gate for another member's profile; getMyPower resets it to false and sets it true only once
     * viewing is allowed.
     */
    boolean isShow =false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		// Downloader has to be initialised before download() queues album tasks, and onDestroy
		// releases it.
		Downloader.init(this, 50, 1);
		// May be null when the screen is opened without an extra; initView then substitutes the
		// signed-in user's id.
		member_id=getIntent().getStringExtra("member_id");
		// initView must run before the requests start, because it settles member_id and isMe,
		// which the callbacks read.
		initView();

		// The lists load in parallel, and each success calls getMemberEvalueInfoByID, which waits
		// until all are non-empty, so the profile loads once the slowest one arrives.
		getRelationshipList();
		getInterestList();
		getCharacterList();
	}

	@Override
	protected void initView() {
		super.initView();
		pieChart=(PieChart)findViewById(R.id.pieChart);
		scrollView = (TranslucentScrollView)getViewById(R.id.scrollView);
		toolbar = (RelativeLayout)getViewById(R.id.toolbar);
		img_bg = (ImageView) getViewByIdToClick(R.id.img_bg);
		img_head = (ImageView) getViewByIdToClick(R.id.img_head);
		tv_name = (TextView) getViewById(R.id.tv_name);
		tv_age = (TextView) getViewById(R.id.tv_age);
		tv_city = (TextView) getViewById(R.id.tv_city);
		linearLayout = (LinearLayout) getViewById(R.id.ll_warning);
		getViewByIdToClick(R.id.iv_delete);
		getViewByIdToClick(R.id.ll_album);
		img_more_car = (ImageView) getViewById(R.id.img_more_car);
		img_more_personaldata = (ImageView) getViewById(R.id.img_more_personaldata);
		img_more_video = (ImageView) getViewById(R.id.img_more_video);
		img_head_big = (ImageView) getViewByIdToClick(R.id.img_head_big);
		img_more_ncr = (ImageView) getViewByIdToClick(R.id.img_more_ncr);
		// The toolbar starts fully transparent, and the scroll listener below raises its alpha.
		toolbar.getBackground().setAlpha(0);

		scrollView.setTranslucentListener(new TranslucentListener() {
			@Override
			public void onTranslucent(float alpha) {
				// Maps alpha to toolbar alpha as (1 - alpha) * 255, truncated; for example, alpha
				// 0.25 gives 191. Results above 255 are clamped.
				float opacity = 1.0f - alpha;
				int toolbarAlpha = (int) (255 * opacity);
				if (toolbarAlpha >= 255)
					toolbarAlpha = 255;
				toolbar.getBackground().setAlpha(toolbarAlpha);
			}
		});

		pieChart.setStartAngle(-90);
		pieChart.setName("");
		// Adds six equal placeholder slices; setData clears mPieDatas before refilling it, so
		// slices never pile up.
		initData();
		// The warning banner stays hidden until setData finds another member whose criminal-record
		// status is not "2".
		linearLayout.setVisibility(View.GONE);

		getViewByIdToClick(R.id.img_edit);
		getViewByIdToClick(R.id.btn_report);
			// 判断是还是他人，自己时有编辑键，他人是有举报键
			if (member_id==null||member_id.equals(""+userInfo.getId())) {
				// A null member_id or the user's own id means the own profile: the report button
				// is hidden and member_id becomes the own id, so later requests always send a
				// query id.
				member_id=""+userInfo.getId();
				setViewInVisibile(R.id.btn_report);
				isMe = true;
			}else {
				// For another member the edit button is hidden and the report button is kept.
				setViewInVisibile(R.id.img_edit);
				isMe = false;
			}


		grid_view =(GridView)getViewById(R.id.grid_view);
		// The adapter holds the data list itself, so later changes to that list followed by
		// notifyDataSetChanged redraw the grid.
		adapter = new Photo2Adapter(this, data);
		grid_view.setAdapter(adapter);
		grid_view.setOnItemClickListener(this);
		tv_video_look_at = (TextView) getViewByIdToClick(R.id.tv_video_look_at);
		tv_identify_look_at = (TextView) getViewByIdToClick(R.id.tv_identify_look_at);
		tv_cars_look_at = (TextView) getViewByIdToClick(R.id.tv_cars_look_at);
		tv_no_criminal_record_look_at = (TextView) getViewByIdToClick(R.id.tv_no_criminal_record_look_at);
		tv_no_criminal_record = (TextView) getViewByIdToClick(R.id.tv_no_criminal_record);
		tv_video = (TextView) getViewByIdToClick(R.id.tv_video);
		tv_identify = (TextView) getViewByIdToClick(R.id.tv_identify);
		tv_cars = (TextView) getViewByIdToClick(R.id.tv_cars);
		tv_brithday = (TextView) getViewById(R.id.tv_brithday);
		tv_gender = (TextView) getViewById(R.id.tv_gender);
		tv_blood = (TextView) getViewById(R.id.tv_blood);
		tv_height = (TextView) getViewById(R.id.tv_height);
		tv_school = (TextView) getViewById(R.id.tv_school);
		tv_career = (TextView) getViewById(R.id.tv_career);
		tv_sexorient = (TextView) getViewById(R.id.tv_sexorient);
		tv_relationship = (TextView) getViewById(R.id.tv_relationship);
		fl_type = (FlowLayout) getViewById(R.id.fl_type);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Downloader.destroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Nothing happens until the catalog lists have loaded, because the onCreate requests drive
		// the first load. On later resumes for another member, getMyPower refreshes the quotas
		// and, through its callbacks, reloads the profile.
		if (relationshipList.size()==0 || interestList.size()==0) {
		}else {
			if(!isMe){
				getMyPower();
			}
		}
	}

	private void initData() {

		for (int i = 0; i < mColors.length; i++) {
			PieData data = new PieData();
			data.setName(getString(names[i]));
			data.setColor(mColors[i]);
			data.setValue(1);
			mPieDatas.add(data);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// completeImageView is created only in setData after the album is filled, so taps before
		// that are ignored; position i indexes urls directly.
		if (urls.size()>0&&completeImageView!=null){
			completeImageView.setUrls(urls,i);
			completeImageView.create();
		}
	}

	/**
	 * Set by getMyPower: true only when it returns code 106, otherwise false. It lets the video
	 * and profile checks skip the daily-view limits.
	 */
	boolean active_show = false;
	/**
	 * Label chosen in getMyPower from userInfo.getVip(): 1, 2 and 3 map to their level strings,
	 * and any other value maps to level 0. It is shown in the quota dialog.
	 */
	String vip_level = "";
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.btn_report:
			// 举报
			if(mUserInfo==null){
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("report_id",""+mUserInfo.getId());
			openActivity(ReportActivity.class, bundle);
			break;
			case R.id.img_edit:
			//跳转到用户编辑
				if(!StringUtils.isEmpty(userInfo.getAuthInfo().getEmergent_contact_name())&&!StringUtils.isEmpty(userInfo.getAuthInfo().getNatureid())&&!StringUtils.isEmpty(userInfo.getAuthInfo().getMobile())){
					// Editing requires emergency contact name, natureid and mobile all non-empty
					// in the cached auth info; otherwise the user goes to AuthenExplainActivity.
					openActivity(UserInfoEditActivity.class);
				}else{
					openActivity(AuthenExplainActivity.class);
				}

			break;
			case R.id.img_head:
			// The break sits inside the if, so a tap with no loaded profile or no photo falls
			// through to the album case; with a null profile, that case then returns at its guard.
			if (mUserInfo!=null&&mUserInfo.getPhoto()!=null) {
				Picasso.with(this).load(mUserInfo.getPhoto()).skipMemoryCache().fit().centerInside().into(img_head_big);

				img_head_big.setVisibility(View.VISIBLE);
				break;
			}
			// without a photo, falls through to the album handling
			case R.id.img_bg:
			case R.id.ll_album:
				// The cover and album open the editor only on the user's own profile; the ids of
				// the loaded profile and the signed-in user must match.
				if(mUserInfo==null||mUserInfo.getId()!=userInfo.getId()){
					return;
				}
				bundle = new Bundle();
				bundle.putInt("page",3);
				if(!StringUtils.isEmpty(userInfo.getAuthInfo().getEmergent_contact_name())&&!StringUtils.isEmpty(userInfo.getAuthInfo().getNatureid())&&!StringUtils.isEmpty(userInfo.getAuthInfo().getMobile())){
					openActivity(UserInfoEditActivity.class,bundle);
				}else{
				   openActivity(AuthenExplainActivity.class,bundle);
				}
				break;
			case R.id.img_head_big:
			img_head_big.setVisibility(View.GONE);
			break;
			case R.id.iv_delete:
			linearLayout.setVisibility(View.GONE);
			break;
				case R.id.tv_video:
				if(mUserInfo==null||mUserInfo.getId()!=userInfo.getId()){
					return;
				}
				// When the cached video status equals "2", the stored video is played; otherwise
				// VideoActivity opens.
				if (userInfo.getAuthInfo().getVideo_status().equals("2")){
					bundle = new Bundle();
					bundle.putString("videoUrl", userInfo.getAuthInfo().getVideo());
					bundle.putInt("member_id", userInfo.getId());

					openActivity(VideoPlayActivity.class,bundle);
				}else
				openActivity(VideoActivity.class);
				break;
			case R.id.tv_identify:
				if(mUserInfo==null||mUserInfo.getId()!=userInfo.getId()){
					return;
				}
				openActivity(IDcardActivity.class);
				break;
				case R.id.tv_cars:
				if(mUserInfo==null||mUserInfo.getId()!=userInfo.getId()){
					return;
				}
				openActivity(CarAuthenActivity.class);
				break;
			case R.id.tv_no_criminal_record:
			if(mUserInfo==null||mUserInfo.getId()!=userInfo.getId()){
				return;
			}
			openActivity(NoCriminalRecordActivity.class);
			break;

			case R.id.tv_video_look_at:
				// The empty branch means viewing is allowed: own profile, active_show, a
				// today's-video flag other than "N" (null included), or look_video_total of at
				// least 100. Otherwise insertLookVideo records the view and opens the player on
				// success. For example, another member with active_show false, flag "N" and total
				// 3 goes to insertLookVideo.
				if(isMe||active_show||!"N".equals(todayview_video)||userInfo.getLook_video_total()>=100){

				}else{
					insertLookVideo();
					return;
				}
				bundle = new Bundle();
				// The player receives member_id as an int, parsed from its string form.
				bundle.putInt("member_id", Integer.valueOf(member_id));
				bundle.putString("videoUrl", mUserInfo.getVideo());
				openActivity(VideoPlayActivity.class, bundle);
				break;

			case R.id.tv_identify_look_at:
					// These links open the user's own verification screens; setData hides them
					// whenever another member is shown.
					openActivity(IDcardActivity.class);
				break;
			case R.id.tv_cars_look_at:
					openActivity(CarAuthenActivity.class);

				break;
			case R.id.tv_no_criminal_record_look_at:
				openActivity(NoCriminalRecordActivity.class);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the enlarged avatar overlay and only leaves the screen when the
		// overlay is hidden.
		if (img_head_big.getVisibility()==View.VISIBLE){
			img_head_big.setVisibility(View.GONE);
		}else
		super.onBackPressed();
	}

	/**
	 * Loads the profile once the three lists are present and, for another member, once getMyPower has
	 * set isShow; getMyPower calls back into this method after granting access.
	 */
	private void getMemberEvalueInfoByID() {
		// Each catalog callback calls this method, so every call before the third list arrives
		// returns here.
		if (relationshipList.size()==0 || interestList.size()==0 || characterList.size()==0) {
			return;
		}
		// For another member, the first pass asks getMyPower, which calls back here after it has
		// set isShow.
		if(!isMe&&!isShow){
			getMyPower();
			return;
		}
		// Closes the screen for another member when active_show is false, today's view is "N" and
		// look_info is 0.
		if(!active_show &&"N".equals(todayview)&&!isMe&&userInfo.getLook_info()==0){
			finish();
			return;
		}


		MyMultipartEntity entity = new MyMultipartEntity();
		// Falls back to the own id if member_id is null; after initView it is always set.
		entity.addPart("query_id", member_id==null?""+userInfo.getId():member_id);
		entity.addPart("todayview", todayview);
		new HttpUtil().send("https://app.sample-host.example/index.php/api_member/getMemberEvalueInfoByID", entity, null, new OnHttpLoadListener() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject object = new JSONObject(response);
					// Any positive code counts as success; a code other than 1 still shows its
					// message but the profile is parsed. Code -202 shows the power dialog with
					// only a cancel button, and other codes show a toast.
					if (object.getInt("code") > 0) {
						if (object.getInt("code") != 1)
							showToast(object.getString("msg"));
						mUserInfo = gson.fromJson(object.getString("member"),
								UserInfo.class);


						// On the own profile, auth info is refreshed first, because setData reads
						// the cached userInfo auth statuses when isMe is true.
						if(mUserInfo.getId()==userInfo.getId()){
							getMyAuth();
						}else{
							setData();
						}

					} else {
						if (object.getInt("code") == -202) {
							DialogUtil.showPowerDialog(UserInfoActivity.this, object.getString("msg"), null, R.string.btn_cancel);
						} else {
							showToast(object.getString("msg"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {
				showToast(R.string.toast_network_fail);
			}
		});
	}

	/**
	 * Binds mUserInfo to every view. It can run more than once, for example after onResume
	 * triggers getMyPower again, so the album block is guarded against refilling.
	 */
	private void setData() {
		if (mUserInfo.getCoverphoto() != null) {
			Picasso.with(this).load(mUserInfo.getCoverphoto()).skipMemoryCache().fit().centerInside().into(img_bg);
		}
		if (mUserInfo.getPhoto() != null) {
			Picasso.with(this).load(mUserInfo.getPhoto()).transform(new CircleTransform(10, R.color.gray_tab)).skipMemoryCache().placeholder(R.drawable.avatar).fit().centerInside()
					.into(img_head);
		}
		tv_name.setText(mUserInfo.getNickname());
		// Age is computed from a "year-month-day" string; for example, 1990, 5 and 3 give
		// "1990-5-3". The badge is blue for "M" and pink otherwise.
		tv_age.setText(StringUtils.getAge(mUserInfo.getBirth_year()+"-"+mUserInfo.getBirth_month()+"-"+mUserInfo.getBirth_day()) + "");
		if(mUserInfo.getGender().equals("M")){
			tv_age.setBackgroundResource(R.drawable.bg_shape_corner_blue);
		}else{
			tv_age.setBackgroundResource(R.drawable.bg_shape_corner_pink);
		}
		tv_city.setText(mUserInfo.getProvince() + " " + mUserInfo.getCity());
		// && binds tighter than ||, so this reads (other member and profile status "2") or (own
		// profile and cached auth status "2"). The same pattern is used for identity, car and
		// criminal record below.
		if ("2".equals(mUserInfo.getVideo_status())&&!isMe||userInfo.getAuthInfo().getVideo_status().equals("2")&&isMe) {
			tv_video.setText(getString(R.string.text_video_authen_ok));
			img_more_video.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_videoyellow));
			tv_video.setTextColor(ColorStateList.valueOf(getResColor(R.color.colorAccent)));
			tv_video_look_at.setVisibility(View.VISIBLE);
		} else {
			tv_video.setText(getString(R.string.text_video_authen_no));
			img_more_video.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_video));
			tv_video.setTextColor(ColorStateList.valueOf(getResColor(R.color.gray_999999)));
			tv_video_look_at.setVisibility(View.GONE);
		}
		if ("2".equals(mUserInfo.getNatureid_status())&&!isMe||userInfo.getAuthInfo().getNatureid_status().equals("2")&&isMe) {
			tv_identify.setText(getString(R.string.text_identify_authen_ok));
			img_more_personaldata.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_personaldatayellow));
			tv_identify.setTextColor(ColorStateList.valueOf(getResColor(R.color.colorAccent)));
			tv_identify_look_at.setVisibility(View.VISIBLE);
		} else {
			tv_identify_look_at.setVisibility(View.GONE);
			tv_identify.setText(getString(R.string.text_identify_authen_no));
			img_more_personaldata.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_personaldata));
			tv_identify.setTextColor(ColorStateList.valueOf(getResColor(R.color.gray_999999)));
		}
		if ("2".equals(mUserInfo.getCar_status())&&!isMe||userInfo.getAuthInfo().getCar_status().equals("2")&&isMe) {
			tv_cars_look_at.setVisibility(View.VISIBLE);
			img_more_car.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_caryellow));
			tv_cars.setTextColor(ColorStateList.valueOf(getResColor(R.color.colorAccent)));
			tv_cars.setText(getString(R.string.text_cars_authen_ok));
		} else {
			tv_cars_look_at.setVisibility(View.GONE);
			img_more_car.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_car));
			tv_cars.setText(getString(R.string.text_cars_authen_no));
			tv_cars.setTextColor(ColorStateList.valueOf(getResColor(R.color.gray_999999)));
		}
		// Both branches set the same label text; only the icon, the colour and the look-at link
		// differ.
		if ("2".equals(mUserInfo.getNo_criminal_record_status())&&!isMe||userInfo.getAuthInfo().getNo_criminal_record_status().equals("2")&&isMe) {
			tv_no_criminal_record_look_at.setVisibility(View.VISIBLE);
			img_more_ncr.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_criminal_record_small));
			tv_no_criminal_record.setTextColor(ColorStateList.valueOf(getResColor(R.color.colorAccent)));
			tv_no_criminal_record.setText(getString(R.string.text_authen_no_criminal_record));
		} else {
			tv_no_criminal_record_look_at.setVisibility(View.GONE);
			img_more_ncr.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_no_criminal_record_small));
			tv_no_criminal_record.setText(getString(R.string.text_authen_no_criminal_record));
			tv_no_criminal_record.setTextColor(ColorStateList.valueOf(getResColor(R.color.gray_999999)));
		}
		// For another member, the identity, car and record links are hidden whatever their status;
		// the video link keeps the visibility set above. The warning banner shows when the record
		// status is not "2".
		if(mUserInfo.getId()!=(userInfo.getId())){
			tv_cars_look_at.setVisibility(View.GONE);
			tv_identify_look_at.setVisibility(View.GONE);
			tv_no_criminal_record_look_at.setVisibility(View.GONE);
			LogUtil.print(mUserInfo.getId()+"??? "+userInfo.getId());
			if (!"2".equals(mUserInfo.getNo_criminal_record_status())) {
				linearLayout.setVisibility(View.VISIBLE);
			}
		}


		// The birthday is written only when a birth year exists; otherwise the text view keeps its
		// layout value.
		if (!StringUtils.isEmpty(mUserInfo.getBirth_year())) {
			tv_brithday.setText(mUserInfo.getBirth_year() + "/" + mUserInfo.getBirth_month() + "/" + mUserInfo.getBirth_day());
		}
		// Any gender other than "M", including null, shows the woman label; sexorient below
		// follows the same rule.
		tv_gender.setText("M".equals(mUserInfo.getGender()) ? getString(R.string.text_man) : getString(R.string.text_woman));
		if (!StringUtils.isEmpty(mUserInfo.getBlood())){
			tv_blood.setText(mUserInfo.getBlood() + getString(R.string.btn_blood));
		}
		if (!StringUtils.isEmpty(mUserInfo.getHeight())){
			tv_height.setText(mUserInfo.getHeight() + " cm");
		}

		tv_school.setText( mUserInfo.getSchool());
		tv_career.setText( mUserInfo.getCareer());
		tv_sexorient.setText("M".equals(mUserInfo.getSexorient()) ? getString(R.string.text_man) : getString(R.string.text_woman));
		// Matches the relationship by its id in string form; the first match wins, and no match
		// leaves the text unchanged.
		for (int i = 0; i < relationshipList.size(); i++) {
			if (mUserInfo.getRelationship() != null && mUserInfo.getRelationship().equals(""+relationshipList.get(i).getId())) {
				tv_relationship.setText(relationshipList.get(i).getName());
				break;
			}
		}
		// Character and interest values are comma-separated ids, each looked up in its catalog in
		// order, and unknown ids are dropped. For example, "3,7" with catalog ids 3 and 7 gives
		// two tags; interests are appended after characters.
		List<Character> characters = new ArrayList<>();
		List<Character> interests = new ArrayList<>();
		if (mUserInfo.getCharacter() != null) {
			String[] strings = mUserInfo.getCharacter().split(",");
			for (int i = 0; i < strings.length; i++) {
				for (int j = 0; j < characterList.size(); j++) {
					if (strings[i].equals(""+characterList.get(j).getId())) {
						characters.add(characterList.get(j));
						break;
					}
				}
			}
		}
		if (mUserInfo.getInterest() != null) {
			String[] strings = mUserInfo.getInterest().split(",");
			for (int i = 0; i < strings.length; i++) {
				for (int j = 0; j < interestList.size(); j++) {
					if (strings[i].equals(""+interestList.get(j).getId())) {
						interests.add(interestList.get(j));
						break;
					}
				}
			}
			characters.addAll(interests);
		}
		bindData(characters);

		//初始化相册
		if(urls.size()==0){
			for (int i = 0; i < mUserInfo.getAlbum().size(); i++) {
				urls.add(mUserInfo.getAlbum().get(i).getFile());
				Photo photo = new Photo();
				photo.setMember_id(member_id);
				data.add(photo);
				download(i);
			}
			// The viewer maps each URL to path_album plus its last path segment, the same name
			// download() writes to; for example, ".../a/b.jpg" becomes path_album + "b.jpg".
			completeImageView =new CompleteImageView(this, new ImageDownloader() {
				@Override
				public File downLoad(String url, Activity activity) {
					String path = AppContext.path_album+url.substring(url.lastIndexOf("/") + 1, url.length());
					return new File(path);
				}
			});
		}

		//PieChart
		try {
			// With no evaluation, the chart shows one grey slice of value 1 and the no-evaluation
			// caption, and the method returns.
			if (mUserInfo.getEvaluation_characters() == null) {
				mPieDatas.clear();
				PieData data = new PieData();
				data.setColor(R.color.gray_999999);
				data.setValue(1.0f);
				mPieDatas.add(data);
				data.setName("");
				pieChart.setPieData(mPieDatas);
				pieChart.setName(getString(R.string.text_null_getEvaluation_stars));
				pieChart.invalidate();
				return;
			}
			// The evaluation is a JSON object keyed "1" to "6"; key i+1 fills slice i. A missing
			// or non-integer key throws JSONException, which is caught after mPieDatas has been
			// cleared, and setPieData is then skipped.
			JSONObject object = new JSONObject(mUserInfo.getEvaluation_characters());
			mPieDatas.clear();
			for (int i = 0; i < mColors.length; i++) {
				PieData data = new PieData();
				data.setName(getString(names[i]));
				data.setColor(mColors[i]);
				LogUtil.print(object.getString(""+(i+1)));
				data.setValue(object.getInt(""+(i+1)));
				mPieDatas.add(data);
			}
			pieChart.setPieData(mPieDatas);
			pieChart.invalidate();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Saves album photo mPosition to path_album plus the URL's last segment. If the file is
	 * missing it is created empty first; an IOException there returns before any task is queued.
	 */
	private void download(final int mPosition) {
		String photoUrl = mUserInfo.getAlbum().get(mPosition).getFile();
		//获取文件在手机中的储存地址
		String localPath = AppContext.path_album+photoUrl.substring(photoUrl.lastIndexOf("/") + 1, photoUrl.length());

		File mFile = new File(localPath);

		//创建文件
		if (!mFile.exists()) {
			try {
				mFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		// Of the callbacks, only onSuccess acts: it swaps the placeholder at mPosition for a Photo
		// carrying the file URL and redraws the grid, relying on setData having added placeholders
		// in album order.
		Downloader.addTask(new File(localPath), photoUrl, new IListener() {

			@Override
			public void onPreExecute(long compeleteSize) {

			}

			@Override
			public void onProgressChange(long fileSize, long downloadedSize) {

			}

			@Override
			public void onProgressChange(long fileSize, long downloadedSize, long downSize) {

			}

			@Override
			public void onSuccess() {
				Photo photo = new Photo();
				photo.setMember_id(member_id);
				photo.setFile(mUserInfo.getAlbum().get(mPosition).getFile());
				data.remove(mPosition);
				data.add(mPosition,photo);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(DownloadError error) {

			}
		});
	}

	/**
	 * Code 1 replaces relationshipList and retries the profile gate; other codes show the server
	 * message.
	 */
	private void getRelationshipList() {
		MyMultipartEntity entity = new MyMultipartEntity();
		new HttpUtil().send("https://app.sample-host.example/index.php/api_member_account/getRelationshipList", entity, null, new OnHttpLoadListener() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if (object.getInt("code") == 1) {
						relationshipList = gson.fromJson(object.getJSONArray("data").toString(), new TypeToken<List<Relationship>>() {
						}.getType());
						getMemberEvalueInfoByID();
					} else {
						showToast(object.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {
				showToast(R.string.toast_network_fail);
			}
		});
	}

	/**
	 * Same flow as the relationship list, filling characterList.
	 */
	private void getCharacterList() {
		MyMultipartEntity entity = new MyMultipartEntity();
		new HttpUtil().send("https://app.sample-host.example/index.php/api_member_account/getCharacterList", entity, null, new OnHttpLoadListener() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if (object.getInt("code") == 1) {
						characterList = gson.fromJson(object.getJSONArray("data").toString(), new TypeToken<List<Character>>() {
						}.getType());
						getMemberEvalueInfoByID();
					} else {
						showToast(object.getString("msg"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {
				showToast(R.string.toast_network_fail);
			}
		});
	}

	/**
	 * Same flow, filling interestList, but error codes and network failures show nothing, so the
	 * profile gate stays closed.
	 */
	private void getInterestList() {
		MyMultipartEntity entity = new MyMultipartEntity();
		new HttpUtil().send("https://app.sample-host.example/index.php/api_member_account/getInterestList", entity, null, new OnHttpLoadListener() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if (object.getInt("code") == 1) {
						interestList = gson.fromJson(object.getJSONArray("data").toString(), new TypeToken<List<Character>>() {
						}.getType());
						getMemberEvalueInfoByID();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {

			}
		});
	}
	/**
	 * Rebuilt on every bindData call with the ids of the tags just drawn.
	 */
	List<String> idList;
	/**
	 * The parameter shadows the characterList field. An empty list returns early and leaves any
	 * existing tags in place; otherwise the flow layout is cleared and one tag view with 10-pixel
	 * margins is appended per entry.
	 */
	private void bindData(List<Character> characterList) {
		LogUtil.print("标签数目 "+characterList.size());
		if (characterList==null||characterList.size() == 0) {
			return;
		}

		idList = new ArrayList<>();
		fl_type.removeAllViews();
		for (int i = 0; i < characterList.size(); i++) {
			View itemview = View.inflate(this, R.layout.layout_tag_d, null);
			TextView tv_type = (TextView) itemview.findViewById(R.id.tv_type);
			LinearLayout ll_bg = (LinearLayout) itemview.findViewById(R.id.ll_bg);
			idList.add(characterList.get(i).getId());
			tv_type.setText(characterList.get(i).getName());
			ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 10, 10, 10);

			fl_type.addView(itemview, fl_type.getChildCount(), layoutParams);
		}

	}
	/**
	 * Replaces the cached auth info, persists userInfo through AppContext.saveUserInfo and then
	 * calls setData. On a non-1 code or a failure, setData does not run for the own profile.
	 */
	private void getMyAuth() {
		MyMultipartEntity entity = new MyMultipartEntity();
		new HttpUtil().send("https://app.sample-host.example/index.php/api_member_account/getMyAuth", entity, null, new OnHttpLoadListener() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if (object.getInt("code") == 1) {
						AuthInfo auth = gson.fromJson(object.getString("data"), AuthInfo.class);
						userInfo.setAuthInfo(auth);
						AppContext.saveUserInfo(userInfo);
						setData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(String error) {

			}
		});
	}
	@Override
	public void getMyPower() {
		MyMultipartEntity entity = new MyMultipartEntity();
		entity.addPart("query_id",member_id);
		new HttpUtil().send("https://app.sample-host.example/index.php/api_me/getMyPower", entity, null, new OnHttpLoadListener() {
			@SuppressLint("StringFormatMatches")
			@Override
			public void onSuccess(String response) {
				try {
					// Reset first, so a parse error later in this callback leaves the gate closed.
					isShow = false;
					JSONObject object = new JSONObject(response);
					if (object.getInt("code") > 0) {
						UserInfo userInfo1 = gson.fromJson(object.getString("data"), UserInfo.class);
						userInfo.setLook_picture(userInfo1.getLook_picture());
						userInfo.setLook_info(userInfo1.getLook_info());
						userInfo.setLook_video(userInfo1.getLook_video());
						userInfo.setActive_show(userInfo1.getActive_show());
						userInfo.setLook_picture_total(userInfo1.getLook_picture_total());
						userInfo.setLook_info_total(userInfo1.getLook_info_total());
						userInfo.setLook_video_total(userInfo1.getLook_video_total());
						userInfo.setActive_show_total(userInfo1.getActive_show_total());
						userInfo.setPickup_point(userInfo1.getPickup_point());
						userInfo.setVip(userInfo1.getVip());
						//vip_type
						userInfo.setVip_type(userInfo1.getVip_type());
						userInfo.setVip_end_time(userInfo1.getVip_end_time());
						AppContext.saveUserInfo(userInfo);
						if(userInfo.getVip()==1){
							vip_level = getString(R.string.text_vip_level_1);
						}else if(userInfo.getVip()==2){
							vip_level = getString(R.string.text_vip_level_2);
						}else if(userInfo.getVip()==3){
							vip_level = getString(R.string.text_vip_level_3);
						}else{
							vip_level = getString(R.string.text_vip_level_0);
						}
						// Both flags come from the data object; if either is absent, getString
						// throws, the exception is caught and the profile does not open.
						todayview_video = object.getJSONObject("data").getString("todayview_video");
						todayview = object.getJSONObject("data").getString("todayview");
						//todayview 今日是否浏览过 Y浏览过 N没有
						if (object.getInt("code") == 106) {
							isShow = true;
							active_show = true;
							getMemberEvalueInfoByID();
							showToast(object.getString("msg"));
						}else{
							active_show = false;
							if("N".equals(todayview)){
								//没看过,判断次数看剩余次数了没

								if(userInfo.getLook_info()<100){

									// Example: today's view "N" and look_info 5 show a dialog with
									// the VIP label, look_info_total and 5; only the yes button
									// sets isShow and reloads the profile.
									DialogUtil.showPowerDialog(UserInfoActivity.this, getResources().getString(R.string.text_power_look_info, vip_level,userInfo.getLook_info_total(),userInfo.getLook_info()), new DialogUtil.OnYesListener() {

										@Override
										public void onYes() {
											//显示用户信息
											isShow = true;
											getMemberEvalueInfoByID();

										}
									}, R.string.btn_yes);
								}else{
									//显示用户信息
									isShow = true;
									getMemberEvalueInfoByID();
								}
							}else{
								//显示用户信息
								isShow = true;
								getMemberEvalueInfoByID();
							}
						}
					}


				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {

			}
		});
	}
	/**
	 * Records a video view for member_id. Code 1 sets todayview_video to "Y", so later taps pass
	 * the onClick check directly, and then opens the player. Code -202 shows the power dialog, and
	 * other codes show a toast.
	 */
	private void insertLookVideo() {
		MyMultipartEntity entity = new MyMultipartEntity();
		entity.addPart("query_id",member_id);
		new HttpUtil().send("https://app.sample-host.example/index.php/api_member/insertLookVideo", entity, "", new OnHttpLoadListener() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if (object.getInt("code") == 1) {
						todayview_video="Y";
						Bundle bundle=new Bundle();
						bundle.putString("videoUrl", mUserInfo.getVideo());
						bundle.putInt("member_id", mUserInfo.getId());
						openActivity(VideoPlayActivity.class,bundle);

					}else if (object.getInt("code") == -202) {
						DialogUtil.showPowerDialog(UserInfoActivity.this, object.getString("msg"), null, R.string.btn_cancel);
					}else {
						showToast(object.getString("msg"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {

			}
		});
	}
}
