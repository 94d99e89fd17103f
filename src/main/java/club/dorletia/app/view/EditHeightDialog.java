/*
 * Shows a number picker limited to 140–220 cm and records whether save was pressed. The caller
 * shows the dialog, may set the title after that, and on dismiss reads getResult and getHeight.
 * When the dialog is cancelled, height keeps its previous value, which is 170 at first.
 */
package club.dorletia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import club.dorletia.app.R;

/**
 * Picks a height in cm (140 to 220). After dismiss, getResult is 1 if save was pressed and
 * getHeight gives the value.
 */
public class EditHeightDialog extends Dialog implements View.OnClickListener {
    TextView tv_title, btn_save, btn_cancel;
    NumberPicker picker_height;

    /**
     * Stays 0 on cancel or on any other dismissal. Nothing in this class sets it back to 0, so an
     * instance that is shown again keeps the 1 from an earlier save.
     */
    int result = 0;//保存则为1
    int height = 170;

    public EditHeightDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_height);
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_save = (TextView) findViewById(R.id.btn_save);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        picker_height = (NumberPicker) findViewById(R.id.picker_height);

        picker_height.setMinValue(140);
        picker_height.setMaxValue(220);
        // 170 lies inside the 140–220 range set just above, so the wheel starts on it without
        // clamping.
        picker_height.setValue(height);
        // With wrapping off, scrolling past 220 stops there instead of jumping back to 140.
        picker_height.setWrapSelectorWheel(false);

        btn_save.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                // The wheel value is copied only here, so getHeight reflects the picker only after
                // save.
                height = picker_height.getValue();
                result = 1;
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Call after show(), when the views exist.
     */
    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public int getResult() {
        return result;
    }

    public int getHeight() {
        return height;
    }
}
