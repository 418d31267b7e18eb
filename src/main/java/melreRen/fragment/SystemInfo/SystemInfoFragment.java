/*
 * Hosts a tabbed ViewPager of system information pages: duty text, push statement, version details
 * and license. initViews creates the four child fragments, removes child fragments the child
 * manager still holds, and builds the adapter, whose tab list depends on the host callback's push
 * and license flags; initChildFragments may then jump to a tab index passed in the arguments.
 * onAttach resolves the SystemInfoCallback from the parent fragment or hosting context, and the
 * version and license children's callback requests are forwarded to it. The callback must be
 * resolved before initViews, because the adapter constructor calls it without a null check.
 */
package melreRen.fragment.SystemInfo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

public class SystemInfoFragment extends MBkUIFragment
                            implements
                                       SystemInfoVersionFragment.VersionCallback,
                                       SystemInfoLicenseFragment.LicenseUrlProvider {
    /**
     * 介面層級
     * |-- SystemInfoFragment
     * |   |-- PagerSlidingTabStrip
     * |   |-- SystemInfoDutyFragment
     * |   |-- SystemPushStateFragment
     * |   |-- SystemInfoVersionFragment
     * |   |-- SystemInfoLicenseFragment
     */

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private SystemInfoPagerAdapter pagerAdapter = null;
    private SystemInfoVersionFragment versionFragment = null;
    private SystemInfoDutyFragment dutyFragment = null;
    private SystemPushStateFragment pushFragment = null;
    private SystemInfoLicenseFragment licenseFragment = null;
    /**
     * Set in onAttach and cleared in onDetach; when both the parent fragment and the context
     * implement the interface, the context wins because it is assigned second.
     */
    private SystemInfoCallback callback = null;


    @Override
    public void onQuoteConnectFailed() {

    }

    @Override
    protected void onDataReady() {
    }

    @Override
    protected void onQuoteDisconnected() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.systemInfoFragment;
    }

    @Override
    protected void initViews(LayoutInflater layoutInflater, View view) {
        // TabItem reads these four fields when the adapter is constructed, so they must be
        // assigned before the adapter below is created.
        this.versionFragment = new SystemInfoVersionFragment();
        this.dutyFragment = new SystemInfoDutyFragment();
        this.pushFragment = new SystemPushStateFragment();
        this.licenseFragment = new SystemInfoLicenseFragment();

        this.viewPager = (ViewPager) view.findViewById(R.id.systemInfoPager);
        if (this.pagerAdapter == null) {
            getChildFragmentManager().getFragments();
            // Each leftover child fragment is removed in its own committed transaction before a
            // new adapter is created over the same child manager.
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment != null) {
                    getChildFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
            this.pagerAdapter = new SystemInfoPagerAdapter(getChildFragmentManager());
        }
        this.viewPager.setAdapter(pagerAdapter);
        this.tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.systemInfoTabStrip);
        this.tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            int direct = bundle.getInt("BUNDLE_Direct", 0);
            // Only indexes 0 to 2 are honoured. The index counts the visible tabs, so 2 selects
            // Version when push is enabled (Duty, Push, Version) but License when push is off and
            // license is on. Clearing the bundle makes the jump happen once.
            if (direct >= 0 && direct < 3) {
                viewPager.setCurrentItem(direct);
                bundle.clear();
            }
        }
    }

    @Override
    protected void setupListeners(View view) {

    }

    @Override
    protected void applyTheme(View view, ScreenAdapter screenAdapter) {
        screenAdapter.adaptView(this.tabStrip);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        // Both checks run, so a context implementing the interface overrides a parent fragment
        // that also does.
        if (parent instanceof SystemInfoCallback)
            this.callback = (SystemInfoCallback) parent;
        if (context instanceof SystemInfoCallback)
            this.callback = (SystemInfoCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callback = null;
    }

    @Override
    public void onTabRequested(int target) {
    }

    @Override
    public void onDeveloperModeUnlocked() {
        // Forwards the child's unlock request; there is no null check, so this must only run while
        // attached.
        this.callback.onDeveloperModeUnlocked();
    }

    @Override
    public String getVersionLabel(int menuFlag) {
        // Returns an empty label while detached; menuFlag is not passed on to the host.
        if (callback == null)
            return "";
        return callback.getVersionText();
    }

    @Override
    public String getUrl() {
        // Used by both the license child and the adapter constructor; the callback must be
        // attached here.
        return callback.getUrl();
    }

    /**
     * Tab order is fixed as Duty, optional Push, Version, optional License, so the count is 2 to
     * 4. getItem returns the fragments created in initViews instead of making new ones.
     */
    public class SystemInfoPagerAdapter extends FragmentPagerAdapter {

        private final ArrayList<TabItem> tabs = new ArrayList<>();

        public SystemInfoPagerAdapter(FragmentManager fm) {
            super(fm);
            tabs.add(new TabItem(TabKind.VIEWPAGER_SystemInfo_Duty));
            if (true == callback.isPushEnabled())
                tabs.add(new TabItem(TabKind.VIEWPAGER_SystemInfo_Push));
            tabs.add(new TabItem(TabKind.VIEWPAGER_SystemInfo_Version));
            // The license tab needs both the flag and a non-empty URL, which matches the license
            // page loading only a non-empty URL.
            if (callback.isLicenseEnabled() && (false == TextUtils.isEmpty(callback.getUrl())))
                tabs.add(new TabItem(TabKind.VIEWPAGER_SystemInfo_Licence));
        }
        @Override
        public int getCount() {
            return tabs.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).title;
        }
        @Override
        public Fragment getItem(int position) {
            return tabs.get(position).fragment;
        }
        /**
         * Pairs a tab title from string resources with the matching child fragment; getString
         * needs this outer fragment to be attached.
         */
        private class TabItem {
            public final String title;
            public Fragment fragment;
            public final TabKind item;

            public TabItem(TabKind item) {
                MBkUIFragment fragment = null;
                this.item = item;
                switch (item) {
                    case VIEWPAGER_SystemInfo_Duty:
                        title = getString(R.string.systemInfoDutyTitle);
                        fragment = dutyFragment;
                        break;
                    case VIEWPAGER_SystemInfo_Push:
                        title = getString(R.string.systemInfoPushTitle);
                        fragment = pushFragment;
                        break;
                    case VIEWPAGER_SystemInfo_Version:
                        title = getString(R.string.systemInfoVersionTitle);
                        fragment = versionFragment;
                        break;
                    case VIEWPAGER_SystemInfo_Licence:
                        title = getString(R.string.systemInfoLicenseTitle);
                        fragment = licenseFragment;
                        break;
                    // All four enum values are handled above, so this branch only guards future
                    // values; it leaves fragment null and the title "?".
                    default:
                        title = "?";
                        return;
                }
                this.fragment = fragment;

            }
        }
    }

    private enum TabKind {
        VIEWPAGER_SystemInfo_Duty,
        VIEWPAGER_SystemInfo_Push,
        VIEWPAGER_SystemInfo_Version,
        VIEWPAGER_SystemInfo_Licence
    }

    /**
     * Host contract, implemented by the parent fragment or the activity.
     */
    public interface SystemInfoCallback {
        String getUrl();

        void onDeveloperModeUnlocked();

        boolean isPushEnabled();

        String getVersionText();

        boolean isLicenseEnabled();
    }
}
