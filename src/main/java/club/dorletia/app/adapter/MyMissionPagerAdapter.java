/*
 * Supplies the two mission pages to a view pager, building a fresh fragment each time the pager
 * asks for one.
 */
package club.dorletia.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import club.dorletia.app.fragment.DriverMissionFragment;
import club.dorletia.app.fragment.PassengerMissionFragment;

/**
 * Pages of the "my missions" tab: 0 passenger missions, 1 driver missions.
 */
public class MyMissionPagerAdapter extends FragmentStatePagerAdapter {
    public MyMissionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the driver page; getCount keeps positions to 0 and 1.
        if (position == 0) {
            return new PassengerMissionFragment();
        }
        return new DriverMissionFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
