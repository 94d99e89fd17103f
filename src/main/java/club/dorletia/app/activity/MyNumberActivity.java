/*
 * Shows the user's UID with a copyable share text and lets the user submit a number to the
 * uidReward endpoint. The input row starts hidden, and isFillOutUid asks the server whether a
 * number was already filled out; its reply decides whether the row appears. Submitting posts the
 * typed value, toasts the server's msg, and hides the row again on codes 104 or 105.
 */
package club.dorletia.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.StringUtils;

import org.json.JSONObject;

/**
 * 我的靓号
 */
public class MyNumberActivity extends BaseActivity {
    TextView tv_uid;
    EditText et_uid;

    /**
     * Holds the "fillout" flag from the last isFillOutUid reply; it is only set when the reply
     * code is 1, and "Y" keeps the input row hidden.
     */
    String fillout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_number);
        initView();
        isFillOutUid();
    }

    @Override
    protected void initView() {
        super.initView();
        tv_uid = getViewById(R.id.tv_uid);
        et_uid = getViewById(R.id.et_uid);
        getViewByIdToClick(R.id.ll_copy_url);
        getViewByIdToClick(R.id.btn_confirm_the_input_number);
        tv_uid.setText(userInfo.getUID());
        // Hidden until isFillOutUid answers; that reply or a network failure is what can reveal
        // the row.
        setViewGone(R.id.ll_et_uid);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_copy_url:

                // The copied text is two string resources around a fixed link, followed by the
                // user's UID.
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText("text", getString(R.string.text_share_url_uid) + "(https://service.example)" + getString(R.string.text_share_url_uid2) + userInfo.getUID()));
                showToast(getString(R.string.text_copy_success));
                break;
            case R.id.btn_confirm_the_input_number:
                uidReward();
                break;
        }
    }

    private void uidReward() {
        // An empty field sends nothing and shows no message.
        if (StringUtils.isEmpty(et_uid.getText().toString())) return;

        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("uid", et_uid.getText().toString());
        new HttpUtil().send("https://app.service.example/index.php/api_me/uidReward", entity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The server's msg is shown for every parsed reply, whatever its code.
                    showToast(jsonObject.getString("msg"));

                    // Codes 104 and 105 hide the input row; any other code leaves it open for
                    // another try.
                    if (jsonObject.getInt("code") == 104 || jsonObject.getInt("code") == 105) {
                        setViewGone(R.id.ll_et_uid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    // 是否填写过 靓号
    private void isFillOutUid() {
        MyMultipartEntity entity = new MyMultipartEntity();
        new HttpUtil().send("https://app.service.example/index.php/api_me/isFillOutUid", entity, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A code other than 1 leaves the row hidden, as initView set it.
                    if (jsonObject.getInt("code") == 1) {
                        fillout = jsonObject.getString("fillout");
                        if ("Y".equals(fillout)) {
                            setViewGone(R.id.ll_et_uid);
                        } else {
                            setViewVisibile(R.id.ll_et_uid);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                // A failed request shows the row so the user can still type a number.
                setViewVisibile(R.id.ll_et_uid);
            }
        });
    }
}
