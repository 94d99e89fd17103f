/*
 * Runs phone registration as a chain of HTTP calls. On create it loads the area-code list, and the
 * send button requests an SMS code for the chosen area code and number. The register button first
 * has the server confirm that code, and only if the server accepts it does it call register. The
 * area code and number that received the SMS are kept apart from the editable fields, so confirm
 * and register use the number the code went to even if the inputs are edited afterwards. On
 * success the member is saved through AppContext, the number and password go into preferences,
 * result becomes 1 and the dialog closes; server errors show the server's msg as a toast.
 */
package club.dorletia.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.bean.PhoneCode;
import club.dorletia.app.bean.UserInfo;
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
 * 手机号注册框：选区号，发短信验证码，验证后注册
 * 结果 1 = 注册成功 (用户和手机号、密码已保存)
 */
public class PhoneRegisterDialog extends Dialog implements View.OnClickListener {

    TextView tv_dialogCountry;
    TextView tv_phone_code;
    EditText et_phone;
    EditText et_verification_code;
    EditText et_password;
    EditText et_password_again;
    /**
     * Filled asynchronously by getPhoneCode. It is empty until the response arrives, so a chooser
     * opened before then has nothing to pick.
     */
    List<PhoneCode> phoneCodes = new ArrayList<>();
    /**
     * This default is shown in tv_phone_code until a country is chosen.
     */
    String phone_code = "+886";//当前选择的区号
    /**
     * Both this and phone_number stay null until a send succeeds, then hold their values until the
     * next successful send.
     */
    String sent_phone_code;//发送验证码时的区号
    String phone_number;//发送验证码时的手机号
    /**
     * Kept as fields because register runs in a later callback and still needs the password.
     */
    String sms_code;
    String password;
    int result = 0;//成功则为1

    public PhoneRegisterDialog(Activity activity) {
        super(activity, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_phone_register);
        initView();
        // The list is requested once per dialog instance, since onCreate runs only on the first
        // show.
        getPhoneCode();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears an earlier success each time the same dialog is shown again.
        result = 0;
    }

