/*
 * Shows an explanation of the points currency with a single close button and returns no result, so
 * the caller only needs to show it.
 */
package club.dorletia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.dorletia.app.R;

/**
 * 接他点数（P币）说明窗口，点"我知道了"关闭
 */
public class PickupExplainDialog extends Dialog implements View.OnClickListener {

    TextView btn_close;

    public PickupExplainDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pickup_explain);
        btn_close = (TextView) findViewById(R.id.btn_close);
        // Only btn_close has the listener, so onClick dismisses on that id and ignores any other.
        btn_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
        }
    }
}
