/*
 * Security settings screen with rows for binding a phone, binding PayPal and changing the
 * password. The password row and its heading are hidden unless the user's identity is "SYS".
 * onCreate also fetches the user's auth info, stores it in userInfo and saves it through
 * AppContext. The phone-binding row opens its screen only once that auth info is non-null. The
 * reset-password dialog is built once and reused, and a result of 1 when it closes sends the user
 * to login and closes the tracked activities.
 */
package club.dorletia.app.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import club.dorletia.app.AppContext;
import club.dorletia.app.AppManager;
import club.dorletia.app.R;
import club.dorletia.app.bean.AuthInfo;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.view.ResetPasswordDialog;

import org.json.JSONObject;

public class SettingSecurifyActivity extends BaseActivity {

    LinearLayout ll_setting_update_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_securify);
        initView();
        getMyAuth();
    }

    @Override
    protected void initView() {
        super.initView();
        getViewByIdToClick(R.id.ll_setting_bind_phone);
        getViewByIdToClick(R.id.ll_paypal_bind);
        // The returned view is kept so it can be hidden below.
        ll_setting_update_pass = getViewByIdToClick(R.id.ll_setting_update_pass);

        // Any identity other than "SYS" hides both the password row and the tv_securify heading.
        if (!userInfo.getIdentity().equals("SYS")) {
            ll_setting_update_pass.setVisibility(View.GONE);
            setViewGone(R.id.tv_securify);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_setting_update_pass:
                showResetPasswordDialog();
                break;
            case R.id.ll_setting_bind_phone: {
                // A tap before auth info exists, such as before getMyAuth succeeds, does nothing.
                if (userInfo.getAuthInfo() != null)
                    openActivity(PhoneAuthenActivity.class);
            }
            break;
            case R.id.ll_paypal_bind: {
                openActivity(BindPayPalActivity.class);
            }
            break;
        }

    }

    /**
     * Created lazily on first use and kept, so the dismiss listener is attached only once.
     */
    ResetPasswordDialog resetPasswordDialog;

    private void showResetPasswordDialog() {
        if (resetPasswordDialog == null) {
            resetPasswordDialog = new ResetPasswordDialog(this);
            resetPasswordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (resetPasswordDialog.getResult() == 1) {// 重置密码成功，返回登录界面
                        openActivity(LoginActivity.class);
                        AppManager.getAppManager().finishAllActivity();
                    }
                }
            });
        }
        // Prevents showing the same dialog twice when the row is tapped again while it is open.
        if (!resetPasswordDialog.isShowing())
            resetPasswordDialog.show();
    }

    private void getMyAuth() {

        MyMultipartEntity params = new MyMultipartEntity();
        HttpUtil http = new HttpUtil();

        http.send("https://api.example/index.php/api_member_account/getMyAuth", params, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String t) {

                try {
                    JSONObject json = new JSONObject(t);
                    int code = json.getInt("code");
                    if (code == 1) {
                        // The parsed "data" replaces the whole AuthInfo and is saved right away.
                        // Other codes and errors leave the existing value.
                        AuthInfo info = gson.fromJson(json.getString("data"), AuthInfo.class);
                        userInfo.setAuthInfo(info);
                        AppContext.saveUserInfo(userInfo);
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

}
