/*
 * Shown after a recording to let the user re-record, upload or preview it. Re-record and upload
 * store a code in result and dismiss, while preview opens VideoPlayActivity and keeps the dialog
 * open with result unchanged. Callers read getResult() once the dialog has closed.
 */
package club.dorletia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.activity.VideoPlayActivity;

/**
 * 录制完毕后弹出选择是否发送或者重新录制
 */
public class VideoUploadDialog extends Dialog implements View.OnClickListener {
    /**
     * This field is not reset on a later show(), so a reused instance reports its last choice
     * until another button sets it.
     */
    int result = 0; //0为不变 1为再次录制 2为上传

    TextView btn_record_again, btn_uploadnow, btn_record_play;

    public VideoUploadDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_upload);
        initView();
    }

    private void initView() {
        btn_record_again = findViewById(R.id.btn_record_again);
        btn_uploadnow = findViewById(R.id.btn_uploadnow);
        btn_record_play = findViewById(R.id.btn_record_play);

        btn_record_play.setOnClickListener(this);
        btn_record_again.setOnClickListener(this);
        btn_uploadnow.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_record_again:
                result = 1;
                dismiss();
                break;
            case R.id.btn_record_play:
                // Preview leaves result as it is and does not dismiss, so the user can still
                // choose to re-record or upload afterwards.
                getContext().startActivity(new Intent(getContext(), VideoPlayActivity.class));
                break;
            case R.id.btn_uploadnow:
                result = 2;
                dismiss();
                break;
        }
    }

    /**
     * 获取操作结果  0为不变 其他为不同结果
     */
    public int getResult() {
        return result;
    }
}
