/*
 * Owns one instance of each page fragment, built together with the adapter. getItem hands back the
 * same instance for its position, so the StepListener given to the constructor is already attached
 * before the pager shows any page.
 */
package club.dorletia.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import club.dorletia.app.activity.UserInfoEditActivity;
import club.dorletia.app.fragment.AlbumFragment;
import club.dorletia.app.fragment.BaseAuthenFragment;
import club.dorletia.app.fragment.OtherAuthenFragment;
import club.dorletia.app.fragment.UserInfoFragment;

/**
 * The four pages of the profile editor: 0 base verification, 1 profile form, 2 album, 3 other
 * verification. Each page reports its finished step to the listener.
 */
public class UserInfoPagerAdapter extends FragmentPagerAdapter {
    /**
     * Created with the adapter so that the constructor can give each page a listener, and so that
     * getAlbumFragment can reach the album page directly.
     */
    BaseAuthenFragment baseAuthenFragment = new BaseAuthenFragment();
    UserInfoFragment userInfoFragment = new UserInfoFragment();
    AlbumFragment albumFragment = new AlbumFragment();
    OtherAuthenFragment otherAuthenFragment = new OtherAuthenFragment();

    public UserInfoPagerAdapter(FragmentManager fm, UserInfoEditActivity.StepListener listener) {
        super(fm);
        baseAuthenFragment.setStepListener(listener);
        userInfoFragment.setStepListener(listener);
        albumFragment.setStepListener(listener);
        otherAuthenFragment.setStepListener(listener);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 3 and above all fall to the other-verification page; getCount limits the pager
        // to 0 through 3.
        if (position == 0) {
            return baseAuthenFragment;
        } else if (position == 1) {
            return userInfoFragment;
        } else if (position == 2) {
            return albumFragment;
        } else {
            return otherAuthenFragment;
        }
    }

    @Override
    public int getCount() {
        return 4;
    }

    /**
     * Returns the same album instance that getItem gives for position 2.
     */
    public AlbumFragment getAlbumFragment() {
        return albumFragment;
    }
}
