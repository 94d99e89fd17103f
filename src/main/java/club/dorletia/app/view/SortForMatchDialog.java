/*
 * Lets the user pick one of six orders for sorting matches and remembers the choice in preferences
 * under "sort_match". Each call to show() reloads the stored code into result and ticks the
 * matching row. Tapping a row saves that row's code and closes the dialog, so callers read
 * getResult() after dismissal. The stored preference and the result field hold the same code once
 * a row has been tapped.
 */
package club.dorletia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import club.dorletia.app.R;
import club.dorletia.app.utils.PreferenceUtils;

/**
 * All six rows share this one click handler, which branches on the view id.
 */
public class SortForMatchDialog extends Dialog implements View.OnClickListener {
    LinearLayout ll_sort_man, ll_sort_woman, ll_sort_far, ll_sort_near, ll_sort_gift_expensive, ll_sort_gift_cheap;

    ImageView iv_selection1, iv_selection2, iv_selection3, iv_selection4, iv_selection5, iv_selection6;
    //5:礼物金额从大到小 6:礼物金额从小到大 1:男生 2:女生 3:从远到近 4:从近到远
    int result = 5;

    public SortForMatchDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sort_match);
        initView();
    }

    /**
     * Runs from onCreate, so the views exist only after the dialog has been created. On the first
     * show that happens inside super.show().
     */
    private void initView() {
        iv_selection1 = findViewById(R.id.iv_selection1);
        iv_selection2 = findViewById(R.id.iv_selection2);
        iv_selection3 = findViewById(R.id.iv_selection3);
        iv_selection4 = findViewById(R.id.iv_selection4);
        iv_selection5 = findViewById(R.id.iv_selection5);
        iv_selection6 = findViewById(R.id.iv_selection6);

        ll_sort_man = findViewById(R.id.ll_sort_man);
        ll_sort_woman = findViewById(R.id.ll_sort_woman);
        ll_sort_far = findViewById(R.id.ll_sort_far);
        ll_sort_near = findViewById(R.id.ll_sort_near);
        ll_sort_gift_expensive = findViewById(R.id.ll_sort_gift_expensive);
        ll_sort_gift_cheap = findViewById(R.id.ll_sort_gift_cheap);


        ll_sort_man.setOnClickListener(this);
        ll_sort_woman.setOnClickListener(this);
        ll_sort_far.setOnClickListener(this);
        ll_sort_near.setOnClickListener(this);
        ll_sort_gift_expensive.setOnClickListener(this);
        ll_sort_gift_cheap.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the six rows registered in initView reach this handler, so each click sets one of
        // the codes 1 to 6 before it is stored.
        switch (v.getId()) {
            case R.id.ll_sort_far:
                result = 3;
                break;
            case R.id.ll_sort_gift_cheap:
                result = 6;
                break;
            case R.id.ll_sort_gift_expensive:
                result = 5;
                break;
            case R.id.ll_sort_man:
                result = 1;
                break;
            case R.id.ll_sort_near:
                result = 4;
                break;
            case R.id.ll_sort_woman:
                result = 2;
                break;
        }

        // The code is saved before dismiss, so the next show() reads it back. For example, tapping
        // the near row stores 4, and the next show() ticks iv_selection4.
        PreferenceUtils.setInt("sort_match", result);
        dismiss();
    }

    @Override
    public void show() {
        // super.show() comes first because it creates the dialog on first use and so runs
        // initView. Without it, changeButtonStyle would touch views that are not yet bound.
        super.show();
        // The current result is passed as the default, so with nothing stored the code stays 5.
        result = PreferenceUtils.getInt("sort_match", result);

        changeButtonStyle();
    }

    public int getResult() {
        return result;
    }

    private void changeButtonStyle() {
        // Every tick is hidden before one is shown, so at most one row appears selected. A stored
        // value outside 1 to 6 leaves all six hidden.
        iv_selection1.setVisibility(View.GONE);
        iv_selection2.setVisibility(View.GONE);
        iv_selection3.setVisibility(View.GONE);
        iv_selection4.setVisibility(View.GONE);
        iv_selection5.setVisibility(View.GONE);
        iv_selection6.setVisibility(View.GONE);

        if (result == 1) {
            iv_selection1.setVisibility(View.VISIBLE);
        } else if (result == 2) {
            iv_selection2.setVisibility(View.VISIBLE);
        } else if (result == 3) {
            iv_selection3.setVisibility(View.VISIBLE);
        } else if (result == 4) {
            iv_selection4.setVisibility(View.VISIBLE);
        } else if (result == 5) {
            iv_selection5.setVisibility(View.VISIBLE);
        } else if (result == 6) {
            iv_selection6.setVisibility(View.VISIBLE);
        }
    }
}
