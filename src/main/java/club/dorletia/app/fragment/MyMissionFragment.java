/*
 * Hosts the passenger and driver task lists as two pages, with a tab pair that picks the page and
 * a sort button. A tap on a tab restyles both tabs and sets the pager page. Broadcasts
 * "select_mission_passenger" or "select_mission_driver" perform a click on the matching tab, so
 * they go through the same onClick path as a tap. The receiver is registered in onActivityCreated
 * and unregistered in onDestroy. Closing the sort dialog broadcasts "refresh".
 */
package club.dorletia.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.adapter.MyMissionPagerAdapter;
import club.dorletia.app.view.SortDialog;
import club.dorletia.app.view.ViewPagerSlide;

public class MyMissionFragment extends BaseFragment {
    TextView text_im_passenger,text_im_driver;
    ViewPagerSlide viewPagerSlide;
    /**
     * Created with the fragment and not registered until onActivityCreated.
     */
    SelectPageReceiver selectPageReceiver = new SelectPageReceiver();
    SortDialog sortDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_mission,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("select_mission_passenger");
        intentFilter.addAction("select_mission_driver");
        // Registered before initView, yet onReceive uses the tab views that initView sets.
        mContext.registerReceiver(selectPageReceiver,intentFilter);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(selectPageReceiver != null){
            // Pairs with the registration in onActivityCreated.
            mContext.unregisterReceiver(selectPageReceiver);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        text_im_passenger = (TextView) getViewByIdToClick(R.id.text_im_passenger);
        text_im_driver = (TextView) getViewByIdToClick(R.id.text_im_driver);
        viewPagerSlide = (ViewPagerSlide) getViewById(R.id.mission_viewPager);
        // Keeps up to two pages on each side of the current one alive instead of rebuilding them
        // on each switch.
        viewPagerSlide.setOffscreenPageLimit(2);
        viewPagerSlide.setAdapter(new MyMissionPagerAdapter(getChildFragmentManager()));
        viewPagerSlide.setNoScroll(true);
        getViewByIdToClick(R.id.btn_sort_mission);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.text_im_driver:
                changeButtonStyle(1);
                // The style and the pager are changed together, so the highlighted tab always
                // matches the page shown.
                viewPagerSlide.setCurrentItem(1);
                break;
            case R.id.text_im_passenger:
                changeButtonStyle(0);
                viewPagerSlide.setCurrentItem(0);
                break;
            case R.id.btn_sort_mission:
                showSortDialog();
                break;
        }
    }

    public void showSortDialog(){
        // Built once and reused; the dismiss listener and the flag are set only at that time.
        if(sortDialog == null){
            sortDialog = new SortDialog(getContext());
            sortDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Intent intent = new Intent();
                    // Sent on every dismissal of the dialog, whether or not the sort changed.
                    intent.setAction("refresh");
                    mContext.sendBroadcast(intent);
                }
            });
            sortDialog.setFlag(1);
            sortDialog.setCanceledOnTouchOutside(true);
        }
        sortDialog.show();
    }

    /**
     * Resets both tabs to gray with view_null, then highlights one: page 1 makes the driver tab
     * black with tab_style and leaves passenger gray. Any page other than 0 or 1 leaves both
     * reset.
     */
    private void changeButtonStyle(int page) {
        text_im_passenger.setTextColor(getResources().getColor(R.color.gray_666666));
        text_im_passenger.setBackgroundResource(R.drawable.view_null);
        text_im_driver.setTextColor(getResources().getColor(R.color.gray_666666));
        text_im_driver.setBackgroundResource(R.drawable.view_null);
        if(page == 0){
            text_im_passenger.setTextColor(getResources().getColor(R.color.black));
            text_im_passenger.setBackgroundResource(R.drawable.tab_style);
        }else if(page == 1){
            text_im_driver.setTextColor(getResources().getColor(R.color.black));
            text_im_driver.setBackgroundResource(R.drawable.tab_style);
        }
    }

    class SelectPageReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // performClick fires onClick as a real tap would, so restyling and page switching are
            // not repeated here.
            switch (intent.getAction()){
                case "select_mission_driver":
                    text_im_driver.performClick();
                    break;
                case "select_mission_passenger":
                    text_im_passenger.performClick();
                    break;
            }
        }
    }
}
