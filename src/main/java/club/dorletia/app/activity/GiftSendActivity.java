/*
 * Lets the user pick a gift from a grid loaded from the server and send it to another member, and
 * can accept an activity mission in the same flow. onCreate reads the intent extras, builds the
 * grid and loads the gift list. Tapping a grid item opens a confirm dialog, and confirming calls
 * sendGift. After a successful send with accept set, m_type decides whether AcceptMissionDialog
 * first collects a car (1) or acceptMission is called at once (2). The header shows the
 * pickup_point balance from userInfo, which each successful response overwrites and saves through
 * AppContext.
 */
package club.dorletia.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.adapter.GiftAdapter;
import club.dorletia.app.bean.ActivityInfo;
import club.dorletia.app.bean.Gift;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.PreferenceUtils;
import club.dorletia.app.utils.StringUtils;
import club.dorletia.app.view.AcceptMissionDialog;
import club.dorletia.app.view.CircleTransform;

import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GiftSendActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    GridView gridView;
    GiftAdapter adapter;
    /**
     * Backs the grid adapter and is filled by getGiftList. sendGift reads it by the tapped grid
     * position, so it must not be reordered while a send is pending.
     */
    List<Gift> datas = new ArrayList<>();
    /**
     * Activity from the "data" extra. It supplies m_id when m_type is not 3, and the recipient
     * when to_userid is empty, so it may only be absent when m_type is 3 and to_userid is set.
     */
    ActivityInfo data;
    /**
     * Selects the flow. 3 uses the no-mission endpoint and sends no m_type or m_id; 1 and 2 also
     * drive mission acceptance after a send. Defaults to 1 when the extra is missing.
     */
    int m_type = 1;
    /**
     * When true, the confirm text changes, and a successful send also broadcasts "refresh" and
     * accepts the mission. acceptMission clears it on success, so later gifts sent from this
     * screen do not accept again.
     */
    boolean accept = false;
    TextView tv_name, tv_pickup_point;
    ImageView iv_head;
    String to_userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_send);
        data = (ActivityInfo) getIntent().getSerializableExtra("data");
        m_type = getIntent().getIntExtra("m_type", 1);
        accept = getIntent().getBooleanExtra("accept", false);
        to_userid = getIntent().getStringExtra("to_userid");
        initView();
        getGiftList();
    }

    @Override
    protected void initView() {
        super.initView();
        gridView = (GridView) getViewById(R.id.grid_view);
        gridView.setFocusable(false);
        adapter = new GiftAdapter(this, datas);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        getViewByIdToClick(R.id.btn_get_pickup);
        iv_head = (ImageView) getViewById(R.id.iv_head);
        tv_pickup_point = (TextView) getViewById(R.id.tv_pickup_point);
        tv_name = (TextView) getViewById(R.id.tv_name);
        getViewByIdToClick(R.id.ll_gift_explain);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // userInfo is inherited; when it is null the header is left as it is.
        if (userInfo == null) {
            return;
        }
        getMyPower();
        Picasso.with(this).load(userInfo.getPhoto())
                .transform(new CircleTransform(4, R.color.gray_999999))
                .fit()
                .centerCrop()
                .into(iv_head);
        tv_name.setText(userInfo.getNickname());
        tv_pickup_point.setText(getString(R.string.text_p_coins_surplus) + ":" + userInfo.getPickup_point());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_get_pickup:
                openActivity(RechargeActivity.class);
                break;
            case R.id.ll_gift_explain:
                openActivity(GiftExplainActivity.class);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Nothing is sent until the user confirms. position is final so the listener can pass it
        // on to sendGift.
        DialogUtil.showCommonDialog(this, accept ? getString(R.string.dialog_comfirm_buy_gift) : getString(R.string.dialog_comfirm_buy_gift2), new DialogUtil.OnYesListener() {
            @Override
            public void onYes() {
                sendGift(position);
            }
        });
    }

    private void sendGift(final int position) {
        MyMultipartEntity entity = new MyMultipartEntity();
        String url;
        // Example: m_type 2 posts to api_activity/sendGift with m_type=2 and the activity's m_id.
        // m_type 3 posts to sendGift_nomission with only the recipient and the gift id.
        if (m_type != 3) {
            url = "https://app.service.example/index.php/api_activity/sendGift";
            entity.addPart("m_type", "" + m_type);
            entity.addPart("m_id", data.getM_id());
        } else {
            url = "https://app.service.example/index.php/api_me/sendGift_nomission";
        }
        // An explicit to_userid extra wins; a null or empty one falls back to the activity's
        // member_id.
        entity.addPart("to_userid", StringUtils.isEmpty(to_userid) ? data.getMember_id() : to_userid);
        entity.addPart("gift_id", datas.get(position).getId());
        new HttpUtil().send(url, entity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String str) {
                try {
                    JSONObject object = new JSONObject(str);
                    if (object.getInt("code") == 1) {
                        showToast(datas.get(position).getName() + getString(R.string.text_send_gift_success));
                        // The response carries the new balance. It is stored and saved so that
                        // other screens read the same value.
                        userInfo.setPickup_point(object.getString("pickup_point"));
                        AppContext.saveUserInfo(userInfo);
                        if (accept) {
                            Intent intent = new Intent();
                            // Broadcasts the "refresh" action so that any receiver registered for
                            // it can reload after the gift.
                            intent.setAction("refresh");
                            sendBroadcast(intent);
                            if (m_type == 1) {
                                // For m_type 1 the mission is accepted only after the dialog
                                // closes with result 1, passing the car chosen in it. Any other
                                // result skips acceptance.
                                final AcceptMissionDialog dialog = new AcceptMissionDialog(GiftSendActivity.this);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dismissedDialog) {
                                        if (dialog.getResult() == 1) {
                                            acceptMission(m_type, GiftSendActivity.this.data.getM_id(), GiftSendActivity.this.data.getMember_id(), dialog.getCar_id());
                                        }
                                    }
                                });
                                dialog.setType(2);
                                dialog.show();
                            } else if (m_type == 2) {
                                // m_type 2 needs no car, so null is passed and acceptMission
                                // leaves car_id out of the request.
                                acceptMission(m_type, data.getM_id(), GiftSendActivity.this.data.getMember_id(), null);
                            }
                        }
                        tv_pickup_point.setText(getString(R.string.text_p_coins_surplus) + ":" + userInfo.getPickup_point());
                    } else {
                        // A refused send shows the server's msg. JSON errors are only printed, and
                        // network failures are ignored.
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

    /**
     * Requests the whole gift catalogue with an empty form; the response also carries the balance
     * shown in the header. Items are appended, so this relies on being called only once, from
     * onCreate.
     */
    private void getGiftList() {
        MyMultipartEntity entity = new MyMultipartEntity();
        new HttpUtil().send("https://app.service.example/index.php/api_activity/getGiftList", entity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String str) {
                try {
                    JSONObject object = new JSONObject(str);
                    if (object.getInt("code") == 1) {
                        userInfo.setPickup_point(object.getString("pickup_point"));
                        AppContext.saveUserInfo(userInfo);
                        tv_pickup_point.setText(getString(R.string.text_p_coins_surplus) + ":" + userInfo.getPickup_point());
                        datas.addAll(gson.<List<Gift>>fromJson(object.getString("gift"), new TypeToken<List<Gift>>() {
                        }.getType()));
                        adapter.notifyDataSetChanged();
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
     * Posts the mission acceptance for the activity. On success it sets the "refresh" preference
     * and clears accept; a network failure shows a toast.
     */
    private void acceptMission(int type, String m_id, String mission_member, String car_id) {
        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("mission_type", m_type);
        entity.addPart("m_id", m_id);
        entity.addPart("mission_member", mission_member);
        // Left out when null, as happens for m_type 2.
        if (car_id != null) {
            entity.addPart("car_id", car_id);
        }
        new HttpUtil().send("https://app.service.example/index.php/api_activity/acceptMission", entity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String str) {
                try {
                    JSONObject object = new JSONObject(str);
                    if (object.getInt("code") == 1) {
                        showToast(getString(R.string.text_accept_mission_success));
                        PreferenceUtils.setBoolean("refresh", true);
                        accept = false;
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
}
