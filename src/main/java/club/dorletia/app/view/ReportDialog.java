/*
 * Report confirmation dialog: the confirm button sets result to 1 and closes, and cancel closes
 * with result left at 0, so a caller reads getResult once the dialog has closed.
 */
package club.dorletia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.dorletia.app.R;

public class ReportDialog extends Dialog implements View.OnClickListener{

    TextView btn_comfirm;
    TextView btn_cancel;
    int result = 0;
    public ReportDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report);
        initView();
    }
    private void initView() {
        btn_comfirm = (TextView) findViewById(R.id.btn_comfirm);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_comfirm.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_comfirm:
                result = 1;
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // Resetting after super.show() means a 1 left from an earlier showing of the same instance
        // is cleared each time; onCreate runs only on the first showing, so the reset could not go
        // there.
        result = 0;
    }

    public int getResult() {
        return result;
    }
}
