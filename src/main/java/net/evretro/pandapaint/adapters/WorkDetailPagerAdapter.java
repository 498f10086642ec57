/*
 * Feeds a fixed list of ready-made fragments to a ViewPager as pages. A null list yields no pages,
 * and getItem returns the fragment at that index of the list.
 */
package net.evretro.pandapaint.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class WorkDetailPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public WorkDetailPagerAdapter(FragmentManager fm,List<Fragment> fragments){
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        if(fragments == null )
            return 0;
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
