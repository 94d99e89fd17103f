/*
 * Lets the user pick one of six sort orders, or reset the filter, and saves the pick for one of
 * two lists. setFlag picks the preference key, 0 for "sort_hall" and any other value for
 * "sort_mission", and setShowFilter decides whether the reset row appears; show reads both, so
 * they must be set before it. show loads the saved order, default 6, and marks it with its check
 * image. onClick records the tapped code in result, saves codes 1 to 6 and dismisses, and
 * getResult returns the code, where 7 means reset.
 */
package club.dorletia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.utils.PreferenceUtils;

/**
 * 首页大厅排序
 *
 */
public class SortDialog extends Dialog implements View.OnClickListener{

    LinearLayout ll_sort_man ;
    LinearLayout ll_sort_woman;
    LinearLayout ll_sort_far;
    LinearLayout ll_sort_near;
    LinearLayout ll_sort_old;
    LinearLayout ll_sort_new;
    ImageView iv_selection1;
    ImageView iv_selection2;
    ImageView iv_selection3;
    ImageView iv_selection4;
    ImageView iv_selection5;
    ImageView iv_selection6;
    TextView tv_reset_filter;
    /**
     * Sort code 1 to 6, matching iv_selection1 to iv_selection6, or 7 for reset; it starts at 6,
     * the same default used when no preference is stored.
     */
    int result = 6;
    /**
     * 0 selects the "sort_hall" key and any other value selects "sort_mission".
     */
    int flag = 0;
    boolean showFilter = false;
    public SortDialog(Context context) {
        super(context,R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sort);
        initView();
    }

    private void initView(){
        iv_selection1 = (ImageView) findViewById(R.id.iv_selection1);
        iv_selection2 = (ImageView) findViewById(R.id.iv_selection2);
        iv_selection3 = (ImageView) findViewById(R.id.iv_selection3);
        iv_selection4 = (ImageView) findViewById(R.id.iv_selection4);
        iv_selection5 = (ImageView) findViewById(R.id.iv_selection5);
        iv_selection6 = (ImageView) findViewById(R.id.iv_selection6);
        ll_sort_man = (LinearLayout) findViewById(R.id.ll_sort_man);
        ll_sort_woman = (LinearLayout) findViewById(R.id.ll_sort_woman);
        ll_sort_far = (LinearLayout) findViewById(R.id.ll_sort_far);
        ll_sort_near = (LinearLayout) findViewById(R.id.ll_sort_near);
        ll_sort_old = (LinearLayout) findViewById(R.id.ll_sort_old);
        ll_sort_new = (LinearLayout) findViewById(R.id.ll_sort_new);
        tv_reset_filter = (TextView) findViewById(R.id.tv_reset_filter);
        ll_sort_man.setOnClickListener(this);
        ll_sort_woman.setOnClickListener(this);
        ll_sort_far.setOnClickListener(this);
        ll_sort_near.setOnClickListener(this);
        ll_sort_old.setOnClickListener(this);
        ll_sort_new.setOnClickListener(this);
        tv_reset_filter.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_sort_man:
                result = 1;
                break;
            case R.id.ll_sort_woman:
                result = 2;
                break;
            case R.id.ll_sort_far:
                result = 3;
                break;
            case R.id.ll_sort_near:
                result = 4;
                break;
            case R.id.ll_sort_old:
                result = 5;
                break;
            case R.id.ll_sort_new:
                result = 6;
                break;
            case R.id.tv_reset_filter:
                result = 7;
                break;
        }

        // Reset is not saved, so the stored order stays and the next show marks it again; a click
        // with any other view id leaves result as loaded and saves it again.
        if(result != 7){
            if(flag == 0){
                PreferenceUtils.setInt("sort_hall",result);
            }else{
                PreferenceUtils.setInt("sort_mission",result);
            }
        }

        dismiss();
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so the views exist before changeButtonStyle
        // and the visibility change use them.
        super.show();
        if(flag == 0){
            result = PreferenceUtils.getInt("sort_hall",6);
        }else{
            result = PreferenceUtils.getInt("sort_mission",6);
        }
        changeButtonStyle();
        if(showFilter){
            tv_reset_filter.setVisibility(View.VISIBLE);
        }else{
            tv_reset_filter.setVisibility(View.GONE);
        }
    }

    public int getResult(){
        return result;
    }

    public void setFlag(int flag){
        this.flag = flag;
    }

    /**
     * Hides every check image, then shows the one for result; a stored value outside 1 to 6 leaves
     * none visible.
     */
    private void changeButtonStyle() {
        iv_selection1.setVisibility(View.GONE);
        iv_selection2.setVisibility(View.GONE);
        iv_selection3.setVisibility(View.GONE);
        iv_selection4.setVisibility(View.GONE);
        iv_selection5.setVisibility(View.GONE);
        iv_selection6.setVisibility(View.GONE);

        if(result == 1){
            iv_selection1.setVisibility(View.VISIBLE);
        }else if(result == 2){
            iv_selection2.setVisibility(View.VISIBLE);
        }else if(result == 3){
            iv_selection3.setVisibility(View.VISIBLE);
        }else if(result == 4){
            iv_selection4.setVisibility(View.VISIBLE);
        }else if(result == 5){
            iv_selection5.setVisibility(View.VISIBLE);
        }else if(result == 6){
            iv_selection6.setVisibility(View.VISIBLE);
        }
    }

    public void setShowFilter(boolean showFilter) {
        this.showFilter = showFilter;
    }
}
