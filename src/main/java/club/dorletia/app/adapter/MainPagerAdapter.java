/*
 * Supplies the four pages of the main ViewPager and builds a new fragment whenever the pager asks
 * for a position; FragmentStatePagerAdapter saves and destroys pages that leave its cached range.
 */
package club.dorletia.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import club.dorletia.app.fragment.HallFragment;
import club.dorletia.app.fragment.MessageFragment;
import club.dorletia.app.fragment.MoreFragment;
import club.dorletia.app.fragment.MyMissionFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 2 map to the hall, my mission and message fragments; position 3, and any
        // other value, falls through to MoreFragment.
        if (position == 0) {
            return new HallFragment();
        } else if(position == 1) {
            return new MyMissionFragment();
        } else if (position == 2) {
            return new MessageFragment();
        } else {
            return new MoreFragment();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
