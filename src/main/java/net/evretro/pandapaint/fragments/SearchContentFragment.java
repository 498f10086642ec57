/*
 * Hosts three search result tabs (users, works and topics) in a ViewPager with a TabLayout, and
 * forwards the search keyword and refresh requests to them. The inner pager adapter records each
 * child fragment as it is instantiated and hands it the current keyword, so search only needs to
 * reach children that already exist. refreshCurrent and page selection both call
 * autoRefreshIfNeeded on the visible tab, using the same order as getItem: 0 users, 1 works, 2
 * topics.
 */
package net.evretro.pandapaint.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.utils.ResourceHelper;

public class SearchContentFragment extends Fragment {

    ViewPager viewPager;
    TabLayout tabLayout;

    SearchContentPagerAdapter pagerAdapter;

    /**
     * Set by the pager adapter's instantiateItem; null until that tab has been instantiated.
     */
    SearchWorkFragment workFragment;
    SearchTopicFragment topicFragment;
    SearchUserFragment userFragment;

    /**
     * Latest keyword, kept so that tabs instantiated after a search still receive it.
     */
    String keyword;

    /**
     * Clears the adapter of each child that exists.
     */
    public void refreshFragments() {
        if (workFragment != null) {
            workFragment.clearAdapter();
        }

        if (userFragment != null) {
            userFragment.clearAdapter();
        }

        if (topicFragment != null) {
            topicFragment.clearAdapter();
        }
    }

    /**
     * Children not yet instantiated receive the keyword later, in instantiateItem.
     */
    public void search(String keyword2) {
        keyword = keyword2;
        if (workFragment != null) {
            workFragment.setKeyword(keyword2);
        }
        if (userFragment != null) {
            userFragment.setKeyword(keyword2);
        }
        if (topicFragment != null) {
            topicFragment.setKeyword(keyword2);
        }
    }

    /**
     * Refreshes only the visible tab, with indices following getItem; for example, current item 1
     * is the works tab.
     */
    public void refreshCurrent() {
        if (viewPager != null) {

            if (viewPager.getCurrentItem() == 0) {
                if (userFragment != null) {
                    userFragment.autoRefreshIfNeeded();
                }
            } else if (viewPager.getCurrentItem() == 1) {
                if (workFragment != null) {
                    workFragment.autoRefreshIfNeeded();
                }
            } else if (viewPager.getCurrentItem() == 2) {
                if (topicFragment != null) {
                    topicFragment.autoRefreshIfNeeded();
                }
            }

        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater LayourInflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = LayourInflater.inflate(R.layout.fragment_search_content, null);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        pagerAdapter = new SearchContentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }
            @Override
            public void onPageSelected(int i) {
                // Uses the same index-to-tab mapping as refreshCurrent and runs on every page
                // selection.
                if (i == 0) {
                    if (userFragment != null) {
                        userFragment.autoRefreshIfNeeded();
                    }
                } else if (i == 1) {
                    if (workFragment != null) {
                        workFragment.autoRefreshIfNeeded();
                    }
                } else if (i == 2) {
                    if (topicFragment != null) {
                        topicFragment.autoRefreshIfNeeded();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DrawApplication.getUpdateManager().watch(this);
    }

    /**
     * An inner, non-static class, so it can set the outer fragment's child fields and read its
     * keyword.
     */
    public class SearchContentPagerAdapter extends FragmentPagerAdapter {


        /**
         * Titles by position; the third comes from string resources.
         */
        String[] titles = new String[] {
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                ResourceHelper.getString(R.string.topics)
        };

        public SearchContentPagerAdapter(FragmentManager FragmentManager) {
            super(FragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only to create new children. FragmentPagerAdapter can reuse an existing child
            // from the fragment manager, which is why the references are captured in
            // instantiateItem instead.
            if (position == 0) {
                return SearchUserFragment.newInstance(0, 0, true);
            } else if (position == 1) {
                return new SearchWorkFragment();
            } else if (position == 2) {
                return new SearchTopicFragment();
            } else {
                return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Valid for positions 0 to 2, matching getCount.
            return titles[position];
        }

        /**
         * Runs for newly created and reused children alike, so the fields point at the attached
         * instances and each one gets the keyword, which is null before any search.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                userFragment = (SearchUserFragment) super.instantiateItem(container, position);
                userFragment.setKeyword(keyword);
                return userFragment;
            } else if (position == 1) {
                workFragment = (SearchWorkFragment) super.instantiateItem(container, position);
                workFragment.setKeyword(keyword);
                return workFragment;
            } else {
                topicFragment = (SearchTopicFragment) super.instantiateItem(container, position);
                topicFragment.setKeyword(keyword);
                return topicFragment;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
