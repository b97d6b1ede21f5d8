/*
 * Feeds a ViewPager a fixed list of fragments, one page per entry, in list order.
 */
package com.synevo.watergy.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment of the given list, in its order.
 */
public class RegisterAndLoginPagerAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference as given; the adapter never copies or changes the list.
     */
    private final List<Fragment> fragments;

    public RegisterAndLoginPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        // With this behavior only the visible page's fragment reaches the resumed state, while the
        // others stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
