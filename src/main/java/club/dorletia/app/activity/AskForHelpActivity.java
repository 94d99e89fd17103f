/*
 * Help screen that starts RecordService when it opens and shows the elapsed recording time from
 * the service's once-a-second "record_time" broadcasts. The is_test extra chooses the mode: "N"
 * runs for real, and any other value shows a three-panel walkthrough, during which the SMS,
 * location and I-am-safe actions are ignored. Back and the on-screen back ask whether to leave
 * with recording still running, or to stop the service and exit. The SMS and location requests
 * send is_test to the server. On code 1, the returned content text is forwarded to a customer
 * service conversation through RongIMClient.
 */
package club.dorletia.app.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.Service.RecordService;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.LogUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.StringUtils;

import io.rong.imlib.CustomServiceConfig;
import io.rong.imlib.ICustomServiceListener;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;
import io.rong.imlib.model.CSGroupItem;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.CustomServiceMode;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.List;

import org.json.JSONObject;

public class AskForHelpActivity extends BaseActivity {
    RecordTimeReceiver timeReceiver;
    Intent intent;
    TextView tv_record_time;
    TextView tv_title;
    /**
     * The default is overwritten in onCreate by the intent extra.
     */
    String is_test = "Y";
    /**
     * While true, onClick ignores the help actions. Only real mode, or reaching the end of the
     * walkthrough, clears it.
     */
    boolean testing = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_for_help);
        // Read before initView, because initView chooses the mode from this value.
        is_test = getIntent().getStringExtra("is_test");
        timeReceiver = new RecordTimeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("record_time");
        // The receiver is registered before initView starts the service, so no per-second update
        // is lost.
        registerReceiver(timeReceiver, intentFilter);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        getViewByIdToClick(R.id.tv_help4);
        getViewByIdToClick(R.id.tv_help5);
        getViewByIdToClick(R.id.tv_help6);
        getViewByIdToClick(R.id.ll_record);
        getViewByIdToClick(R.id.ll_sendhelpsms);
        getViewByIdToClick(R.id.ll_sendhelploc);
        getViewByIdToClick(R.id.btn_i_am_save);
        tv_title = (TextView) getViewById(R.id.tv_title);
        tv_record_time = (TextView) getViewById(R.id.tv_record_time);
        // Only "N" means a real request. Any other value keeps the test title and the walkthrough
        // panel ll_1.
        if (is_test.equals("N")) {
            testing = false;
            setViewGone(R.id.ll_1);
        } else {
            testing = true;
            tv_title.setText(getString(R.string.text_help_try_title));
        }
        // Kept as a field so stopService later targets the same service that was started here.
        intent = new Intent(this, RecordService.class);
        // The shared counter is reset before the service starts adding to it, so a new session
        // starts from zero.
        AppContext.record_time = 0;
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the receiver is removed here. The service keeps recording unless stopService was
        // called first.
        if (timeReceiver != null) {
            unregisterReceiver(timeReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        // The positive button leaves through the normal back path without stopping the service, so
        // recording goes on in the background. The negative button stops the service and then
        // finishes.
        new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_record_for_help)).setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AskForHelpActivity.super.onBackPressed();
            }
        }).setNegativeButton(R.string.btn_record_stop_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopService(intent);
                showLongToast(R.string.text_record_finish_save);
                AskForHelpActivity.this.finish();
            }
        }).show();
    }

    @Override
    public void onBack(final View view) {
        new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_record_for_help)).setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AskForHelpActivity.super.onBack(view);
            }
        }).setNegativeButton(R.string.btn_record_stop_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLongToast(R.string.text_record_finish_save);
                stopService(intent);
                AskForHelpActivity.this.finish();
            }
        }).show();
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Walkthrough steps: ll_1, then ll_2, then ll_3. Each tap hides the current panel and
            // shows the next one.
            case R.id.tv_help4:
                setViewGone(R.id.ll_1);
                setViewVisibile(R.id.ll_2);
                break;
            case R.id.tv_help5:
                setViewGone(R.id.ll_2);
                setViewVisibile(R.id.ll_3);
                break;
            case R.id.tv_help6:
                setViewGone(R.id.ll_3);
                // Ending the walkthrough turns the actions on, but is_test keeps its test value,
                // so later requests are still sent as tests.
                testing = false;
                break;
            case R.id.ll_sendhelpsms:
                if (!testing) {
                    sendHelpSMS();
                }
                break;
            case R.id.ll_sendhelploc:
                if (!testing) {
                    sendHelpLoc();
                }
                break;
            case R.id.ll_report:
                if (!testing) {

                }
                break;
            case R.id.btn_i_am_save:
                if (!testing) {
                    // Stopping the service ends the recording and cancels its notification before
                    // the screen closes.
                    stopService(intent);
                    showLongToast(R.string.text_record_finish_save);
                    AskForHelpActivity.this.finish();
                }
                break;
        }
    }

    private void sendHelpSMS() {
        // The loading dialog is closed in onFinished below.
        showLoadingDialog("", true);
        MyMultipartEntity entity = new MyMultipartEntity();
        // The server receives the mode with each request, so test requests can be told apart from
        // real ones.
        entity.addPart("is_test", is_test);
        new HttpUtil().send("https://app.example/index.php/api_mission/sendHelpSMS", entity, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo);
                    // Only code 1 shows the success toast and forwards content. Other codes show
                    // nothing.
                    if (object.getInt("code") == 1) {
                        showToast(R.string.text_sendhelpsms_ok);

                        final String content = object.getString("content");

                        // The nickname from userInfo labels the user in the customer service
                        // session.
                        CSCustomServiceInfo csInfo = new CSCustomServiceInfo.Builder().nickName(userInfo.getNickname()).build();

                        // Forward the server-provided help text to the customer service conversation
                        RongIMClient.getInstance().startCustomService("YOUR_CUSTOMER_SERVICE_ID", new ICustomServiceListener() {
                            @Override
                            public void onSuccess(CustomServiceConfig config) {
                                // The message is sent only after the customer service session has
                                // started. The send callbacks and the other listener callbacks are
                                // empty, so the user is told nothing of their result.
                                TextMessage textMessage = TextMessage.obtain(content);
                                RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CUSTOMER_SERVICE, "YOUR_CUSTOMER_SERVICE_ID", textMessage, null, null, new IRongCallback.ISendMessageCallback() {
                                    @Override
                                    public void onAttached(Message message) {

                                    }

                                    @Override
                                    public void onSuccess(Message message) {

                                    }

                                    @Override
                                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                                    }
                                });
                            }

                            @Override
                            public void onError(int errorCode, String msg) {

                            }

                            @Override
                            public void onModeChanged(CustomServiceMode customServiceMode) {

                            }

                            @Override
                            public void onPullEvaluation(String s) {

                            }

                            @Override
                            public void onQuit(String s) {

                            }

                            @Override
                            public void onSelectGroup(List<CSGroupItem> list) {

                            }
                        }, csInfo);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                closeLoadingDialog();
            }

            @Override
            public void onFailure(String error) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

    /**
     * Works like sendHelpSMS, but it passes a loading text to HttpUtil instead of showing its own
     * dialog, and has no onFinished override.
     */
    private void sendHelpLoc() {
        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("is_test", is_test);
        new HttpUtil().send("https://app.example/index.php/api_mission/sendHelpLoc", entity, getString(R.string.text_uploading), new OnHttpLoadListener() {
            @Override
            public void onSuccess(String responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo);
                    if (object.getInt("code") == 1) {
                        showToast(R.string.text_sendhelploc_ok);
                        final String content = object.getString("content");

                        CSCustomServiceInfo csInfo = new CSCustomServiceInfo.Builder().nickName(userInfo.getNickname()).build();

                        // Forward the server-provided location text to the customer service conversation
                        RongIMClient.getInstance().startCustomService("YOUR_CUSTOMER_SERVICE_ID", new ICustomServiceListener() {
                            @Override
                            public void onSuccess(CustomServiceConfig config) {
                                TextMessage textMessage = TextMessage.obtain(content);
                                RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CUSTOMER_SERVICE, "YOUR_CUSTOMER_SERVICE_ID", textMessage, null, null, new IRongCallback.ISendMessageCallback() {
                                    @Override
                                    public void onAttached(Message message) {

                                    }

                                    @Override
                                    public void onSuccess(Message message) {

                                    }

                                    @Override
                                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                                    }
                                });
                            }

                            @Override
                            public void onError(int errorCode, String msg) {

                            }

                            @Override
                            public void onModeChanged(CustomServiceMode customServiceMode) {

                            }

                            @Override
                            public void onPullEvaluation(String s) {

                            }

                            @Override
                            public void onQuit(String s) {

                            }

                            @Override
                            public void onSelectGroup(List<CSGroupItem> list) {

                            }
                        }, csInfo);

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

    /**
     * Converts the broadcast milliseconds to whole seconds before formatting: 5000 ms becomes 5. A
     * missing extra reads as 0. The fileName extra is not used.
     */
    class RecordTimeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.print("RecordTimeReceiver 收到广播");
            int time = intent.getIntExtra("record_time", 0);
            tv_record_time.setText(StringUtils.postionToTime1(time / 1000));
        }
    }
}
