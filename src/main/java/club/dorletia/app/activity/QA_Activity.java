/*
 * Shows common questions loaded from the server in an expandable list, and offers three ways to
 * reach support: opening a mail app addressed to the service address, copying an address to the
 * clipboard, or starting a RongIM customer-service chat. onCreate builds the views first and then
 * requests the questions. A successful response appends to the list that the adapter was built
 * around and stores the address that the copy action uses, so copying does nothing until that
 * request has succeeded. Each creation also clears AppContext.showGift.
 */
package club.dorletia.app.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.adapter.QA_Adapter;
import club.dorletia.app.bean.QAInfo;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.PreferenceUtils;
import club.dorletia.app.utils.StringUtils;
import club.dorletia.app.view.expandablelayout.QAExpandableLayoutListView;

import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.CSCustomServiceInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class QA_Activity extends BaseActivity {


    private QAExpandableLayoutListView expandableLayoutListView;
    QA_Adapter adapter;
    /**
     * Handed to QA_Adapter in initView; getQna appends to this same instance and then notifies, so
     * replacing the list object would detach it from the adapter.
     */
    List<QAInfo> data = new ArrayList<>();
    /**
     * Stays unset until a getQna response with code 1 provides it; the copy action depends on it.
     */
    String email;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa);
        // initView must run before getQna, because the response callback calls
        // adapter.notifyDataSetChanged.
        initView();
        getQna();
        AppContext.showGift=false;
    }


    @Override
    protected void initView() {
        super.initView();

        expandableLayoutListView = (QAExpandableLayoutListView) getViewById(R.id.listview);
        adapter = new QA_Adapter(this, data);
        expandableLayoutListView.setAdapter(adapter);

        getViewByIdToClick(R.id.ll_custom_service);

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_custom_service:
                sendMailByIntent();
                break;
            case R.id.ll_click_to_service:
                // Nothing is copied while no address has arrived from getQna.
                if(StringUtils.isEmpty(email)){
                    return;
                }
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip is labeled "email" and holds only the address text.
                ClipData mClipData = ClipData.newPlainText("email", email);
                cmb.setPrimaryClip(mClipData);
                showToast(getString(R.string.text_copy_email_success));
                break;
            case R.id.ll_start_custom_service:
                startCustomService();
                break;
        }

    }

    /**
     * 调用系统发邮件
     */
    public void sendMailByIntent() {
        // The recipient comes from AppContext.service_email, not from the email field loaded by
        // getQna.
        String[] mailToS={AppContext.service_email};
        // The body is the retained-parentheses text, a comma, then the nickname followed directly
        // by the mobile number with no separator, all inside parentheses. It needs userInfo and
        // its auth info to be set, or this line throws a NullPointerException before any mail app
        // opens.
        String content="("+getString(R.string.text_retain_parentheses)+","+userInfo.getNickname()+userInfo.getAuthInfo().getMobile()+")";
        Intent intent = new Intent(Intent.ACTION_SEND);//设置intent的Action属性
        intent.setType("plain/text");//设置intent的Type属性
        intent.putExtra(Intent.EXTRA_EMAIL,mailToS);
        intent.putExtra(Intent.EXTRA_TEXT,content);//正文
        try {
            startActivity(intent);//启动 Intent。
        } catch (ActivityNotFoundException e) {
            // startActivity throws ActivityNotFoundException when no installed app handles
            // ACTION_SEND for this type, so the user gets a toast instead of a crash.
            showToast(R.string.text_no_mail_app);
        }
    }

    /**
     * 获取常见问题
     */
    private void getQna() {
        MyMultipartEntity params = new MyMultipartEntity();
        // The request has no parameters. The reply is used only when its code is 1: "data" is
        // parsed into QAInfo items and "email" is stored.
        new HttpUtil().send("https://app.example/index.php/api_me/getQna", params, getString(R.string.text_loading), new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    if (jobj.getInt("code") == 1) {
                        // The TypeToken keeps the List<QAInfo> element type so that Gson builds
                        // QAInfo objects. The cast to Collection is unchecked.
                        data.addAll((Collection<? extends QAInfo>) gson.fromJson(jobj.getString("data"), new TypeToken<List<QAInfo>>() {
                        }.getType()));
                        adapter.notifyDataSetChanged();
                        // Runs after the list is already shown, so a reply without an "email" key
                        // still displays the questions but leaves email unset.
                        email=jobj.getString("email");
                    }

                } catch (Exception e) {
                    // Malformed JSON or a missing key is only printed; no message reaches the
                    // user.
                    e.printStackTrace();
                }

            }

            // A failed request is ignored, and the list stays empty.
            @Override
            public void onFailure(String error) {


            }
        });

    }

    /**
     * 获取客服编号并开启客服会话
     */
    private void startCustomService() {
        MyMultipartEntity params = new MyMultipartEntity();
        new HttpUtil().send("https://app.example/index.php/api_member_account/startCustomService", params, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    if (jobj.getInt("code") == 1) {
                        // Stores the server's service number under "service_num" before the chat
                        // opens; the chat call below uses a fixed id string, not this number.
                        PreferenceUtils.setInt("service_num",jobj.getInt("data"));
                        CSCustomServiceInfo.Builder csBuilder = new CSCustomServiceInfo.Builder();
                        // Only the nickname is passed in the service info.
                        CSCustomServiceInfo csInfo = csBuilder.nickName(userInfo.getNickname()).build();
                        // Opens the chat with this activity as context and the localized service
                        // title.
                        RongIM.getInstance().startCustomerServiceChat(QA_Activity.this, "CUSTOMER_SERVICE_ID_PLACEHOLDER", getString(R.string.text_customer_service_title), csInfo);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // A failed request is ignored, and no chat is opened.
            @Override
            public void onFailure(String error) {

            }
        });

    }


}
