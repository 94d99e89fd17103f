/*
 * Lets the user save a PayPal account as their withdrawal destination. On create, the account
 * field is filled from the cached userInfo, or, when that account is empty, from the wallet
 * endpoint, whose reply updates userInfo and is saved through AppContext.saveUserInfo. The save
 * button posts "current" as "paypal" together with the entered account. A reply with code 1 writes
 * the account into userInfo, saves it, and closes the screen. The underlined register link opens
 * the PayPal site in a browser.
 */
package club.dorletia.app.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.bean.UserInfo;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.StringUtils;

import org.json.JSONObject;

public class BindPayPalActivity extends BaseActivity {
    /**
     * This is the underlined link that sends the user to the PayPal website to create an account.
     */
    TextView tv_paypal_register;
    EditText et_account;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_pay_pal);
        initView();
        wallet();
    }

    @Override
    protected void initView() {
        super.initView();

        // The save button is matched by its id in onClick, which calls updateWithdrawSetting.
        getViewByIdToClick(R.id.btn_paypal_save);
        tv_paypal_register = (TextView) getViewByIdToClick(R.id.tv_paypal_register);
        tv_paypal_register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        et_account = (EditText) getViewById(R.id.et_account);


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_paypal_save:
                updateWithdrawSetting();
                break;
            case R.id.tv_paypal_register:
                // The intent is an implicit ACTION_VIEW with an https Uri, so the system picks an
                // app that can show the page.
                Intent intent= new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("https://www.paypal.com/");
                intent.setData(content_url);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    private void updateWithdrawSetting(){
        // Only an exactly empty field is rejected, so a value made only of spaces is still sent.
        if(et_account.getText().toString().equals("")){
            showToast(getString(R.string.text_need_input_account));
            return;
        }
        MyMultipartEntity mme = new MyMultipartEntity();
        // "current" names the chosen withdrawal method, which this screen always sets to "paypal".
        mme.addPart("current", "paypal");
        mme.addPart("account", et_account.getText().toString());
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://app.chat-service.example/index.php/api_me/updateWithdrawSetting", mme, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    // Only code 1 counts as success. The account written to the cache is read from
                    // the field again when the reply arrives, not when the request was sent.
                    if(code == 1){
                        showToast(jsonObject.getString("msg"));
                        userInfo.setAccount(et_account.getText().toString());
                        AppContext.saveUserInfo(userInfo);
                        BindPayPalActivity.this.finish();
                    }else{
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    // A reply that isn't JSON, or lacks "code" or "msg", is swallowed, and the
                    // screen stays open with nothing shown.
                    e.printStackTrace();
                }
            }

            // A failed request shows nothing to the user, and the screen stays as it was.
            @Override
            public void onFailure(String errMsg) {

            }
        });
    }

    private void wallet(){
        // A cached account skips the network entirely.
        if(!StringUtils.isEmpty(userInfo.getAccount())){
            et_account.setText(userInfo.getAccount());
            return;
        }

        MyMultipartEntity mme = new MyMultipartEntity();
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send("https://app.chat-service.example/index.php/api_me/wallet", mme, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        // Only the four wallet fields are copied into the cached userInfo, so its
                        // other cached values are kept.
                        UserInfo info = gson.fromJson(jsonObject.getString("data"), UserInfo.class);
                        userInfo.setPickup_point(info.getPickup_point());
                        userInfo.setPickup_profit(info.getPickup_profit());
                        userInfo.setCurrent(info.getCurrent());
                        userInfo.setAccount(info.getAccount());
                        AppContext.saveUserInfo(userInfo);

                        // The field is filled only when the server returned a non-empty account.
                        if(!StringUtils.isEmpty(userInfo.getAccount())){
                            et_account.setText(userInfo.getAccount());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errMsg) {

            }
        });
    }
}
