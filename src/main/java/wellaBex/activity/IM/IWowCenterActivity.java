/*
 * Hosts a two-page tabbed screen under a back bar, with a button that opens BuddyListActivity.
 * initViews puts a FragmentStatePagerAdapter into the ViewPager and hands the pager to the custom
 * tab layout, which builds one tab per page from the adapter's titles. setupStatusBar then scales
 * the bar, the button, the tabs and the indicator height. Page 0 holds NewMsgBuddyFragment and
 * page 1 holds NewInfoFragment.
 */
package wellaBex.activity.IM;

import wellaBex.activity.BaseActivity;

import android.content.Intent;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

public class IWowCenterActivity extends BaseActivity implements BackNavigationbar.BackListener,
        View.OnClickListener
{
    // 功能物件
    private BackNavigationbar navigationBar = null;
    private ImageButton buddyListButton = null;
    private IWowCenterTabLayout tabLayout = null;
    private ViewPager viewPager = null;
    private TabPagerAdapter pagerAdapter = null;

    @Override
    protected int getLayoutId() { return R.layout.mbkapp_layout_activity_iwow_center; }

    @Override
    protected void initViews()
    {
        // 畫面物件初始化
        navigationBar = (BackNavigationbar)findViewById(R.id.navigationBar);
        navigationBar.setNavigationbarTitle(getString(R.string.mbkapp_string_activity_iwow_center_title));
        buddyListButton = (ImageButton)findViewById(R.id.ibBuddyList);
        tabLayout = (IWowCenterTabLayout)findViewById(R.id.tabIWowCenter);
        viewPager =  (ViewPager)findViewById(R.id.viewPagerIWowCenter);

        // 設定分頁
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter, so the tab layout finds the adapter at once and creates its two
        // tabs through IWowCenterTabLayout.addTab.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void setupContent(FragmentManager fragmentManager) {}

    @Override
    protected void setupStatusBar(ScreenAdapter themeHelper)
    {
        // 主要視圖
        themeHelper.adaptView(findViewById(R.id.rlNavigationBar));
        themeHelper.adaptView(buddyListButton);
        themeHelper.adaptView(tabLayout);

        // 底線
        tabLayout.setSelectedTabIndicatorHeight(themeHelper.scaleY(3.0));
    }

    @Override
    protected void bindListeners()
    {
        // 監聽返回
        navigationBar.setBackListener(this);

        // 監聽按鈕
        buddyListButton.setOnClickListener(this);
    }

    @Override
    protected boolean handleCustomMessage(Message msg) { return false; }

    @Override
    protected void onPostCreate() {}

    @Override
    protected void onAppClosing() {}

    @Override
    protected void onControllerReset() {}

    @Override
    protected void onRefreshRequested() {}

    @Override
    public void onSymbolsReady() {}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The hardware back key is consumed and routed to onBackPressed; all other keys fall
        // through to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackClick()
    {
        finish();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v)
    {
        int viewId = v.getId();
        Intent targetIntent = null;

        // Only the buddy list button starts a screen; the analytics helper records every click
        // either way.
        if(buddyListButton.getId() == viewId)
        {
            targetIntent = new Intent(this, BuddyListActivity.class);
            startActivity(targetIntent);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    // 分頁適配器
    class TabPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Maps each position to the fragment live between instantiateItem and destroyItem; a
         * position is removed as soon as the pager destroys its page.
         */
        private final SparseArray<Fragment> fragmentCache =
                new SparseArray<>();

        public TabPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // The base adapter calls this when it needs a new fragment, and each call builds a
            // fresh instance. Any position past 1 falls back to the page-0 fragment, though
            // getCount allows only positions 0 and 1.
            switch(position)
            {
                case 0: return NewMsgBuddyFragment.newInstance();

                case 1: return NewInfoFragment.newInstance();

                default: return NewMsgBuddyFragment.newInstance();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The base call either reuses the fragment it already holds for the position or
            // creates one through getItem; either way, the result is recorded in the cache.
            Fragment fragment =
                    (Fragment)super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            fragmentCache.remove(position);
        }

        @Override
        public int getCount()
        {
            // Must match the cases in getItem and getPageTitle; raising the count without adding
            // cases would show page-0 fragments with empty titles.
            return 2;
        }

        @Override
        public String getPageTitle(int position)
        {
            String pageTitle = "";

            switch(position)
            {
                case 0:
                    pageTitle = getString(R.string.mbkapp_string_activity_iwow_center_tab_NewMsgBuddy);
                    break;
                case 1:
                    pageTitle = getString(R.string.mbkapp_string_activity_iwow_center_tab_NewInfo);
                    break;
                default:
                    break;
            }

            return pageTitle;
        }
    }
}
