/*
 * Hosts a four-page profile editing flow in a ViewPager with swiping turned off. Pages change only
 * through the four tab buttons or the step callbacks handed to the pager adapter. Each move calls
 * changeButtonStyle with the same index passed to setCurrentItem, which keeps the highlighted tab
 * and the shown page in step. On every resume the screen fetches the user's authentication data,
 * stores it on userInfo, saves it and broadcasts a refresh action. Successful picker results with
 * request code 1111 are forwarded to the adapter's album fragment.
 */
package club.dorletia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.adapter.UserInfoPagerAdapter;
import club.dorletia.app.bean.AuthInfo;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.view.ViewPagerSlide;

import org.json.JSONObject;

public class UserInfoEditActivity extends BaseActivity {

    private TextView btn_tab_userinfo;
    private TextView btn_tab_album;
    private TextView btn_tab_authen;
    private TextView btn_tab_authen_base;
    private ViewPagerSlide viewPager;
    UserInfoPagerAdapter adapter;
    /**
     * 跳转到指定页面
     * 1,基础资料,2,详细资料,3,相册,4,认证
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_edit);
        page = getIntent().getIntExtra("page", 1);
        initView();
        // The tab is clicked only after initView has created the buttons and the pager, since
        // performClick relies on both.
        if (this.page == 2) {
            btn_tab_userinfo.performClick();
        } else if (this.page == 3) {
            btn_tab_album.performClick();
        } else if (this.page == 4) {
            btn_tab_authen.performClick();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        btn_tab_authen_base = (TextView) getViewByIdToClick(R.id.btn_tab_authen_base);
        btn_tab_userinfo = (TextView) getViewByIdToClick(R.id.btn_tab_userinfo);
        btn_tab_album = (TextView) getViewByIdToClick(R.id.btn_tab_album);
        btn_tab_authen = (TextView) getViewByIdToClick(R.id.btn_tab_authen);
        viewPager = (ViewPagerSlide) getViewById(R.id.viewPager);
        // A limit of 4 keeps neighbouring pages of this four-tab flow alive instead of rebuilding
        // them on each switch.
        viewPager.setOffscreenPageLimit(4);
        // Each step callback advances one page. Step 1 goes from page 0 to page 1, step 2 to page
        // 2, and step 3 to page 3. Step 4 ends the activity.
        viewPager.setAdapter(adapter = new UserInfoPagerAdapter(getSupportFragmentManager(), new StepListener() {

            @Override
            public void onStep1Success() {
                changeButtonStyle(1);
                viewPager.setCurrentItem(1);
            }

            @Override
            public void onStep2Success() {
                changeButtonStyle(2);
                viewPager.setCurrentItem(2);
            }

            @Override
            public void onStep3Success() {
                changeButtonStyle(3);
                viewPager.setCurrentItem(3);
            }

            @Override
            public void onStep4Success() {
                finish();
            }
        }));
        viewPager.setNoScroll(true);
    }

    @Override
    public void onClick(View v) {
        // The base class click handling is not called here, so only these four tab ids react.
        switch (v.getId()) {
            case R.id.btn_tab_authen_base:
                changeButtonStyle(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.btn_tab_userinfo:
                changeButtonStyle(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.btn_tab_album:
                changeButtonStyle(2);
                viewPager.setCurrentItem(2);
                break;
            case R.id.btn_tab_authen:
                changeButtonStyle(3);
                viewPager.setCurrentItem(3);
                break;
        }
    }

    /**
     * Resets all four tabs to gray with no background. It then marks only the tab at the given
     * index black with the tab background (0 base, 1 user info, 2 album, 3 authentication). An
     * index outside 0 to 3 leaves every tab unmarked.
     */
    private void changeButtonStyle(int index) {
        btn_tab_authen_base.setTextColor(getResources().getColor(R.color.gray_666666));
        btn_tab_authen_base.setBackgroundResource(R.drawable.view_null);
        btn_tab_userinfo.setTextColor(getResources().getColor(R.color.gray_666666));
        btn_tab_userinfo.setBackgroundResource(R.drawable.view_null);
        btn_tab_album.setTextColor(getResources().getColor(R.color.gray_666666));
        btn_tab_album.setBackgroundResource(R.drawable.view_null);
        btn_tab_authen.setTextColor(getResources().getColor(R.color.gray_666666));
        btn_tab_authen.setBackgroundResource(R.drawable.view_null);

        if (index == 0) {
            btn_tab_authen_base.setTextColor(getResources().getColor(R.color.black));
            btn_tab_authen_base.setBackgroundResource(R.drawable.tab_style);
        } else if (index == 1) {
            btn_tab_userinfo.setTextColor(getResources().getColor(R.color.black));
            btn_tab_userinfo.setBackgroundResource(R.drawable.tab_style);
        } else if (index == 2) {
            btn_tab_album.setTextColor(getResources().getColor(R.color.black));
            btn_tab_album.setBackgroundResource(R.drawable.tab_style);
        } else if (index == 3) {
            btn_tab_authen.setTextColor(getResources().getColor(R.color.black));
            btn_tab_authen.setBackgroundResource(R.drawable.tab_style);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for request 1111 reach the album fragment. Cancelled results are
        // dropped.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            adapter.getAlbumFragment().handleResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the first, so the stored auth info is refreshed
        // after returning from other screens.
        getMyAuth();
    }

    /**
     * 个人能力认证数据
     */
    private void getMyAuth() {
        MyMultipartEntity entity = new MyMultipartEntity();
        new HttpUtil().send("https://api.app-service.example/index.php/api_member_account/getMyAuth", entity, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // The parsed AuthInfo is written into the shared userInfo and saved before the
                    // broadcast, so receivers of "Refresh_myAutn" can read the new values.
                    if (code == 1) {
                        AuthInfo data = gson.fromJson(jsonObject.getString("data"), AuthInfo.class);
                        userInfo.setAuthInfo(data);
                        AppContext.saveUserInfo(userInfo);
                        Intent it = new Intent();
                        it.setAction("Refresh_myAutn");
                        sendBroadcast(it);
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

    /**
     * An instance is handed to the pager adapter in initView. Each method moves the flow past the
     * matching step, and the fourth closes the screen.
     */
    public interface StepListener {
        void onStep1Success();

        void onStep2Success();

        void onStep3Success();

        void onStep4Success();

    }

}
