/*
 * Shows the user's profile page: cover, round avatar, nickname and three verification badges
 * (video, identity, car), plus a set of rows that each open another screen. On every resume with a
 * known photo, index() fetches the profile from the server, merges six of its fields into the user
 * stored in AppContext, saves it, and only then calls setData to redraw. Until such a response
 * arrives, the views keep their layout defaults. Taps on the rows go through onClick, which maps
 * each row id to an activity or a toast.
 */
package club.dorletia.app.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.activity.CarAuthenActivity;
import club.dorletia.app.activity.IDcardActivity;
import club.dorletia.app.activity.MyFootPrintActivity;
import club.dorletia.app.activity.MyNumberActivity;
import club.dorletia.app.activity.MyRouteActivity;
import club.dorletia.app.activity.MyWalletActivity;
import club.dorletia.app.activity.QA_Activity;
import club.dorletia.app.activity.SettingActivity;
import club.dorletia.app.activity.UserInfoActivity;
import club.dorletia.app.activity.VideoActivity;
import club.dorletia.app.activity.VideoPlayActivity;
import club.dorletia.app.activity.WhoSeeMeActivity;
import club.dorletia.app.bean.UserInfo;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.view.CircleTransform;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class MoreFragment extends BaseFragment {
    /**
     * Views looked up once in initView and filled by setData after each successful profile fetch.
     */
    TextView tv_video;
    ImageView img_bg;
    ImageView img_video;
    ImageView img_nature;
    ImageView img_car;
    TextView tv_identify;
    TextView tv_cars;

    ImageView iv_head;
    TextView tv_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing null instead of container means the layout's root params are not resolved
        // against a parent; the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_more, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called here because onCreateView has already returned the inflated layout, so the ids
        // looked up in initView can be found.
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // Each of these twelve ids has a matching case in onClick, so adding a row needs both a
        // line here and a case there.
        getViewByIdToClick(R.id.ll_edit_userinfo);
        getViewByIdToClick(R.id.ll_footprint);
        getViewByIdToClick(R.id.ll_set_up);
        getViewByIdToClick(R.id.ll_visiting);
        getViewByIdToClick(R.id.btn_my_wallet);
        getViewByIdToClick(R.id.btn_vip_pass);
        getViewByIdToClick(R.id.ll_more_customer_service);
        getViewByIdToClick(R.id.ll_myroute);
        getViewByIdToClick(R.id.ll_authen_video);
        getViewByIdToClick(R.id.ll_authen_identify);
        getViewByIdToClick(R.id.ll_authen_car);
        getViewByIdToClick(R.id.ll_my_number);
        tv_video = (TextView) getViewById(R.id.tv_video);
        // The identity badge text lives under tv_nature in the layout, matching img_nature below.
        tv_identify = (TextView) getViewById(R.id.tv_nature);
        tv_cars = (TextView) getViewById(R.id.tv_car);
        iv_head = (ImageView) getViewById(R.id.iv_head);
        tv_name = (TextView) getViewById(R.id.tv_name);
        img_bg = (ImageView) getViewById(R.id.img_bg);
        img_video = (ImageView) getViewById(R.id.img_video);
        img_nature = (ImageView) getViewById(R.id.img_nature);
        img_car = (ImageView) getViewById(R.id.img_car);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no photo on the stored user, no request is sent and setData never runs, so the
        // header keeps the layout's default content.
        if (userInfo.getPhoto() == null) return;
        // Runs on every resume, so coming back from any screen opened in onClick fetches the
        // profile again.
        index();
    }

    /**
     * Renders only from the userInfo field; index() calls it after that field has been refreshed
     * and saved.
     */
    private void setData() {
        // The cover is loaded only when a URL is present; with null, img_bg keeps whatever it
        // showed before.
        if(userInfo.getCoverphoto() != null){
            Picasso.with(mContext)
                    .load(userInfo.getCoverphoto())
                    .fit()
                    .centerCrop()
                    .into(img_bg);
        }

        // The avatar request is made even for a null photo; the avatar drawable stands in while
        // loading, then the image is cropped and passed through CircleTransform.
        Picasso.with(mContext)
                .load(userInfo.getPhoto())
                .transform(new CircleTransform(4, R.color.white))
                .placeholder(R.drawable.avatar)
                .fit()
                .centerCrop()
                .into(iv_head);

        tv_name.setText(userInfo.getNickname());

        // A status of exactly "2" picks the "ok" text, yellow icon and accent color; any other
        // value, null included, picks the "no" variant. Writing "2".equals(...) keeps a null
        // status from throwing.
        if("2".equals(userInfo.getVideo_status())){
            tv_video.setText(getString(R.string.text_video_authen_ok));
            img_video.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_videoyellow));
            tv_video.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        }else {
            tv_video.setText(getString(R.string.text_video_authen_no));
            img_video.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_video));
            tv_video.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.gray_999999)));
        }

        if("2".equals(userInfo.getNatureid_status())){
            tv_identify.setText(getString(R.string.text_identify_authen_ok));
            img_nature.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_personaldatayellow));
            tv_identify.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        }else {
            tv_identify.setText(getString(R.string.text_identify_authen_no));
            img_nature.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_personaldata));
            tv_identify.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.gray_999999)));
        }

        if("2".equals(userInfo.getCar_status())){
            img_car.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_caryellow));
            tv_cars.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
            tv_cars.setText(getString(R.string.text_cars_authen_ok));
        }else {
            img_car.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_car));
            tv_cars.setText(getString(R.string.text_cars_authen_no));
            tv_cars.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.gray_999999)));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every branch either opens an activity or, for the pass button, shows a "waiting" toast;
        // ids without a case are ignored.
        switch (v.getId()){
            case R.id.btn_my_wallet:
                openActivity(MyWalletActivity.class);
                break;
            case R.id.btn_vip_pass:
                showToast(R.string.text_waiting_develop);
                break;
            case R.id.ll_authen_car:
                openActivity(CarAuthenActivity.class);
                break;
            case R.id.ll_authen_identify:
                openActivity(IDcardActivity.class);
                break;
            case R.id.ll_authen_video:
                // This reads the status from getAuthInfo(), not the top-level video_status that
                // setData uses for the badge. Without auth info VideoActivity opens.
                if(userInfo.getAuthInfo() != null && userInfo.getAuthInfo().getVideo_status().equals("2")){
                    // VideoPlayActivity gets the recorded video's URL under "videoUrl" and the
                    // user's id under "member_id".
                    Bundle bundle = new Bundle();
                    bundle.putString("videoUrl",userInfo.getAuthInfo().getVideo());
                    bundle.putInt("member_id",userInfo.getId());
                    openActivity(VideoPlayActivity.class,bundle);
                }else {
                    openActivity(VideoActivity.class);
                }
                break;
            case R.id.ll_edit_userinfo:
                openActivity(UserInfoActivity.class);
                break;
            case R.id.ll_footprint:
                openActivity(MyFootPrintActivity.class);
                break;
            case R.id.ll_more_customer_service:
                openActivity(QA_Activity.class);
                break;
            case R.id.ll_my_number:
                openActivity(MyNumberActivity.class);
                break;
            case R.id.ll_myroute:
                openActivity(MyRouteActivity.class);
                break;
            case R.id.ll_set_up:
                openActivity(SettingActivity.class);
                break;
            case R.id.ll_visiting:
                openActivity(WhoSeeMeActivity.class);
                break;
        }
    }

    /**
     * Posts an empty multipart body to the profile endpoint; the response is handled in the
     * listener below.
     */
    private void index(){
        MyMultipartEntity params = new MyMultipartEntity();
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://app.carshare.example/index.php/api_me/index",params,null,new OnHttpLoadListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only code 1 updates anything; other codes are dropped silently, and a parse
                    // error is only printed.
                    if(jsonObject.getInt("code") == 1){
                        UserInfo info = gson.fromJson(jsonObject.getString("data"), UserInfo.class);
                        // The stored user is re-read and only nickname, cover, photo and the three
                        // statuses are copied in, so fields such as id and authInfo keep their
                        // stored values; the tap on the video row therefore still uses the stored
                        // authInfo.
                        userInfo = AppContext.getUserInfo();
                        userInfo.setNickname(info.getNickname());
                        userInfo.setCoverphoto(info.getCoverphoto());
                        userInfo.setCar_status(info.getCar_status());
                        userInfo.setVideo_status(info.getVideo_status());
                        userInfo.setNatureid_status(info.getNatureid_status());
                        userInfo.setPhoto(info.getPhoto());
                        AppContext.saveUserInfo(userInfo);
                        setData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Failures are ignored, leaving the screen as it was.
            @Override
            public void onFailure(String s) {

            }
        });
    }

}
