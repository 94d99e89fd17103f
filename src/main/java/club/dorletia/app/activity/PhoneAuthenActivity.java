/*
 * Verifies the user's mobile number by SMS code. onCreate builds the views and fetches the country
 * prefix list, which the prefix picker then offers. The chosen prefix and the typed number go to
 * sendAuthSms, and confirmAuthSms posts the six-character code read from six boxes. On success the
 * stored user info gets the number and the panel ll_phone_ok shows it. An account whose identity
 * is "SYS" is then logged out and sent to the login screen.
 */
package club.dorletia.app.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.AppManager;
import club.dorletia.app.R;
import club.dorletia.app.bean.PhoneCode;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * 手机认证
 */
public class PhoneAuthenActivity extends BaseActivity {

    TextView tv_phone;
	TextView tv_phone_code;
	ImageButton ibtn_send_code;
	EditText et_1;
	EditText et_2;
	EditText et_3;
	EditText et_4;
	EditText et_5;
	EditText et_6;
	EditText et_phone;
    /**
     * Filled by getPhoneCode and empty until that request succeeds; the prefix dialog is built
     * from this list.
     */
    List<PhoneCode> phoneCodes = new ArrayList<PhoneCode>();
	/**
	 * Prefix used when none has been picked from the list.
	 */
	String phone_code="+886";
    PhoneCode phoneCode;
    String phone_number;
    /**
     * Kept apart from phone_code, so a later pick in the prefix dialog does not change what
     * confirmation saves.
     */
    String sent_phone_code;
    /**
     * The six box values joined; confirmAuthSms sends it only when it has exactly six characters.
     */
    String sms_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_authen);
		initView();
        getPhoneCode();

	}

	@Override
	protected void initView() {
		super.initView();

		getViewByIdToClick(R.id.btn_back);
        getViewByIdToClick(R.id.btn_next_step);

		tv_phone=(TextView) getViewById(R.id.tv_phone);
		tv_phone_code=(TextView) getViewByIdToClick(R.id.tv_phone_code);
		ibtn_send_code=(ImageButton) getViewByIdToClick(R.id.ibtn_send_code);
		et_1=(EditText) getViewById(R.id.et_1);
		et_2=(EditText) getViewById(R.id.et_2);
		et_3=(EditText) getViewById(R.id.et_3);
		et_4=(EditText) getViewById(R.id.et_4);
		et_5=(EditText) getViewById(R.id.et_5);
		et_6=(EditText) getViewById(R.id.et_6);
    	et_phone=(EditText) getViewById(R.id.et_phone);
		final List<EditText> etList = new ArrayList<EditText>();
		etList.add(et_1);etList.add(et_2);etList.add(et_3);etList.add(et_4);etList.add(et_5);etList.add(et_6);

        // Move focus forward on input and back on delete
        for(int i=0;i<etList.size();i++){
            final int index = i;
            etList.get(i).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Text typed into boxes 0 to 4 moves focus to the next box; the last box,
                    // index 5, keeps focus.
                    if (s.length() > 0 && index < 5) {
                        etList.get(index + 1).requestFocus();
                    }
                    // Emptying any box after the first moves focus back one, so deleting walks
                    // backwards through the code.
                    if (s.length() == 0 && index > 0) {
                        etList.get(index - 1).requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        // Mobile status "2" shows the panel with the stored number as soon as the screen opens.
        if(userInfo.getAuthInfo().getMobile_status().equals("2")){
            setViewVisibile(R.id.ll_phone_ok);
            tv_phone.setText(getString(R.string.text_phone_authen)+userInfo.getAuthInfo().getMobile());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_phone_code:
                // The pick sets both the shown prefix and phone_code, which the next send request
                // uses.
                DialogUtil.showSingleChoicedDialog(this, phoneCodes, new DialogUtil.OnItemChoicedListener() {
                    @Override
                    public void OnItemChoiced(Object result, int index) {
                        phoneCode =(PhoneCode)result;
                        if(tv_phone_code != null){
                            tv_phone_code.setText(phoneCode.getCode());
                            phone_code=phoneCode.getCode();
                        }
                    }
                });
                break;
            case R.id.ibtn_send_code:
                sendAuthSms();
                break;
            case R.id.btn_next_step:
                confirmAuthSms();
                break;
            case R.id.btn_back:
                // Only hides the panel; no stored data changes.
                setViewGone(R.id.ll_phone_ok);

                break;

        }
    }
    /**
     * Posts with no parameters; on code 1 the list is replaced by the parsed data array, otherwise
     * the server's msg is shown.
     */
    private void getPhoneCode() {
        MyMultipartEntity params = new MyMultipartEntity();
        new HttpUtil().send("https://app.example/index.php/api_member_account/getPhoneCode", params, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 1) {
                        // clear() runs before parsing, so an error in the data array leaves the
                        // list empty, and the error is only printed.
                        phoneCodes.clear();
                        phoneCodes.addAll((Collection<? extends PhoneCode>) gson
                                .fromJson(json.getString("data"),new TypeToken<List<PhoneCode>>() {}.getType()));
                    } else {
                        showToast(json.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String result) {
                showToast(R.string.toast_network_fail);
            }
        });

    }

    private void sendAuthSms() {

        // These fields are read again after confirmation. The number and prefix saved there are the
        // ones from the last send request, not the current text in et_phone or the prefix shown.
        phone_number=et_phone.getText().toString();
        sent_phone_code=phone_code;
        // An empty number stops here with a toast and sends nothing, but the two fields above have
        // already been updated.
        if(StringUtils.isEmpty(phone_number)){
            showToast(getString(R.string.text_need_phone_number));
            return;
        }
        MyMultipartEntity params = new MyMultipartEntity();
        params.addPart("phone_code",phone_code);
        params.addPart("phone_number",phone_number);

        new HttpUtil().send("https://app.example/index.php/api_member_account/sendAuthSms", params, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 1) {
                        // The toast joins the prefix and the number, for example "+886" followed
                        // by the digits.
                        showToast(getString(R.string.text_send_autnsms_success)+phone_code+phone_number);
                    } else {
                        showToast(json.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {
                showToast(R.string.toast_network_fail);
            }
        });

    }
    private void confirmAuthSms() {

        // Joins the six boxes in order, so "1", "2", "3", "4", "5", "6" gives "123456".
        sms_code=et_1.getText().toString()+et_2.getText().toString()+et_3.getText().toString()+et_4.getText().toString()+et_5.getText().toString()+et_6.getText().toString();
        MyMultipartEntity params = new MyMultipartEntity();
        // Only the total length is checked, so any split across the boxes that adds up to six
        // characters passes.
        if(StringUtils.isEmpty(sms_code)||sms_code.length()!=6){
            showToast(getString(R.string.text_need_sms_code));
            return;
        }

        // Only the code is sent; the number and prefix are not part of this request.
        params.addPart("sms_code", sms_code);

        new HttpUtil().send("https://app.example/index.php/api_member_account/confirmAuthSms", params, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 1) {
                        // The user record gets the bare number while the auth info gets prefix
                        // plus number; saveUserInfo persists both.
                        userInfo.setMobile(phone_number);
                        // The prefix and number sent, for example "+886" plus the sent number.
                        userInfo.getAuthInfo().setMobile(sent_phone_code+phone_number);
                        AppContext.saveUserInfo(userInfo);
                        setViewVisibile(R.id.ll_phone_ok);
                        tv_phone.setText(getString(R.string.text_phone_authen)+userInfo.getAuthInfo().getMobile());
                        // For a "SYS" identity the session ends: chat logout, login screen opened,
                        // user id cleared, every tracked activity finished and the stored user
                        // info removed.
                        if(userInfo.getIdentity().equals("SYS")){
                            showLongToast(R.string.text_update_phone_success);
                            RongIM.getInstance().logout();
                            openActivity(LoginActivity.class);
                            AppContext.userid=null;
                            AppManager.getAppManager().finishAllActivity();
                            AppContext.clearUserInfo();
                        }


                    } else {
                        showToast(json.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {
                showToast(R.string.toast_network_fail);
            }
        });

    }
}
