/*
 * Backs a ViewPager with a caller-provided list of fragments, titling each page by position from a
 * fixed array of four names.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class VideoDetailPagerAdapter extends FragmentStatePagerAdapter {

    private final String[] titles = {"Info", "Related", "Comment", "Playing"};
    private List<BaseFragment> fragments;

    public VideoDetailPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The list must hold at most four fragments, because a position of 4 or more throws
        // ArrayIndexOutOfBoundsException here.
        return titles[position];
    }

}
