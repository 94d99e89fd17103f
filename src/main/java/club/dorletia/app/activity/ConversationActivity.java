/*
 * Hosts a chat screen whose ConversationFragment handles back presses before the activity
 * finishes. A customServiceInfo extra marks a customer-service chat, and action "sos" then starts
 * RecordService. It also listens for "record_time" broadcasts and, at each whole minute, uploads
 * the named recording and restarts the service. In sos mode both back paths ask for confirmation.
 * onDestroy stops the service and unregisters the receiver registered in onCreate.
 */
package club.dorletia.app.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import club.dorletia.app.AppContext;
import club.dorletia.app.R;
import club.dorletia.app.Service.RecordService;
import club.dorletia.app.utils.DialogUtil;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.LogUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.utils.PreferenceUtils;

import com.lidroid.xutils.http.client.multipart.content.FileBody;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.CSCustomServiceInfo;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * @ClassName: ConversationActivity
 * @Description: 会话页(群聊、私聊)
 */
public class ConversationActivity extends BaseActivity {

    /**
     * Non-null only when the launching Intent carried a customServiceInfo extra.
     */
    CSCustomServiceInfo customServiceInfo;
    boolean isCustomService = false;
    RecordTimeReceiver timeReceiver;
    /**
     * The RecordService Intent, set only in sos mode and replaced on each restart, so onDestroy
     * stops the service through the latest one.
     */
    Intent intent;
    /**
     * The value "sos" turns on recording and the confirm-before-exit behaviour.
     */
    String action;//行动

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_conversation);
        // Resets the shared recording time before this screen's session begins.
        AppContext.record_time = 0;
        action = getIntent().getStringExtra("action");
        customServiceInfo = getIntent().getParcelableExtra("customServiceInfo");
        if (customServiceInfo != null) {//发起客服聊天
            isCustomService = true;
            // A plain customer-service chat shows a start dialog; sos shows a toast and starts
            // recording instead.
            if (!"sos".equals(action)) {
                PreferenceUtils.getInt("service_num", 0);
                DialogUtil.showSingleDialog(this, getString(R.string.text_start_custom_service), null);
            } else {//sos
                showLongToast(R.string.dialog_sos_customer_service);
                intent = new Intent(this, RecordService.class);
                startService(intent);
            }
        }
        initView();
        // Registered in every mode, which keeps the unconditional unregisterReceiver in onDestroy
        // balanced.
        timeReceiver = new RecordTimeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("record_time");
        registerReceiver(timeReceiver, intentFilter);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public void onBack(View v) {
        // In sos mode, "yes" first offers the back press to the fragment and only finishes, with a
        // saved toast, when the fragment does not consume it; cancel leaves everything as is.
        if ("sos".equals(action)) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.btn_record_stop_exit)).setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
                    if (!fragment.onBackPressed()) {
                        showLongToast(R.string.text_record_finish_save);
                        finish();
                    }
                }
            }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).show();
        } else {
            ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
            if (!fragment.onBackPressed()) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same handling as onBack, here for the system back key.
        if ("sos".equals(action)) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.btn_record_stop_exit)).setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
                    if (!fragment.onBackPressed()) {
                        showLongToast(R.string.text_record_finish_save);
                        finish();
                    }
                }
            }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).show();
        } else {
            ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
            if (!fragment.onBackPressed()) {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isCustomService) {//咨询客服
            // The Intent field is only set in sos mode, so the service is stopped only there.
            if ("sos".equals(action)) {
                stopService(intent);
            }
            LogUtil.print("客服退出");
        }
        unregisterReceiver(timeReceiver);
    }

    /**
     * Turns the broadcast's millisecond count into whole seconds by integer division, e.g. 120000
     * gives 120 and triggers, while 90000 gives 90 and does nothing. Zero is excluded so a fresh
     * start does not upload.
     */
    class RecordTimeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int time = intent.getIntExtra("record_time", 0) / 1000;
            String fileName = intent.getStringExtra("fileName");
            if (time % 60 == 0 && time != 0) {
                uploadRecord(fileName);
                // Restarts RecordService with a new Intent stored in the outer field, so later
                // stops and onDestroy act on it.
                stopService(ConversationActivity.this.intent);
                ConversationActivity.this.intent = new Intent(ConversationActivity.this, RecordService.class);
                startService(ConversationActivity.this.intent);
            }
        }
    }

    //上传录音
    private void uploadRecord(String fileName) {
        // The broadcast file name is resolved under the record folder, and anything whose
        // canonical path leaves that folder, such as "../x", is skipped without uploading.
        File recordDir = new File(AppContext.path + "record/");
        File recordFile = new File(AppContext.path + "record/" + fileName);
        if (!isInsideFolder(recordDir, recordFile)) {
            return;
        }
        MyMultipartEntity partEntity = new MyMultipartEntity();
        partEntity.addPart("record", new FileBody(recordFile));
        new HttpUtil().send("https://api.service.example/index.php/api_mission/uploadRecord", partEntity, null, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A code other than 1 shows the server's message; parse errors and request
                    // failures show the network-failure toast.
                    if (jsonObject.getInt("code") != 1) {
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.toast_network_fail);
                }
            }

            @Override
            public void onFailure(String s) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symlinks before the prefix test. The added separator stops
     * a sibling such as ".../recordx/f" from matching ".../record". An IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
}
