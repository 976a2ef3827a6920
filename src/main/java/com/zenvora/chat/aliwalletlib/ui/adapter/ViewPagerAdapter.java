/*
 * Gives a ViewPager a fragment list supplied by the caller, and takes page titles from a fixed
 * two-entry array.
 */
package com.zenvora.chat.aliwalletlib.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The wallet's two record pages: 0 received, 1 sent.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Titles are looked up by position, so the fragment list must hold at most two entries, in
     * this order.
     */
    private static final String[] TITLES = {"收到的红包", "发出的红包"};
    private final ArrayList<Fragment> fragments;

    public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        // The list is kept by reference, so changes the caller makes show up in getCount.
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

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
