/*
 * Offers two choices, man or woman, which record result 1 or 2 and dismiss the dialog. Closing it
 * any other way leaves 0.
 */
package club.dorletia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import club.dorletia.app.R;

/**
 * 选择性别：结果 1 为男，2 为女，0 为未选
 */
public class EditSexDialog extends Dialog implements View.OnClickListener {

    /**
     * Set only by the two option clicks and read through getResult after dismiss. It is not reset
     * if the same instance is shown again.
     */
    int result = 0;

    public EditSexDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_sex);
        initView();
    }

    private void initView() {
        // There is no cancel button; only these two views get the listener.
        findViewById(R.id.tv_man).setOnClickListener(this);
        findViewById(R.id.tv_woman).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_man:
                result = 1;
                dismiss();
                break;
            case R.id.tv_woman:
                result = 2;
                dismiss();
                break;
        }
    }

    public int getResult() {
        return result;
    }
}
