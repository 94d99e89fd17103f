/*
 * Shows a microphone dialog with a status text, an icon whose drawable level the caller sets, and
 * a running count of seconds. show() resets the count and starts a handler that adds one second
 * and schedules itself again. dismiss() removes the pending tick and sets stoped so no further
 * ticks are scheduled.
 */
package club.dorletia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import club.dorletia.app.R;

public class MicDialog extends Dialog {
    public MicDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mic);
        initView();
    }

    private void initView() {
        tv_mic_sec = findViewById(R.id.tv_mic_sec);
        tv_mic = findViewById(R.id.tv_mic);
        iv_mic = findViewById(R.id.iv_mic);
    }

    ImageView iv_mic;
    TextView tv_mic;
    TextView tv_mic_sec;
    int sec = 0;

    public void setLevel(int level) {
        iv_mic.getDrawable().setLevel(level);
    }

    public void setStatus(String status) {
        // tv_mic is bound only in onCreate, so a call before the first show() is ignored.
        if (tv_mic == null)
            return;
        tv_mic.setText(status);
    }

    // Counts the seconds shown while the dialog is open
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (stoped)
                return;
            sec++;
            tv_mic_sec.setText(sec + "s");
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    };

    Boolean stoped;

    @Override
    public void show() {
        super.show();
        stoped = false;
        sec = 0;
        // Sent at once, so the display reads "1s" as soon as the dialog opens.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        handler.removeMessages(1);
        // Stops a tick that is already running from scheduling another one.
        stoped = true;
    }
}
