/*
 * Creates one fragment per level position and titles each tab from TITLES. The page count is the
 * length of TITLES, so adding a level means adding a title.
 */
package club.dorletia.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import club.dorletia.app.R;
import club.dorletia.app.fragment.VIPPlanFragment;

/**
 * 会员页的 4 个等级页（一般、高级、VIP、SVIP），每页是该等级权益说明的 VIPPlanFragment。
 */
public class VIPPagerAdapter extends FragmentPagerAdapter {
    private static final int[] TITLES = {R.string.text_vip_level_0, R.string.text_vip_level_1,
            R.string.text_vip_level_2, R.string.text_vip_level_3};
    private Context context;

    /**
     * The context is kept only to resolve the title strings.
     */
    public VIPPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return new VIPPlanFragment(position);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position indexes TITLES directly, which is valid for 0 through 3 as getCount allows.
        return context.getString(TITLES[position]);
    }
}
