/*
 * Shows the user's video, vehicle and no-criminal-record authentication states, taken from the
 * cached user info, and sends taps on each row to the matching screen. Views are looked up in
 * initView before setData fills them, so onActivityCreated has to keep that order. A receiver
 * registered for "Refresh_myAutn" reruns setData until onDestroy unregisters it. The fill-in
 * button hands control back to the hosting activity through the StepListener given to
 * setStepListener.
 */
package club.dorletia.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.activity.CarAuthenActivity;
import club.dorletia.app.activity.NoCriminalRecordActivity;
import club.dorletia.app.activity.UserInfoEditActivity;
import club.dorletia.app.activity.VideoActivity;
import club.dorletia.app.activity.VideoPlayActivity;
import club.dorletia.app.utils.StringUtils;

/**
 * 视频认证 车辆认证 无犯罪记录认证
 */

public class OtherAuthenFragment extends BaseFragment {

    /**
     * Status labels, one per authentication type, written only by setData.
     */
    TextView tv_video;
    TextView tv_car;
    TextView tv_no_criminal_record;
    /**
     * The icon views show only a top compound drawable. It is yellow for status "2" and the plain
     * version for every other status.
     */
    TextView tv_video_icon;
    TextView tv_car_icon;
    TextView tv_no_criminal_record_icon;


    /**
     * onClick calls this listener directly when btn_fillin is tapped, so it must be set before the
     * view can be used.
     */
    public void setStepListener(UserInfoEditActivity.StepListener stepListener) {
        this.stepListener = stepListener;
    }

    UserInfoEditActivity.StepListener stepListener;


    /**
     * Kept so onDestroy can unregister it. It stays null if onActivityCreated never ran, and the
     * null test in onDestroy covers that case.
     */
    RefreshAuthReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authen_other,
                null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // The status labels show the stored states now and again on each Refresh_myAutn broadcast.
        setData();
        // The receiver is registered on mContext, so it has to be unregistered on that same
        // context, which onDestroy does.
        receiver = new RefreshAuthReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Refresh_myAutn");
        mContext.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // The four ids registered here are exactly the cases handled by onClick's switch.
        getViewByIdToClick(R.id.ll_auhen_video);
        getViewByIdToClick(R.id.ll_authen_car);
        getViewByIdToClick(R.id.ll_authen_no_criminal_record);
        getViewByIdToClick(R.id.btn_fillin);
        tv_video = (TextView) getViewById(R.id.tv_video_fragment);
        tv_car= (TextView) getViewById(R.id.tv_car);
        tv_no_criminal_record = (TextView) getViewById(R.id.tv_no_criminal_record);
        tv_video_icon= (TextView) getViewById(R.id.tv_video_icon);
        tv_car_icon= (TextView) getViewById(R.id.tv_car_icon);
        tv_no_criminal_record_icon= (TextView) getViewById(R.id.tv_no_criminal_record_icon);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_fillin:
                // Reports step 4 as finished to the hosting activity.
                stepListener.onStep4Success();
                break;
            case R.id.ll_auhen_video:
                // Status "2" is the value setData shows with the yellow icon. In that case the
                // stored video is opened in VideoPlayActivity with the member id. Any other status,
                // or no auth info, opens VideoActivity.
                if(userInfo.getAuthInfo() != null && userInfo.getAuthInfo().getVideo_status().equals("2")){
                    Bundle bundle = new Bundle();
                    bundle.putString("videoUrl", userInfo.getAuthInfo().getVideo());
                    bundle.putInt("member_id", userInfo.getId());
                    openActivity(VideoPlayActivity.class, bundle);
                }else {
                    openActivity(VideoActivity.class);
                }
                break;
            // The car and no-criminal-record rows always open their screens without extras,
            // whatever their status.
            case R.id.ll_authen_car:
                    openActivity(CarAuthenActivity.class);
                break;
            case R.id.ll_authen_no_criminal_record:
                    openActivity(NoCriminalRecordActivity.class);
                break;

        }
    }

    /**
     * Reloads userInfo from AppContext, then picks a label and icon for each type from its status
     * string: "2" gives the completed text and yellow icon, "1" gives the shared status1 text, and
     * anything else gives a tap prompt. With no auth info it returns before touching any view, so
     * the labels keep whatever they showed before. Each status is dereferenced with equals, so the
     * statuses are expected to be non-null whenever auth info exists.
     */
    private void setData() {
        userInfo = AppContext.getUserInfo();
        if (userInfo.getAuthInfo() == null) {
                return;
        }
        if (userInfo.getAuthInfo().getVideo_status().equals("2")) {
            tv_video.setText(getString(R.string.text_video_authen_status2));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_authen_videoyellow);
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
            // minimum size first; with empty bounds the icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_video_icon.setCompoundDrawables(null, drawable, null, null);
        }else if (userInfo.getAuthInfo().getVideo_status().equals("1") && !StringUtils.isEmpty(userInfo.getAuthInfo().getVideo())) {
            tv_video.setText(getString(R.string.text_identify_status1));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_authen_video);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_video_icon.setCompoundDrawables(null, drawable, null, null);
        } else {
            tv_video.setText(getString(R.string.text_authen_video_click));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_authen_video);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_video_icon.setCompoundDrawables(null, drawable, null, null);
        }
        // Unlike the video case, car status "1" alone is enough for the status1 text.
        if (userInfo.getAuthInfo().getCar_status().equals("2")) {
          tv_car.setText(getString(R.string.text_cars_authen_ok));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_authen_caryellow);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_car_icon.setCompoundDrawables(null, drawable, null, null);
        } else if (userInfo.getAuthInfo().getCar_status().equals("1")) {
            tv_car.setText(getString(R.string.text_identify_status1));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_authen_car);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_car_icon.setCompoundDrawables(null, drawable, null, null);
        } else {
            tv_car.setText(getString(R.string.text_authen_click));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_authen_car);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_car_icon.setCompoundDrawables(null, drawable, null, null);
        }
        if (userInfo.getAuthInfo().getNo_criminal_record_status().equals("2")) {
            tv_no_criminal_record.setText(getString(R.string.text_ncr_authen_ok));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_authen_no_criminal_record_yellow);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_no_criminal_record_icon.setCompoundDrawables(null, drawable, null, null);
        } else if (userInfo.getAuthInfo().getNo_criminal_record_status().equals("1")) {
            tv_no_criminal_record.setText(getString(R.string.text_identify_status1));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_authen_no_criminal_record);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_no_criminal_record_icon.setCompoundDrawables(null, drawable, null, null);
        } else {
            // The no-criminal-record prompt uses its own string, text_authen_click_toset2, instead
            // of the generic click text.
            tv_no_criminal_record.setText(getString(R.string.text_authen_click_toset2));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_authen_no_criminal_record);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_no_criminal_record_icon.setCompoundDrawables(null, drawable, null, null);
        }
    }


    /**
     * A receiver registered without a handler runs onReceive on the main thread, so setData can
     * update views directly here.
     */
    class RefreshAuthReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setData();
        }
    }
}
