/*
 * Hosts two child pages in a ViewPagerSlide and keeps the tab texts, the post button and the
 * filter button in step with the page shown. selectPage is the one place that changes both the
 * page and the tab styling. onClick reads the current page first and picks the driver or passenger
 * screen from it. The pages are created by a FragmentPagerAdapter on the child fragment manager.
 */
package club.dorletia.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.activity.DriverFilterActivity;
import club.dorletia.app.activity.PassengerFilterActivity;
import club.dorletia.app.activity.PostTaskDriverActivity;
import club.dorletia.app.activity.PostTaskPassengerActivity;
import club.dorletia.app.view.ViewPagerSlide;

/**
 * Hall tab: page 0 the drivers' offers (DriverFragment), page 1 the passengers' requests
 * (PassengerFragment), switched by two tab texts. The post and filter buttons act on the page
 * shown. A filter screen hands its result to the page by its own broadcast ("filter_driver" /
 * "filter_passenger"), and a post by "refresh".
 */
public class HallFragment extends BaseFragment {
    TextView text_hall_driver, text_hall_passenger;
    ViewPagerSlide hall_viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hall, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        text_hall_driver = getViewByIdToClick(R.id.text_hall_driver);
        text_hall_passenger = getViewByIdToClick(R.id.text_hall_passenger);
        getViewByIdToClick(R.id.btn_hall_post);
        getViewByIdToClick(R.id.btn_hall_filter);
        hall_viewPager = getViewById(R.id.hall_viewPager);
        // With only two pages, a limit of 1 keeps both page fragments alive while the other one is
        // shown.
        hall_viewPager.setOffscreenPageLimit(1);
        // getChildFragmentManager is needed because the pages are nested inside this fragment;
        // getItem is only called when that manager holds no page for the position yet.
        hall_viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new DriverFragment() : new PassengerFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        hall_viewPager.setNoScroll(true);
        // Styles the tabs for the initial page, so the text colors and backgrounds match page 0.
        selectPage(0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Read before the switch, so post and filter always open the screen for the page currently
        // shown.
        boolean driverPage = hall_viewPager.getCurrentItem() == 0;
        switch (v.getId()) {
            case R.id.text_hall_driver:
                selectPage(0);
                break;
            case R.id.text_hall_passenger:
                selectPage(1);
                break;
            case R.id.btn_hall_post:
                openActivity(driverPage ? PostTaskDriverActivity.class : PostTaskPassengerActivity.class);
                break;
            case R.id.btn_hall_filter:
                openActivity(driverPage ? DriverFilterActivity.class : PassengerFilterActivity.class);
                break;
        }
    }

    private void selectPage(int page) {
        hall_viewPager.setCurrentItem(page);
        // Each tab is black on tab_style when its page is selected and gray on view_null
        // otherwise. For example, page 1 makes the driver tab gray and the passenger tab black.
        text_hall_driver.setTextColor(getResources().getColor(page == 0 ? R.color.black : R.color.gray_666666));
        text_hall_driver.setBackgroundResource(page == 0 ? R.drawable.tab_style : R.drawable.view_null);
        text_hall_passenger.setTextColor(getResources().getColor(page == 1 ? R.color.black : R.color.gray_666666));
        text_hall_passenger.setBackgroundResource(page == 1 ? R.drawable.tab_style : R.drawable.view_null);
    }
}
