/*
 * Lets the user pick a height range with two scroll pickers that share the list "130" to "220". It
 * keeps min no greater than max and shows the current range in the title. Picker positions and
 * heights convert by adding or subtracting LOW. onCreate fills the pickers and attaches the
 * listeners. After that, onSelected and setMin/setMax each update the field, the picker and the
 * title together, and the caller reads getResult, getMin and getMax after dismiss.
 */
package club.dorletia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.dorletia.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Two pickers over heights 130 to 220 cm (position = height - 130). After dismiss, getResult is 1
 * if save was pressed, and getMin and getMax give the range. setMin/setMax only after show().
 */
public class EditHeightRangeDialog extends Dialog implements View.OnClickListener, ScrollPickerView.OnSelectedListener {
    /**
     * Both pickers hold HIGH - LOW + 1 = 91 entries, so position 40 means 170 cm.
     */
    private static final int LOW = 130, HIGH = 220;

    StringScrollPicker picker_min, picker_max;
    TextView tv_title;
    int result = 0;
    int min = LOW;
    int max = HIGH;

    public EditHeightRangeDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_height_range);
        picker_min = findViewById(R.id.picker_min);
        picker_max = findViewById(R.id.picker_max);
        tv_title = findViewById(R.id.tv_title);
        List<String> list = new ArrayList<>();
        // The bound is inclusive, so 220 is the last entry, at position 90.
        for (int i = LOW; i <= HIGH; i++) {
            list.add(i + "");
        }
        picker_min.setData(list);
        picker_max.setData(list);
        picker_min.setOnSelectedListener(this);
        picker_max.setOnSelectedListener(this);
        // The defaults give positions 0 and 90, which selects the full range.
        picker_min.setSelectedPosition(min - LOW);
        picker_max.setSelectedPosition(max - LOW);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Writes the first title, the label text followed by "130~220cm", once tv_title has been
        // found.
        showRange();
    }

    @Override
    public void onClick(View view) {
        // Both buttons dismiss, but only save sets result, so cancel leaves 0.
        if (view.getId() == R.id.btn_save) {
            result = 1;
        }
        dismiss();
    }

    public int getResult() {
        return result;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    /**
     * Unlike onSelected, this takes the value as given without comparing it to max. It needs
     * picker_min, which exists only after onCreate.
     */
    public void setMin(int min) {
        this.min = min;
        picker_min.setSelectedPosition(min - LOW);
        showRange();
    }

    public void setMax(int max) {
        this.max = max;
        picker_max.setSelectedPosition(max - LOW);
        showRange();
    }

    /**
     * Keeps min no greater than max: a max picked below min snaps back to min, and the other way
     * round.
     */
    @Override
    public void onSelected(ScrollPickerView view, int position) {
        // Example: position 45 gives 175.
        int value = LOW + position;
        if (view.getId() == R.id.picker_max) {
            // If min is 180 and the max wheel stops at 175, max becomes 180 and the wheel is moved
            // back to position 50.
            max = Math.max(value, min);
            view.setSelectedPosition(max - LOW);
        } else {
            // If max is 160 and the min wheel stops at 170, min becomes 160 and the wheel returns
            // to position 30.
            min = Math.min(value, max);
            view.setSelectedPosition(min - LOW);
        }
        showRange();
    }

    private void showRange() {
        tv_title.setText(getContext().getString(R.string.text_height_range) + min + "~" + max + "cm");
    }
}
