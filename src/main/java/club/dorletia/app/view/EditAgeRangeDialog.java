/*
 * Lets the user pick an age range from two scroll pickers over the same 18 to 70 list, keeping the
 * minimum no higher than the maximum. Each picker selection runs onSelected, which updates min or
 * max, snaps a crossing picker back, and rewrites the title with the range. Save sets result to 1
 * before dismissing, and cancel leaves it 0. Callers read getResult, getMin and getMax afterwards.
 * setMin, setMax and setTitle use views found in onCreate, so they must follow show().
 */
package club.dorletia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class EditAgeRangeDialog extends Dialog implements View.OnClickListener, ScrollPickerView.OnSelectedListener {
    private Context context;

    StringScrollPicker picker_min, picker_max;
    TextView tv_title, btn_save, btn_cancel;

    int result = 0;

    /**
     * Raw list of the strings "18" to "70", 53 entries shared by both pickers, so index = age - 18
     * and index 52 is 70.
     */
    List list = new ArrayList();

    public EditAgeRangeDialog(Context context) {
        super(context, R.style.MyDialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_age_range);
        initView();
    }


    private void initView() {

        picker_min = findViewById(R.id.picker_min);
        picker_max = findViewById(R.id.picker_max);
        tv_title = findViewById(R.id.tv_title);
        btn_save = findViewById(R.id.btn_save);
        btn_cancel = findViewById(R.id.btn_cancel);

        for (int i = 18; i <= 70; i++) {
            list.add(i + "");
        }


        picker_min.setDigital(false);
        picker_min.setData(list);
        picker_min.setOnSelectedListener(this);
        picker_min.setSelectedPosition(0);


        picker_max.setDigital(false);
        picker_max.setData(list);
        picker_max.setOnSelectedListener(this);
        picker_max.setSelectedPosition(52);


        btn_save.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    /**
     * These start at 18 and 70 to match the initial picker positions 0 and 52.
     */
    int min = 18;
    int max = 70;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                result = 1;
                dismiss();
                break;

            case R.id.btn_cancel:
                dismiss();
                break;

        }
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * Returns 1 only after save, and 0 after cancel or any other dismissal.
     */
    public int getResult() {
        return result;
    }


    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public void setMin(int min) {
        this.min = min;
        // Converts an age to a picker index, so 25 becomes position 7. No check against max is
        // made here.
        int posi = min - 18;
        picker_min.setSelectedPosition(posi);

        LogUtil.print(posi);
    }

    public void setMax(int max) {
        int posi = max - 18;
        LogUtil.print(posi);
        this.max = max;
        picker_max.setSelectedPosition(posi);
    }

    @Override
    public void onSelected(ScrollPickerView view, int position) {
        switch (view.getId()) {
            case R.id.picker_max:


                // A maximum at or below min snaps to min. With min 30 and the max picker moved to
                // 25, max becomes 30 and the picker moves back to position 12.
                if (min >= Integer.valueOf((String) list.get(position))) {
                    max = min;
                    view.setSelectedPosition(max - 18);
                } else {
                    max = Integer.valueOf((String) list.get(position));
                }


                break;

            case R.id.picker_min:

                // Mirror of the max case: a minimum at or above max becomes max, and its picker
                // moves to that position.
                if (max <= Integer.valueOf((String) list.get(position))) {
                    min = max;
                    view.setSelectedPosition(min - 18);
                } else {
                    min = Integer.valueOf((String) list.get(position));
                }


                break;


        }


        // The title becomes text_age_range, then "min~max", then text_age, replacing any text set
        // by setTitle.
        tv_title.setText(getContext().getResources().getString(R.string.text_age_range) + min + "~" + max + getContext().getResources().getString(R.string.text_age));


    }


}