    private void initView() {
        tv_dialogCountry = (TextView) findViewById(R.id.tv_dialogCountry);
        tv_phone_code = (TextView) findViewById(R.id.tv_phone_code);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password_again = (EditText) findViewById(R.id.et_password_again);
        // Shows the default code before the list has loaded.
        tv_phone_code.setText(phone_code);
        tv_dialogCountry.setOnClickListener(this);
        tv_phone_code.setOnClickListener(this);
        findViewById(R.id.btn_send_msg).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        // Back only dismisses, which leaves result at 0.
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                confirmAuthSms();
                break;
            case R.id.btn_send_msg:
                sendAuthSms();
                break;
            case R.id.tv_dialogCountry:
            case R.id.tv_phone_code:
                // The chooser lists phoneCodes as loaded so far. Picking an item updates both
                // labels and phone_code but not sent_phone_code, so a code that was already sent
                // stays tied to the old area code.
                DialogUtil.showSingleChoicedDialog(getContext(), phoneCodes, new DialogUtil.OnItemChoicedListener() {
                    @Override
                    public void OnItemChoiced(Object item, int which) {
                        PhoneCode phoneCode = (PhoneCode) item;
                        tv_phone_code.setText(phoneCode.getCode());
                        tv_dialogCountry.setText(phoneCode.getCountry());
                        phone_code = phoneCode.getCode();
                    }
                });
                break;
            case R.id.btn_back:
                dismiss();
                break;
        }
    }

    public int getResult() {
        return result;
    }

    private void getPhoneCode() {
        MyMultipartEntity reqEntity = new MyMultipartEntity();
        new HttpUtil().send("https://api.example/index.php/api_member_account/getPhoneCode_reg", reqEntity, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject dataJson = new JSONObject(data);
                    // Only code 1 replaces the list. Any other code or a parse error keeps the
                    // previous contents, and onFailure leaves the list as it is.
                    if (dataJson.getInt("code") == 1) {
                        phoneCodes.clear();
                        // TypeToken passes the generic List<PhoneCode> type to Gson, which a plain
                        // class literal cannot carry.
                        phoneCodes.addAll(new Gson().<List<PhoneCode>>fromJson(dataJson.getString("data"), new TypeToken<List<PhoneCode>>() {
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
        // Captured as finals so the callback records exactly what was sent, not what the fields
        // hold when the reply arrives.
        final String number = et_phone.getText().toString().trim();
        final String code = phone_code;
        // Only emptiness is checked here; the number's format is left to the server.
        if (StringUtils.isEmpty(number)) {
            Toast.makeText(getContext(), getContext().getString(R.string.text_need_phone_number), Toast.LENGTH_SHORT).show();
            return;
        }
        MyMultipartEntity reqEntity = new MyMultipartEntity();
        reqEntity.addPart("phone_code", code);
        reqEntity.addPart("phone_number", number);
        new HttpUtil().send("https://api.example/index.php/api_member_account/sendAuthSms_reg", reqEntity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject dataJson = new JSONObject(data);
                    if (dataJson.getInt("code") == 1) {
                        // 之后的验证和注册都用收到验证码的号码
                        sent_phone_code = code;
                        phone_number = number;
                        // The toast appends code and number with no separator, so "+886" and "123"
                        // show as "+886123".
                        Toast.makeText(getContext(), getContext().getString(R.string.text_send_autnsms_success) + code + number, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), dataJson.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // A network failure leaves sent_phone_code and phone_number as they were, so a
                // code sent earlier can still be confirmed.
                Toast.makeText(getContext(), getContext().getString(R.string.toast_network_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void confirmAuthSms() {
        sms_code = et_verification_code.getText().toString().trim();
        // Requires exactly six characters after trimming, so "12345" or "1234567" is rejected
        // before any request is made.
        if (StringUtils.isEmpty(sms_code) || sms_code.length() != 6) {
            Toast.makeText(getContext(), getContext().getString(R.string.text_need_sms_code), Toast.LENGTH_SHORT).show();
            return;
        }
        // 密码在验证短信之前检查，免得验证码被用掉
        password = et_password.getText().toString();
        String password_again = et_password_again.getText().toString();
        // The password is not trimmed, unlike the other inputs, so surrounding spaces count in the
        // match and are stored as typed.
        if (StringUtils.isEmpty(password) || !password.equals(password_again)) {
            Toast.makeText(getContext(), getContext().getString(R.string.text_password_equals), Toast.LENGTH_SHORT).show();
            return;
        }
        MyMultipartEntity reqEntity = new MyMultipartEntity();
        reqEntity.addPart("sms_code", sms_code);
        // Sends the snapshot from the successful send, not the current phone_code field.
        reqEntity.addPart("phone_code", sent_phone_code);
        reqEntity.addPart("phone_number", phone_number);
        new HttpUtil().send("https://api.example/index.php/api_member_account/confirmAuthSms_reg", reqEntity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject dataJson = new JSONObject(data);
                    if (dataJson.getInt("code") == 1) {
                        // Registration runs only after the server accepts the code, from inside
                        // this callback.
                        register();
                    } else {
                        Toast.makeText(getContext(), dataJson.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(getContext(), getContext().getString(R.string.toast_network_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void register() {
        MyMultipartEntity reqEntity = new MyMultipartEntity();
        reqEntity.addPart("phone_code", sent_phone_code);
        reqEntity.addPart("phone_number", phone_number);
        // password was read in confirmAuthSms before the verification request.
        reqEntity.addPart("pass", password);
        new HttpUtil().send("https://api.example/index.php/api_member_account/register", reqEntity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject dataJson = new JSONObject(data);
                    if (dataJson.getInt("code") == 1) {
                        // The member is nested as a JSON string under data.member. A missing key
                        // throws and lands in the catch, which leaves result at 0 and the dialog
                        // open.
                        UserInfo userInfo = new Gson().fromJson(dataJson.getJSONObject("data").getString("member"), UserInfo.class);
                        AppContext.saveUserInfo(userInfo);
                        // Stores the number without its area code, under the same keys that
                        // PhoneSignInDialog writes.
                        PreferenceUtils.setString("mobile", phone_number);
                        PreferenceUtils.setString("pass", password);
                        // Set before dismiss so that a dismiss listener reading getResult sees 1.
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
                Toast.makeText(getContext(), getContext().getString(R.string.toast_network_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
