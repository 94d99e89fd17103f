/*
 * Shows four on/off notification switches, each backed by a "Y"/"N" field on the shared userInfo.
 * onCreate binds the image views first, because setData writes to them, and then fetches the
 * current values from the server. A tap flips the field locally, redraws at once, and sends the
 * field name and new value. A reply with code 1 persists userInfo through AppContext. Any other
 * reply, a parse error or a network failure makes undo flip the field back and redraw. Any value
 * other than "Y" is treated as off.
 */
package club.dorletia.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.bean.UserInfo;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;

import org.json.JSONObject;

public class SettingNoticeActivity extends BaseActivity {

    /**
     * Switch icons for push, vibrate, visitor and nearmission, in that order, all redrawn together
     * by setData.
     */
    ImageView iv_selection1, iv_selection2, iv_selection3, iv_selection4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notice);
        initView();
        getMemberSetting();

    }

    @Override
    protected void initView() {
        super.initView();
        getViewByIdToClick(R.id.ll_selection1);
        getViewByIdToClick(R.id.ll_selection2);
        getViewByIdToClick(R.id.ll_selection3);
        getViewByIdToClick(R.id.ll_selection4);

        iv_selection1 = getViewById(R.id.iv_selection1);
        iv_selection2 = getViewById(R.id.iv_selection2);
        iv_selection3 = getViewById(R.id.iv_selection3);
        iv_selection4 = getViewById(R.id.iv_selection4);


    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.ll_selection1:
                // Flips the value: "Y" becomes "N", and anything else becomes "Y".
                if (userInfo.getAllow_push_notification().equals("Y")) {
                    userInfo.setAllow_push_notification("N");
                } else {
                    userInfo.setAllow_push_notification("Y");
                }
                setData();
                // The field name sent must match a branch in undo. Any name that matches no
                // earlier branch falls to the nearmission branch there.
                updateMemberSetting("allow_push_notification", userInfo.getAllow_push_notification());
                break;
            case R.id.ll_selection2:
                if (userInfo.getApp_vibrate().equals("Y")) {
                    userInfo.setApp_vibrate("N");
                } else {
                    userInfo.setApp_vibrate("Y");
                }
                setData();
                updateMemberSetting("app_vibrate", userInfo.getApp_vibrate());
                break;
            case R.id.ll_selection3:
                if (userInfo.getNotification_visitor().equals("Y")) {
                    userInfo.setNotification_visitor("N");
                } else {
                    userInfo.setNotification_visitor("Y");
                }
                setData();
                updateMemberSetting("notification_visitor", userInfo.getNotification_visitor());
                break;
            case R.id.ll_selection4:
                if (userInfo.getNotification_nearmission().equals("Y")) {
                    userInfo.setNotification_nearmission("N");
                } else {
                    userInfo.setNotification_nearmission("Y");
                }
                setData();
                updateMemberSetting("notification_nearmission", userInfo.getNotification_nearmission());
                break;
        }
    }

    /**
     * Posts with no parameters and copies the returned switch values into userInfo.
     */
    private void getMemberSetting() {

        MyMultipartEntity params = new MyMultipartEntity();
        HttpUtil http = new HttpUtil();
        http.send("https://api.example/index.php/api_me/getMemberSetting", params, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String t) {

                try {
                    JSONObject json = new JSONObject(t);
                    int code = json.getInt("code");

                    if (code == 1) {
                        // The "data" object is parsed into a throwaway UserInfo. Only its four
                        // switch fields are copied, so the other userInfo fields keep their
                        // values.
                        UserInfo info = gson.fromJson(json.getString("data"), UserInfo.class);
                        userInfo.setAllow_push_notification(info.getAllow_push_notification());
                        userInfo.setApp_vibrate(info.getApp_vibrate());
                        userInfo.setNotification_visitor(info.getNotification_visitor());
                        userInfo.setNotification_nearmission(info.getNotification_nearmission());
                        // The fetched values are shown but not saved locally here. They reach
                        // storage only with a later successful update.
                        setData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String strMsg) {

            }
        });
    }

    /**
     * Redraws all four icons from userInfo. Each icon shows on only for exactly "Y".
     */
    private void setData() {

        if (userInfo.getAllow_push_notification().equals("Y")) {
            iv_selection1.setImageResource(R.drawable.ic_turn_on);
        } else {
            iv_selection1.setImageResource(R.drawable.ic_turn_off);
        }

        if (userInfo.getApp_vibrate().equals("Y")) {
            iv_selection2.setImageResource(R.drawable.ic_turn_on);
        } else {
            iv_selection2.setImageResource(R.drawable.ic_turn_off);
        }

        if (userInfo.getNotification_visitor().equals("Y")) {
            iv_selection3.setImageResource(R.drawable.ic_turn_on);
        } else {
            iv_selection3.setImageResource(R.drawable.ic_turn_off);
        }

        if (userInfo.getNotification_nearmission().equals("Y")) {
            iv_selection4.setImageResource(R.drawable.ic_turn_on);
        } else {
            iv_selection4.setImageResource(R.drawable.ic_turn_off);
        }

    }

    /**
     * Sends one field name and its new value. The field names sent match the userInfo properties
     * they mirror. If the server does not store it, the switch is set back and the user told.
     */
    private void updateMemberSetting(final String field, final String value) {
        // field and value are final so the callback can hand them to undo.
        MyMultipartEntity params = new MyMultipartEntity();
        params.addPart("field", field);
        params.addPart("value", value);

        HttpUtil http = new HttpUtil();

        http.send("https://api.example/index.php/api_me/updateMemberSetting", params, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject json = new JSONObject(t);
                    int code = json.getInt("code");
                    if (code == 1) {
                        // Saves the whole userInfo, including any other switch changed before this
                        // reply.
                        AppContext.saveUserInfo(userInfo);
                        return;
                    }
                    // A non-1 code shows the server message and then falls through to undo.
                    showToast(json.getString("msg"));
                } catch (Exception e) {
                    // A parse error is logged and also reaches undo, because the catch does not
                    // return.
                    e.printStackTrace();
                }
                undo(field, value);
            }

            @Override
            public void onFailure(String strMsg) {
                showToast(R.string.toast_network_fail);
                undo(field, value);
            }
        });
    }

    /** Sets the switch back to the value it had before the tap. */
    private void undo(String field, String value) {
        // The old value is derived by flipping what was sent: sending "N" restores "Y", and any
        // value other than "Y" restores "Y".
        String old = value.equals("Y") ? "N" : "Y";
        if (field.equals("allow_push_notification")) {
            userInfo.setAllow_push_notification(old);
        } else if (field.equals("app_vibrate")) {
            userInfo.setApp_vibrate(old);
        } else if (field.equals("notification_visitor")) {
            userInfo.setNotification_visitor(old);
        } else {
            userInfo.setNotification_nearmission(old);
        }
        setData();
    }

}
