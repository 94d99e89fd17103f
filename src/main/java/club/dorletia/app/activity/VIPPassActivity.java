/*
 * Shows the user's membership status and lets them buy a membership plan. On resume it loads the
 * avatar and level from userInfo, refreshes entitlements through getMyPower, and appends plans
 * through getLevelPlans. The field selectItem is shared state. onResume sets it from the user's
 * VIP level, and scrolling the tier pager overwrites it with the page position, which also
 * relabels the buy button. Pressing the buy button slices the plan list by selectItem, then fills
 * the purchase dialog with that slice, the button's label and the matching benefit list.
 */
package club.dorletia.app.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.adapter.VIPPagerAdapter;
import club.dorletia.app.bean.UserInfo;
import club.dorletia.app.bean.VipExplain;
import club.dorletia.app.bean.VipPlans;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.StringUtils;
import club.dorletia.app.utils.VipExplainUtil;
import club.dorletia.app.view.BlurTransformation;
import club.dorletia.app.view.BuyVIPDialog;
import club.dorletia.app.view.CircleTransform;

import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The page listener is implemented only to track which tier page is on screen and to relabel the
 * buy button.
 */
public class VIPPassActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    ViewPager view_pager;
    TabLayout tab_layout;
    ImageView iv_head;
    ImageView img_vip;
    TextView tv_name;
    TextView tv_vip_day;
    TextView tv_vip_level_1_save;
    TextView tv_vip_level_2_save;
    TextView tv_vip_level;
    TextView tv_buy_vip;
    /**
     * The full plan list from the server. The tier slices in setVipPlans count back from its end,
     * so they depend on its order and length.
     */
    List<VipPlans> vipPlansList = new ArrayList<>();
    List<VipExplain> vipExplainList = new ArrayList<>();
    /**
     * The slice of vipPlansList for the chosen tier, rebuilt each time the buy dialog is
     * requested.
     */
    List<VipPlans> vipPlans = new ArrayList<>();
    /**
     * The pager index of the chosen tier, from 0 to 3. Both 0 and 1 map to the first tier's plans
     * and benefits.
     */
    int selectItem = 0;
    BuyVIPDialog dialog;
    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vippass);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        img_vip = (ImageView) getViewById(R.id.img_vip);
        iv_head = (ImageView) getViewById(R.id.iv_head);
        tv_name = (TextView) getViewById(R.id.tv_name);
        tv_vip_level = (TextView) getViewById(R.id.tv_vip_level);
        tv_vip_day = (TextView) getViewById(R.id.tv_vip_day);
        tv_vip_level_1_save = (TextView) getViewById(R.id.tv_vip_level_1_save);
        // The expiry and saved-time labels start hidden. Only a successful getMyPower response
        // shows them.
        tv_vip_day.setVisibility(View.GONE);
        tv_vip_level_1_save.setVisibility(View.GONE);
        tv_vip_level_2_save = (TextView) getViewById(R.id.tv_vip_level_2_save);
        tv_vip_level_2_save.setVisibility(View.GONE);
        view_pager = (ViewPager) getViewById(R.id.view_pager);
        tab_layout = (TabLayout) getViewById(R.id.tab_layout);
        tv_buy_vip = (TextView) getViewByIdToClick(R.id.tv_buy_vip);
        getViewByIdToClick(R.id.img_rights_gift);
        scrollView = (ScrollView) getViewById(R.id.scrollView);

        // The same photo is loaded twice: here blurred as a full-size backdrop, and in onResume as
        // a circular avatar.
        Picasso.with(this)
                .load(userInfo.getPhoto())
                .fit()
                .centerCrop()
                .transform(new BlurTransformation(this))
                .into((ImageView) getViewById(R.id.img_head_big));//用来显示高斯模糊效果
        view_pager.setAdapter(new VIPPagerAdapter(this, getSupportFragmentManager()));
        view_pager.setOffscreenPageLimit(4);
        view_pager.addOnPageChangeListener(this);
        // Binds the tabs to the pager so that tab taps change pages and page swipes move the tab
        // indicator.
        tab_layout.setupWithViewPager(view_pager);
    }

    /**
     * 根据当前vip等级显示会员方案
     */
    private void setVipPlans() {
        // Slices are taken from the end of the list. With 16 plans, tiers 0 and 1 get indices 0 to
        // 5, tier 2 gets 6 to 11, and tier 3 gets 12 to 15. With 20 plans the same slices start at
        // index 4. An empty list returns early and leaves the earlier slice in place.
        if (vipPlansList.size() == 0) return;
        vipPlans.clear();
        switch (selectItem) {
            case 0:
                vipPlans.addAll(vipPlansList.subList(vipPlansList.size() - 16, vipPlansList.size() - 10));
                break;
            case 1:
                vipPlans.addAll(vipPlansList.subList(vipPlansList.size() - 16, vipPlansList.size() - 10));
                break;
            case 2:
                vipPlans.addAll(vipPlansList.subList(vipPlansList.size() - 10, vipPlansList.size() - 4));
                break;
            case 3:
                vipPlans.addAll(vipPlansList.subList(vipPlansList.size() - 4, vipPlansList.size()));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (userInfo == null) return;
        getMyPower();
        getLevelPlans();
        Picasso.with(this)
                .load(userInfo.getPhoto())
                .transform(new CircleTransform(4, R.color.white))
                .fit()
                .centerCrop()
                .into(iv_head);
        tv_name.setText(userInfo.getNickname());
        // Maps the stored level to a label, a badge and a default tier. Level 1 selects tier 2,
        // levels 2 and 3 select tier 3, and any other value shows the basic badge and selects tier
        // 1.
        if (userInfo.getVip() == 1) {
            tv_vip_level.setText(getString(R.string.text_vip_level) +
                    getString(R.string.text_vip_level_1));
            selectItem = 2;
            img_vip.setImageDrawable(getResources().getDrawable(R.drawable.ic_high_class_user));
        } else if (userInfo.getVip() == 2) {
            img_vip.setImageDrawable(getResources().getDrawable(R.drawable.ic_vip_user));
            tv_vip_level.setText(getString(R.string.text_vip_level) +
                    getString(R.string.text_vip_level_2));
            selectItem = 3;
        } else if (userInfo.getVip() == 3) {
            tv_vip_level.setText(getString(R.string.text_vip_level) +
                    getString(R.string.text_vip_level_3));
            img_vip.setImageDrawable(getResources().getDrawable(R.drawable.ic_svip_user));
            selectItem = 3;
        } else {
            tv_vip_level.setText(getString(R.string.text_vip_level) +
                    getString(R.string.text_vip_level_0));
            img_vip.setImageDrawable(getResources().getDrawable(R.drawable.ic_general_user_1));
            tv_vip_day.setVisibility(View.GONE);
            selectItem = 1;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // This fires repeatedly while dragging, and position is the leftmost visible page.
        // Mid-swipe, selectItem can therefore lag the page being moved to. The label set here
        // later becomes the dialog title.
        selectItem = position;
        if (selectItem == 0) {
            tv_buy_vip.setText(getString(R.string.text_up_vip_level_1));
        } else if (selectItem == 1) {
            tv_buy_vip.setText(getString(R.string.text_buy_vip_level_1));
        } else if (selectItem == 2) {
            tv_buy_vip.setText(getString(R.string.text_buy_vip_level_2));
        } else if (selectItem == 3) {
            tv_buy_vip.setText(getString(R.string.text_buy_vip_level_3));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_rights_gift:
                // 会员特权
                openActivity(OfficialNoticeActivity.class);
                break;
            case R.id.tv_buy_vip:
                showBuyVIPDialog();
                break;
        }
    }

    /**
     * 购买VIP窗口
     */
    private void showBuyVIPDialog() {
        setVipPlans();
        // Until getLevelPlans has filled the list, the slice stays empty and no dialog opens.
        if (vipPlans.size() == 0) return;
        // One dialog is created lazily and reused. Later presses refill it for the current tier.
        if (dialog == null) {
            dialog = new BuyVIPDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        }
        // Contents are set only when the dialog opens. While it is already showing, nothing is
        // refreshed.
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.setTitle(tv_buy_vip.getText().toString());
            dialog.setList(vipPlans);
            // Tier 0 is sent as level 1, so selectItem 0 to 3 gives the dialog 1, 1, 2 or 3.
            dialog.setVipLevel(selectItem == 0 ? 1 : selectItem);
            vipExplainList.clear();
            switch (selectItem) {
                case 0:
                    vipExplainList.addAll(VipExplainUtil.getVip1ExplainList(this));
                    break;
                case 1:
                    vipExplainList.addAll(VipExplainUtil.getVip1ExplainList(this));
                    break;
                case 2:
                    vipExplainList.addAll(VipExplainUtil.getVip2ExplainList(this));
                    break;
                case 3:
                    vipExplainList.addAll(VipExplainUtil.getVip3ExplainList(this));
                    break;
            }
            dialog.setVipExplainList(vipExplainList);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 获取会员价格列表
     */
    private void getLevelPlans() {
        MyMultipartEntity entity = new MyMultipartEntity();
        new HttpUtil().send("https://api.app-service.example/index.php/api_pay/getLevelPlans_v4", entity, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // A success adds the server's plans to vipPlansList. Any other code shows the
                    // server's msg. Parse errors and network failures are ignored.
                    if (code == 1) {
                        vipPlansList.addAll((List<VipPlans>) gson.fromJson(
                                jsonObject.getString("data"), new TypeToken<List<VipPlans>>() {
                                }.getType()));
                    } else {
                        showToast(jsonObject.getString("msg"));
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
     * Overrides the base version. Besides copying the view and active-show quotas, their totals,
     * the pickup point, the VIP level and the VIP times into userInfo and saving it, it also fills
     * this screen's expiry labels.
     */
    @Override
    public void getMyPower() {
        MyMultipartEntity entity = new MyMultipartEntity();
        new HttpUtil().send("https://api.app-service.example/index.php/api_me/getMyPower", entity, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        UserInfo data = gson.fromJson(jsonObject.getString("data"), UserInfo.class);
                        userInfo.setLook_picture(data.getLook_picture());
                        userInfo.setLook_info(data.getLook_info());
                        userInfo.setLook_video(data.getLook_video());
                        userInfo.setActive_show(data.getActive_show());
                        userInfo.setLook_picture_total(data.getLook_picture_total());
                        userInfo.setLook_info_total(data.getLook_info_total());
                        userInfo.setLook_video_total(data.getLook_video_total());
                        userInfo.setActive_show_total(data.getActive_show_total());
                        userInfo.setPickup_point(data.getPickup_point());
                        userInfo.setVip(data.getVip());
                        userInfo.setVip_type(data.getVip_type());
                        userInfo.setVip_end_time(data.getVip_end_time());
                        userInfo.setVip_1_end_time_save(data.getVip_1_end_time_save());
                        userInfo.setVip_2_end_time_save(data.getVip_2_end_time_save());
                        AppContext.saveUserInfo(userInfo);
                        // StringUtils.is_hour is read right after this call, so the call comes
                        // first. The flag then picks the hour or day wording, and end_time is
                        // called again in each branch for the number shown.
                        StringUtils.end_time(userInfo.getVip_end_time());
                        if (StringUtils.is_hour) {
                            tv_vip_day.setVisibility(View.VISIBLE);
                            tv_vip_day.setText(getString(R.string.text_surplus_hour) +
                                    StringUtils.end_time(userInfo.getVip_end_time()) +
                                    getString(R.string.text_hour));
                        } else {
                            tv_vip_day.setVisibility(View.VISIBLE);
                            tv_vip_day.setText(getString(R.string.text_surplus_day) +
                                    StringUtils.end_time(userInfo.getVip_end_time()) +
                                    getString(R.string.text_day));
                        }

                        // A saved time above zero shows the matching saved-time label with a
                        // formatted date. Zero or less leaves the label hidden as initView set it.
                        if (userInfo.getVip_1_end_time_save() > 0) {
                            tv_vip_level_1_save.setVisibility(View.VISIBLE);
                            tv_vip_level_1_save.setText(getString(R.string.text_vip_level_1_save) +
                                    StringUtils.formatDateTime(userInfo.getVip_1_end_time_save()));
                        }
                        if (userInfo.getVip_2_end_time_save() > 0) {
                            tv_vip_level_2_save.setVisibility(View.VISIBLE);
                            tv_vip_level_2_save.setText(getString(R.string.text_vip_level_2_save) +
                                    StringUtils.formatDateTime(userInfo.getVip_2_end_time_save()));
                        }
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
}
