/*
 * Dialog that resets an account password by phone in three server calls. sendAuthSms requests a
 * code for phone_code plus the typed number. confirmAuthSms checks the six-character code, and
 * only on code 1 does it call resetPass, which sends the new password. The country-code list is
 * fetched once from onCreate and offered in a picker from tv_dialogCountry; picking an entry
 * changes phone_code. On a successful reset the stored user info is cleared, the number and
 * password are saved to preferences, result becomes 1 and the dialog closes.
 */
package club.dorletia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.bean.PhoneCode;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.PreferenceUtils;
import club.dorletia.app.utils.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 重设密码的页面
 */
public class ResetPasswordDialog extends Dialog implements View.OnClickListener{

    EditText et_password_again;
    EditText et_password;
    EditText et_verification_code;
    RelativeLayout rl_back;
    ImageView btn_sign_in;
    ImageView btn_send_msg;
    EditText et_phone;
    TextView tv_phone_code;
    TextView tv_dialogCountry;
    /**
     * Last entry chosen in the country picker; null until a choice is made.
     */
    PhoneCode phoneCode;
    /**
     * Empty until getPhoneCode's reply arrives; the picker is given whatever the list holds at the
     * moment tv_dialogCountry is tapped.
     */
    List<PhoneCode> phoneCodes = new ArrayList<>();
    /**
     * Prefix sent with the phone number until the user picks a country.
     */
    String phone_code = "+886";
    /**
     * Read from et_phone both when sending the code and again in resetPass, so editing the number
     * between steps changes the number used for the reset.
     */
    String phone_number;
    String sms_code;
    /**
     * Stays 0 when the dialog is closed through rl_back or the reset fails.
     */
    int result = 0;//成功则为1

