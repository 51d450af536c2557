package com.gardelia.trainingrecorder;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import utils.MyBaiDuMapManager;
import utils.MyEmoji;
import utils.MyQrManager;
import utils.MyUserPermissionManager;

public class ActivityMain extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager mTabFgPager;
    private TextView mCopyScreen;
    private ArrayMap<Integer, TextView> mTabPagerMap = null;
    private MainFragmentPagerAdapter mFgPagerAdapter = null;

    private LinearLayout mTabLayoutMain, mTabLayoutStatistic, mTabLayoutMap, mTabLayoutMy;
    private TextView mTabTextMain, mTabTextStatistic, mTabTextMap, mTabTextMy;
    private static Integer mCurrentTab = null;

    /**
     * Performing the creation of application entry.
     * Sets up the fragment adapter, binds the tabs and restores the last selected tab.
     * @param savedInstanceState - Saved instance state in onSaveInstanceState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mFgPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager());

        bindViews();

        mTabFgPager = findViewById(R.id.main_fragment_pager);
        mTabFgPager.setAdapter(mFgPagerAdapter);
        mTabFgPager.addOnPageChangeListener(this);
        // The tab index is static, so it outlives this activity and a recreated one reopens the
        // last tab; it is null only before any tab has been selected, and then tab 0 is used.
        performClick((mCurrentTab == null) ? MainFragmentPagerAdapter.PAGE_MAIN : mCurrentTab);

        MyBaiDuMapManager.getInstance().checkPermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyUserPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Switches pages for the bottom tabs and saves a screenshot for the copy button.
     * @param v - Clicked view.
     */
    @Override
    public void onClick(View v) {
        // The pager positions are the keys of mTabPagerMap in bindViews; the tab highlight follows
        // in onPageScrollStateChanged once the pager settles.
        switch (v.getId()) {
            case R.id.tab_layout_main:
                mTabFgPager.setCurrentItem(MainFragmentPagerAdapter.PAGE_MAIN);
                break;
            case R.id.tab_layout_statistic:
                mTabFgPager.setCurrentItem(MainFragmentPagerAdapter.PAGE_STATISTIC);
                break;
            case R.id.tab_layout_map:
                mTabFgPager.setCurrentItem(MainFragmentPagerAdapter.PAGE_MAP);
                break;
            case R.id.tab_layout_my:
                mTabFgPager.setCurrentItem(MainFragmentPagerAdapter.PAGE_MY);
                break;
            case R.id.copy_screen:
                v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.button_scale));
                copyScreen();
            default:
                break;
        }
    }

    /**
     *
     * @param position - The position of the page to swipe to.
     * @param positionOffset - A value representing the percentage of the next page swiped.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     *
     * @param position - The position of the selected page.
     */
    @Override
    public void onPageSelected(int position) {}

    /**
     * Handling tabs position auto changing.
     * @param state - State of the view being scrolled.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // A swipe or a smooth setCurrentItem passes through SETTLING, so the bottom tabs are
        // synced here. muteTabs must run first because performClick only sets one tab selected and
        // never clears the others.
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            muteTabs();
            performClick(mTabFgPager.getCurrentItem());
        }
    }

    /**
     * Binding views with IDs and their behaviors of interaction.
     */
    private void bindViews() {
        mTabPagerMap = new ArrayMap<>();

        mTabTextMain = findViewById(R.id.tab_main_txt);
        mTabTextStatistic = findViewById(R.id.tab_statistic_txt);
        mTabTextMap = findViewById(R.id.tab_map_txt);
        mTabTextMy = findViewById(R.id.tab_my_txt);
        mTabPagerMap.put(MainFragmentPagerAdapter.PAGE_MAIN, mTabTextMain);
        mTabPagerMap.put(MainFragmentPagerAdapter.PAGE_STATISTIC, mTabTextStatistic);
        mTabPagerMap.put(MainFragmentPagerAdapter.PAGE_MAP, mTabTextMap);
        mTabPagerMap.put(MainFragmentPagerAdapter.PAGE_MY, mTabTextMy);

        mTabLayoutMain = findViewById(R.id.tab_layout_main);
        mTabLayoutStatistic = findViewById(R.id.tab_layout_statistic);
        mTabLayoutMap = findViewById(R.id.tab_layout_map);
        mTabLayoutMy = findViewById(R.id.tab_layout_my);
        mTabLayoutMain.setOnClickListener(this);
        mTabLayoutStatistic.setOnClickListener(this);
        mTabLayoutMap.setOnClickListener(this);
        mTabLayoutMy.setOnClickListener(this);

        mCopyScreen = findViewById(R.id.copy_screen);
        mCopyScreen.setOnClickListener(this);
    }

    /**
     * Resetting all bottom tabs as unselected.
     */
    private void muteTabs() {
        mTabTextMain.setSelected(false);
        mTabTextStatistic.setSelected(false);
        mTabTextMap.setSelected(false);
        mTabTextMy.setSelected(false);
    }

    /**
     * Switching to the specific tab showing on the top of the viewPager screen.
     * @param tabPos - Position of switching target.
     */
    private void performClick(int tabPos) {
        // tabPos must be a key put in bindViews (a PAGE_* position); any other value gets null.
        mTabPagerMap.get(tabPos).setSelected(true);
        mTabFgPager.setCurrentItem(tabPos);
        // Stored so that onCreate can restore this tab.
        mCurrentTab = tabPos;
    }

    /**
     * Just like its name, this method is designed for getting the graphic capture on the screen
     * area of the currently selected tab.
     */
    private void copyScreen() {
        String fileName = "";
        // The capture target is taken from whichever tab text is selected. If none is selected,
        // nothing is saved and the toast shows an empty name.
        if (mTabTextMain.isSelected()) {
            // The adapter must return the types cast below at these positions, or the cast throws.
            MyQrManager.saveScreenViewImage(
                    ((FragmentMain) mFgPagerAdapter.getItem(MainFragmentPagerAdapter.PAGE_MAIN)).getViewGroup(), "主页");
            fileName = "主页";
        }
        else if (mTabTextStatistic.isSelected()) {
            MyQrManager
                    .saveScreenViewImage(((FragmentStatistic) mFgPagerAdapter.getItem(MainFragmentPagerAdapter.PAGE_STATISTIC)).getViewGroup(),
                            "统计");
            fileName = "统计";
        }
        else if (mTabTextMap.isSelected()) {
            // The map tab is captured through the activity rather than through a fragment view
            // group.
            MyQrManager.saveScreenImage(this, "兴趣地图");
            fileName = "兴趣地图";
        }
        else if (mTabTextMy.isSelected()) {
            MyQrManager.saveScreenViewImage(
                    ((FragmentMy) mFgPagerAdapter.getItem(MainFragmentPagerAdapter.PAGE_MY)).getViewGroup(), "关于");
            fileName = "关于";
        }

        Toast.makeText(this, MyEmoji.getEmojiString(MyEmoji.FENGYE_U) + "屏幕 " + fileName + " 保存成功！"
                + MyEmoji.getEmojiString(MyEmoji.FENGYE_U), Toast.LENGTH_SHORT).show();
    }
}
