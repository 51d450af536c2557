/*
 * Supplies the four main pages to a ViewPager from a SparseArray keyed by the PAGE_ constants. The
 * constructor creates one fragment per page and stores it under that page's index, and getItem
 * returns that entry when the framework asks for a page. instantiateItem overwrites the entry with
 * the fragment the framework actually attaches. After re-creation, the map therefore points at the
 * live fragments instead of the ones the constructor built.
 */
package com.gardelia.trainingrecorder;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

    private FragmentMain mFgMain = null;
    private FragmentStatistic mFgStatistic = null;
    private FragmentMap mFgMap = null;
    private FragmentMy mFgMy = null;

    private SparseArray<Fragment> mFgPagerMap = null;

    /**
     * These indices are also the keys into mFgPagerMap and must stay within 0 to PAGER_COUNT - 1,
     * or getItem finds no fragment.
     */
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_STATISTIC = 1;
    public static final int PAGE_MAP = 2;
    public static final int PAGE_MY = 3;
    private static final int   PAGER_COUNT = 4;

    public MainFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        mFgMain = new FragmentMain();
        mFgStatistic = new FragmentStatistic();
        mFgMap = new FragmentMap();
        mFgMy = new FragmentMy();

        mFgPagerMap = new SparseArray<>();
        mFgPagerMap.put(PAGE_MAIN, mFgMain);
        mFgPagerMap.put(PAGE_STATISTIC, mFgStatistic);
        mFgPagerMap.put(PAGE_MAP, mFgMap);
        mFgPagerMap.put(PAGE_MY, mFgMy);

    }

    @Override
    public int getCount() {
        return PAGER_COUNT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After the activity is re-created, the framework hands back the pages it re-created, and
        // getItem must return those.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFgPagerMap.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Prints the index of each page the framework destroys to standard output.
        System.out.println("position Destory" + position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int id) {
        return mFgPagerMap.get(id);
    }
}