    public ResetPasswordDialog(Context context) {
        super(context, R.style.MyDialog);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reset_password);
        initView();
        // Runs after initView; the request is asynchronous, so the picker can be opened before the
        // codes have arrived.
        getPhoneCode();
    }

    private void initView() {
        tv_dialogCountry = (TextView) findViewById(R.id.tv_dialogCountry);
        tv_phone_code = (TextView) findViewById(R.id.tv_phone_code);
        et_phone = (EditText)findViewById(R.id.et_phone);
        btn_send_msg = (ImageView)findViewById(R.id.btn_send_msg);
        btn_sign_in = (ImageView)findViewById(R.id.btn_sign_in);
        rl_back = (RelativeLayout)findViewById(R.id.rl_back);
        et_verification_code = (EditText)findViewById(R.id.et_verification_code);
        et_password = (EditText)findViewById(R.id.et_password);
        et_password_again = (EditText)findViewById(R.id.et_password_again);
        btn_sign_in.setOnClickListener(this);
        btn_send_msg.setOnClickListener(this);
        tv_dialogCountry.setOnClickListener(this);
        tv_phone_code.setOnClickListener(this);
        rl_back.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_in:
                confirmAuthSms();
                break;
            case R.id.btn_send_msg:
                sendAuthSms();
                break;
            case R.id.tv_dialogCountry:
                DialogUtil.showSingleChoicedDialog(getContext(), phoneCodes, new DialogUtil.OnItemChoicedListener() {
                    @Override
                    public void OnItemChoiced(Object item, int which) {
                        // The picker hands back an untyped item, which is cast back to PhoneCode
                        // since the list passed in holds only PhoneCode entries.
                        phoneCode = (PhoneCode) item;
                        if(tv_phone_code != null) {
                            tv_phone_code.setText(phoneCode.getCode());
                            tv_dialogCountry.setText(phoneCode.getCountry());
                            phone_code = phoneCode.getCode();
                        }
                    }
                });
                break;
            case R.id.rl_back:
                dismiss();
                break;
        }
    }

    public int getResult() {
        return result;
    }

    private void getPhoneCode() {
        MyMultipartEntity reqEntity = new MyMultipartEntity();
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://api.example/index.php/api_member_account/getPhoneCode_reg", reqEntity, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String data) {

                try {
                    JSONObject dataJson = new JSONObject(data);
                    if(dataJson.getInt("code") == 1) {
                        phoneCodes.clear();
                        // The list is cleared before "data" is parsed, so a missing or malformed
                        // "data" array leaves it empty instead of holding the old entries.
                        phoneCodes.addAll(new Gson().fromJson(dataJson.getString("data"), new TypeToken<List<PhoneCode>>() {
                        }.getType()));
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
    private void sendAuthSms() {
        phone_number = et_phone.getText().toString();
        // An empty number stops here with a toast and sends no request.
        if(StringUtils.isEmpty(phone_number)) {
            Toast.makeText(getContext(), getContext().getString(R.string.text_need_phone_number), Toast.LENGTH_SHORT).show();
            return;
        }
        MyMultipartEntity reqEntity = new MyMultipartEntity();
        reqEntity.addPart("phone_code", phone_code);
        reqEntity.addPart("phone_number", phone_number);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://api.example/index.php/api_member_account/sendAuthSms_resetPass", reqEntity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject dataJson = new JSONObject(data);
                    if(dataJson.getInt("code") == 1) {
                        // The success toast appends the prefix and number directly to the message,
                        // e.g. the message followed by "+886" and then the digits typed.
                        Toast.makeText(getContext(), getContext().getString(R.string.text_send_autnsms_success) + phone_code + phone_number, Toast.LENGTH_SHORT).show();
                    } else {
                        // For any code other than 1, the server's own "msg" text is shown.
                        Toast.makeText(getContext(), dataJson.getString("msg"), Toast.LENGTH_SHORT).show();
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

    private void confirmAuthSms() {
        sms_code = et_verification_code.getText().toString();
        MyMultipartEntity reqEntity = new MyMultipartEntity();
        // The code must be exactly six characters: "12345" is rejected with a toast, "123456" is
        // sent. Only the code is posted, without the phone number.
        if(StringUtils.isEmpty(sms_code) || sms_code.length() != 6) {
            Toast.makeText(getContext(), getContext().getString(R.string.text_need_sms_code), Toast.LENGTH_SHORT).show();
            return;
        }
        reqEntity.addPart("sms_code", sms_code);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://api.example/index.php/api_member_account/confirmAuthSms_resetPass", reqEntity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject dataJson = new JSONObject(data);
                    if(dataJson.getInt("code") == 1) {
                        // The password step runs only after the server accepts the code; the
                        // passwords are checked only at this point, so a mismatch still costs a
                        // verified code.
                        resetPass();
                    } else {
                        Toast.makeText(getContext(), dataJson.getString("msg"), Toast.LENGTH_SHORT).show();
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

    private void resetPass() {
        // The number is read again here rather than taken from sendAuthSms.
        phone_number = et_phone.getText().toString();
        final String password = et_password.getText().toString();
        String password_again = et_password_again.getText().toString();
        MyMultipartEntity reqEntity = new MyMultipartEntity();
        // Both fields must be non-empty and identical; "abc" and "abd" get the same toast as an
        // empty field.
        if(StringUtils.isEmpty(password) || StringUtils.isEmpty(password_again) || !password_again.equals(password)) {
            Toast.makeText(getContext(), getContext().getString(R.string.text_password_equals), Toast.LENGTH_SHORT).show();
            return;
        }
        reqEntity.addPart("phone_code", phone_code);
        reqEntity.addPart("phone_number", phone_number);
        reqEntity.addPart("pass", password);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://api.example/index.php/api_member_account/resetPass", reqEntity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject dataJson = new JSONObject(data);
                    if(dataJson.getInt("code") == 1) {
                        // Stored user info is cleared first, then the phone number and new
                        // password are written under "mobile" and "pass".
                        AppContext.clearUserInfo();
                        PreferenceUtils.setString("mobile", phone_number);
                        PreferenceUtils.setString("pass", password);
                        Toast.makeText(getContext(), getContext().getString(R.string.text_reset_ok), Toast.LENGTH_SHORT).show();
                        // result is set before dismiss so that a dismiss listener reading
                        // getResult sees 1.
                        result = 1;
                        dismiss();
                    } else {
                        Toast.makeText(getContext(), dataJson.getString("msg"), Toast.LENGTH_SHORT).show();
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
