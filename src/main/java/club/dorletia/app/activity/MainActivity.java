package club.dorletia.app.activity;

import android.os.Bundle;
import android.view.View;

import club.dorletia.app.R;
import club.dorletia.app.adapter.MainPagerAdapter;
import club.dorletia.app.view.ViewPagerSlide;

import io.rong.imkit.RongIM;

/**
 * Main screen (opened by the IM conversation-list intent): the four tabs of MainPagerAdapter
 * (hall, my missions, messages, more) switched by the bottom tab bar. All four pages are kept
 * alive and are created together at start: the tab fragments find their views through the
 * activity, so each must bind its views before the others' lists fill up with rows. It connects
 * the IM with the member's token.
 */
public class MainActivity extends BaseActivity {
    ViewPagerSlide main_viewPager;
    View[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        // the token the server gave at login: the conversations shown are this member's
        RongIM.connect(userInfo.getImtoken(), null);
    }

    @Override
    protected void initView() {
        super.initView();
        main_viewPager = getViewById(R.id.main_viewPager);
        main_viewPager.setOffscreenPageLimit(3);
        main_viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        main_viewPager.setNoScroll(true);
        tabs = new View[]{getViewByIdToClick(R.id.tab_hall), getViewByIdToClick(R.id.tab_mission),
                getViewByIdToClick(R.id.tab_message), getViewByIdToClick(R.id.tab_more)};
        selectTab(0);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == view) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        main_viewPager.setCurrentItem(index, false);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setBackgroundResource(i == index ? R.drawable.tab_style : R.drawable.view_null);
        }
    }
}
