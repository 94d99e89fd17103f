/*
 * A sign-in dialog that makes no network request itself. signIn saves the typed number and
 * password to preferences, makes sure some user object is stored, sets result to 1 and closes,
 * leaving the actual login to the caller. The register and forgot-password buttons just close with
 * result 2 or 3.
 */
package club.dorletia.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.bean.UserInfo;
import club.dorletia.app.utils.PreferenceUtils;
import club.dorletia.app.utils.StringUtils;

/**
 * 手机号登录框
 * 结果：1 登录 (手机号和密码已存入 prefs)，2 去注册，3 去重设密码
 */
public class PhoneSignInDialog extends Dialog implements View.OnClickListener {

    EditText et_phone;
    EditText et_password;
    int result = 0;

    public PhoneSignInDialog(Activity activity) {
        super(activity, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_phone_sign_in);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 同一个对话框会被再次打开，每次从无结果开始
        result = 0;
    }

    private void initView() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_sign_in).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.btn_forgot_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_in:
                signIn();
                break;
            case R.id.btn_register:
                result = 2;
                dismiss();
                break;
            case R.id.btn_forgot_password:
                result = 3;
                dismiss();
                break;
        }
    }

    private void signIn() {
        // Neither value is trimmed, so any spaces typed around the number are saved too.
        String phone_number = et_phone.getText().toString();
        String password = et_password.getText().toString();
        // Only the number is checked; an empty password is still saved.
        if (StringUtils.isEmpty(phone_number)) {
            Toast.makeText(getContext(), getContext().getString(R.string.text_need_phone_number), Toast.LENGTH_SHORT).show();
            return;
        }
        // Written before closing so the caller can read both back from preferences under "mobile"
        // and "pass".
        PreferenceUtils.setString("mobile", phone_number);
        PreferenceUtils.setString("pass", password);
        // BaseActivity.login 需要一个已保存的用户
        if (AppContext.getUserInfo() == null) {
            // A placeholder user with identity "SYS" is stored only when no user exists; an
            // existing user is left as it is.
            UserInfo userInfo = new UserInfo();
            userInfo.setIdentity("SYS");
            AppContext.saveUserInfo(userInfo);
        }
        result = 1;
        dismiss();
    }

    public int getResult() {
        return result;
    }
}
