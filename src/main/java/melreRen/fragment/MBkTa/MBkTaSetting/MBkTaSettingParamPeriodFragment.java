/*
 * Splits parameter settings by period: a tab strip drives a view pager whose adapter offers eight
 * fixed period tabs. Each tab's child fragment is created on its first getItem, with a parcel copy
 * of the shared key recorder relabeled for that period and a cloned argument Bundle, and is then
 * cached in its PeriodTab. getChildListener returns the refresh listener of the child on the
 * current page.
 */
package melreRen.fragment.MBkTa.MBkTaSetting;

import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.fragment.MBkTa.IndicatorConfig;
import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingData.MBkTaSettingDataKeyRecorder;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

import callback.RefreshListener;

public class MBkTaSettingParamPeriodFragment extends MBkTaSettingBaseFragment {

    /**
     * A passed Bundle is filled in place and becomes the arguments. Each tab later clones it for
     * its own child.
     */
    public static MBkTaSettingParamPeriodFragment newInstance(int idctType,
                                                              MBkTaSettingDataKeyRecorder obj,
                                                              Bundle bundle) {
        MBkTaSettingParamPeriodFragment fragment = new MBkTaSettingParamPeriodFragment();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelable("BUNDLE_KEY_OBJ_MBkTaSettingDataKeyRecorder", obj);
        fragment.setArguments(bundle);
        return fragment;
    }

    private PagerSlidingTabStrip tabStrip = null;
    private CustomViewPager viewPager = null;
    /**
     * Kept when the view is recreated. initViews builds a new adapter only when this is null, so
     * the cached tab fragments outlive a new view.
     */
    private PeriodPagerAdapter pagerAdapter = null;

    @Override
    protected int getLayoutId() {
        return R.layout.paramPeriodFragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View contentView) {
        tabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.periodTabs);
        viewPager = (CustomViewPager) contentView.findViewById(R.id.periodPager);

        if (pagerAdapter == null) {
            // remove child fragments left over before building a new adapter
            if (null != getChildFragmentManager().getFragments()) {
                // Each removal is committed as its own transaction. This runs only when no adapter
                // exists yet, so fragments still held by the child manager are dropped and the new
                // adapter, with an empty cache, creates fresh ones.
                for (Fragment f : getChildFragmentManager().getFragments()) {
                    if (null != f) {
                        getChildFragmentManager().beginTransaction().remove(f).commit();
                    }
                }
            }
            pagerAdapter = new PeriodPagerAdapter(getChildFragmentManager());
        }
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void onQuoteDisconnected() {

    }

    @Override
    protected void initChildFragments(FragmentManager manager, View contentView) {

    }

    @Override
    protected void onDataReady() {

    }

    @Override
    protected void setupListeners(View contentView) {

    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
        ScaledScreenAdapter themeHelper = ScaledScreenAdapter.getScaledInstance(getActivity());
        themeHelper.adaptView(tabStrip);
    }

    class PeriodPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Always holds eight tabs, indices 0 to 7, so any position from 0 to 7 passed to getItem
         * or getPageTitle finds a PeriodTab.
         */
        private ArrayList<PeriodTab> tabs = new ArrayList<>();

        public PeriodPagerAdapter(FragmentManager fm) {
            super(fm);
            tabs.add(new PeriodTab(0));
            tabs.add(new PeriodTab(1));
            tabs.add(new PeriodTab(2));
            tabs.add(new PeriodTab(3));
            tabs.add(new PeriodTab(4));
            tabs.add(new PeriodTab(5));
            tabs.add(new PeriodTab(6));
            tabs.add(new PeriodTab(7));
        }

        /**
         * Maps a tab position to the period type passed to the child and to getMaKeyForPeriod.
         * Position 1 gives 3, so 2 is never produced, and a position outside 0 to 7 keeps the
         * default 7.
         */
        private int toPeriodType(int position) {
            int type = 7;
            switch (position) {
                case 0:
                    type = 1;
                    break;
                case 1:
                    type = 3;
                    break;
                case 2:
                    type = 4;
                    break;
                case 3:
                    type = 5;
                    break;
                case 4:
                    type = 6;
                    break;
                case 5:
                    type = 7;
                    break;
                case 6:
                    type = 8;
                    break;
                case 7:
                    type = 9;
                    break;
            }
            return type;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position) != null ? tabs.get(position).title : "？";
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the cached fragment when the tab already has one. With no arguments nothing
            // is created, and an uncached tab gets null.
            Bundle args = getArguments();
            if ( tabs.get(position).fragment == null && args != null) {
                MBkTaSettingDataKeyRecorder kr = copyRecorder(
                        args.<MBkTaSettingDataKeyRecorder>getParcelable("BUNDLE_KEY_OBJ_MBkTaSettingDataKeyRecorder"));
                // A per-tab copy of the recorder in the shared arguments is given a
                // period-specific label before being passed on. It is null if the key is missing,
                // so this line then throws.
                kr.label = IndicatorConfig.getMaKeyForPeriod(toPeriodType(position));
                // The clone gives each child its own Bundle, because newInstance writes the type,
                // period and recorder keys into the Bundle it receives. With one shared Bundle,
                // the last tab's period would overwrite the others.
                tabs.get(position).fragment = MBkTaSettingParamChildFragment
                        .newInstance(getIdctType(), toPeriodType(position), kr, (Bundle) args.clone());
            }
            return tabs.get(position).fragment;
        }

        /**
         * Writes the recorder into a Parcel and reads it back to get a separate object, so setting
         * label on the copy leaves the recorder in the arguments unchanged. setDataPosition(0)
         * rewinds to the start of what was just written, and the finally block recycles the Parcel
         * even when reading fails.
         */
        private MBkTaSettingDataKeyRecorder copyRecorder(MBkTaSettingDataKeyRecorder src) {
            Parcel p = Parcel.obtain();
            try {
                p.writeParcelable(src, 0);
                p.setDataPosition(0);
                return p.readParcelable(MBkTaSettingDataKeyRecorder.class.getClassLoader());
            } finally {
                p.recycle();
            }
        }
    }

    private class PeriodTab {
        String title;
        Fragment fragment;

        /**
         * Titles follow the same 0 to 7 positions as toPeriodType, and any other index gets " - ".
         */
        public PeriodTab(int type) {
            switch (type) {
                case 0:
                    title = "一分";
                    break;
                case 1:
                    title = "五分";
                    break;
                case 2:
                    title = "十五分";
                    break;
                case 3:
                    title = "三十分";
                    break;
                case 4:
                    title = "六十分";
                    break;
                case 5:
                    title = " 日 ";
                    break;
                case 6:
                    title = " 週 ";
                    break;
                case 7:
                    title = " 月 ";
                    break;
                default:
                    title = " - ";
                    break;
            }
        }
    }

    /**
     * Goes through getItem rather than the pager, so it returns the cached child for the current
     * page and creates one if the tab has none yet. Needs initViews to have set up pagerAdapter
     * and viewPager.
     */
    public RefreshListener getChildListener() {
        MBkTaSettingParamChildFragment childFragment = (MBkTaSettingParamChildFragment) pagerAdapter
                .getItem(viewPager.getCurrentItem());
        return childFragment.getRefreshListener();
    }
}
