/*
 * Pages between a training's detail view and its history; both fragments are built in the
 * constructor from the same DataTrainingInfo. instantiateItem keeps the two typed fields pointing
 * at the fragments the framework actually shows. updatePagerViews then uses those fields to push
 * new data into both pages.
 */
package com.gardelia.trainingrecorder;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public class RecorderDetailPagerAdapter extends FragmentPagerAdapter {

    private SparseArray<Fragment> mFgPagerMap = null;
    private FgRecorderTrInfoDetail mFgTrInfoDetail = null;
    private FgRecorderHistory mFgRecorderHistory = null;

    private static final int   PAGER_COUNT = 2;

    public static final int PAGE_TR_INFO = 0;
    public static final int PAGE_HISTORY = 1;

    public RecorderDetailPagerAdapter(FragmentManager fm, Context context, DataTrainingInfo data) {
        super(fm);
        mFgTrInfoDetail = new FgRecorderTrInfoDetail(context, data);
        mFgRecorderHistory = new FgRecorderHistory(context, data);

        mFgPagerMap = new SparseArray<>();
        mFgPagerMap.put(PAGE_TR_INFO, mFgTrInfoDetail);
        mFgPagerMap.put(PAGE_HISTORY, mFgRecorderHistory);
    }

    @Override
    public Fragment getItem(int position) {
        return mFgPagerMap.get(position);
    }

    /**
     * After the activity is re-created, the framework hands back the pages it re-created, and
     * updatePagerViews must reach those.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Any position other than PAGE_TR_INFO is treated as the history page, which holds because
        // getCount returns 2.
        if (position == PAGE_TR_INFO)
            mFgTrInfoDetail = (FgRecorderTrInfoDetail) fragment;
        else
            mFgRecorderHistory = (FgRecorderHistory) fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGER_COUNT;
    }

    /**
     * Only the detail page receives the new data; the history page is asked to refresh itself
     * without it.
     */
    public void updatePagerViews(DataTrainingInfo data){
        mFgTrInfoDetail.updateViews(data);
        mFgRecorderHistory.updateViews();
    }


}
