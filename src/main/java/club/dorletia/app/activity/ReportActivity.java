/*
 * Report screen for the member whose id comes in the "report_id" intent extra. It loads the
 * server's report reasons into a selectable list, and lets the user add free text and toggle a ban
 * switch. Sending shows a ReportDialog. When that dialog is dismissed with result 1, the selected
 * reasons are joined and posted together with the note, report id and ban flag. A reply with code
 * 1 shows a toast and closes the screen.
 */
package club.dorletia.app.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import club.dorletia.app.R;
import club.dorletia.app.adapter.SysNoteAdapter;
import club.dorletia.app.utils.HttpUtil;
import club.dorletia.app.utils.MyMultipartEntity;
import club.dorletia.app.utils.OnHttpLoadListener;
import club.dorletia.app.view.ReportDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 举报页面
 */
public class ReportActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView listView;
    /**
     * Scratch copy of the adapter's selected reasons, rebuilt on each submit.
     */
    List<String> sList = new ArrayList<>();
    /**
     * Reasons from the server, shared with SysNoteAdapter; getSysNote appends to it.
     */
    List<String> data = new ArrayList<>();
    SysNoteAdapter adapter;
    EditText et_report;
    String report_id;
    ImageView iv_check;
    /**
     * Starts true and is sent as "1" or "0". Each tap on ll_check flips it and swaps the icon.
     */
    boolean ban_status = true;
    /**
     * Created on the first send and reused for later ones, so its dismiss listener is attached
     * only once.
     */
    ReportDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        report_id = getIntent().getStringExtra("report_id");
        initView();

        getSysNote();
    }

    /**
     * 初始化
     */
    @Override
    protected void initView() {
        super.initView();
        listView = (ListView) getViewById(R.id.listView);
        et_report = (EditText) getViewById(R.id.et_report);

        getViewByIdToClick(R.id.btn_send_a_report);
        getViewByIdToClick(R.id.ll_check);
        iv_check = (ImageView) getViewById(R.id.iv_check);

        adapter = new SysNoteAdapter(this, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_send_a_report:
                showReportDialog();
                break;
            case R.id.ll_check:
                // The icon follows the new value: on the first tap ban_status is still true, so
                // the off icon is shown and the flag then becomes false.
                if (ban_status) {
                    iv_check.setImageResource(R.drawable.ic_turn_off);
                } else {
                    iv_check.setImageResource(R.drawable.ic_turn_on);
                }
                ban_status = !ban_status;
                break;
        }
    }

    /**
     * 显示举报dialog
     */
    public void showReportDialog() {
        // Only the first call builds the dialog and registers its listener; later calls just show
        // it again.
        if (dialog == null) {
            dialog = new ReportDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Reads the field through ReportActivity.this because the callback parameter
                    // shadows it. Only a result of 1 submits; any other dismissal leaves the form
                    // unchanged.
                    if (ReportActivity.this.dialog.getResult() == 1) {
                        insertBlackList();
                    }

                }
            });
        }
        dialog.show();

    }

    /**
     * 举报
     */
    private void insertBlackList() {
        sList.clear();
        sList.addAll(adapter.getsList());
        String sysNote = "";
        // Joins the selected reasons with commas, leaving a trailing comma. For example,
        // ["Spam","Fake"] becomes "Spam,Fake,".
        for (int i = 0; i < sList.size(); i++) {
            sysNote += sList.get(i) + ",";
        }
        // With no reason selected the request is not sent, even if a note was typed.
        if (sysNote.equals("")) {
            showToast(R.string.text_need_report_reason);
            return;
        }
        // Here the string is non-empty and ends with a comma, so dropping the last character
        // gives, for example, "Spam,Fake".
        sysNote = sysNote.substring(0, sysNote.length() - 1);
        MyMultipartEntity params = new MyMultipartEntity();
        params.addPart("sysNote", sysNote);
        params.addPart("note", et_report.getText().toString());
        params.addPart("report_id", report_id);
        params.addPart("ban_status", ban_status ? "1" : "0");
        new HttpUtil().send("https://app.example/index.php/api_member/insertBlackList", params, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 1) {
                        showToast(R.string.text_report_success);
                        // The screen closes only on code 1; any other code leaves it open without
                        // a message.
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String error) {
                // Unlike getSysNote, a failed submit tells the user.
                showToast(R.string.toast_network_fail);
            }
        });

    }

    /**
     * 获取系统举报理由
     */
    private void getSysNote() {
        MyMultipartEntity params = new MyMultipartEntity();
        new HttpUtil().send("https://app.example/index.php/api_member/getSysNote", params, "", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 1) {
                        // Reads the "data" array on each pass and appends each string in order.
                        for (int i = 0; i < object.getJSONArray("data").length(); i++) {
                            data.add(object.getJSONArray("data").getString(i));
                        }
                        adapter.notifyDataSetChanged();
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter keeps the selection; insertBlackList reads it back through getsList.
        adapter.setSelect(position);
    }
}
