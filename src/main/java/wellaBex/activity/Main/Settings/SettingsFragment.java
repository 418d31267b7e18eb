/*
 * Hosts four settings pages in a ViewPager with a tab strip, and relays their callbacks to one
 * outside SettingsChangeListener. initViews builds the pager adapter and the four page fragments,
 * replacing any fresh page with an instance the child fragment manager has already restored.
 * setupListeners then attaches the relay fields to three of the pages; it dereferences the page
 * fields that initViews fills, so it relies on running after it. The adapter hands out those same
 * page instances by position.
 */
package wellaBex.activity.Main.Settings;

import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

public class SettingsFragment extends MBkUIFragment {

    private ViewPager viewPager;
    private SettingsPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;

    private SettingsPushFragment pushFragment;
    private SettingsQuoteFragment quoteFragment;
    private SettingsSystemFragment systemFragment;
    private SettingsFunctionFragment functionFragment;

    private SettingsChangeListener changeListener;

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
    protected int getLayoutId() { return R.layout.mbkapp_layout_activity_main_settings; }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        viewPager = (ViewPager)rootView.findViewById(R.id.viewPager);

        // Built on the child fragment manager, so the pages are nested inside this fragment rather
        // than the activity.
        pagerAdapter = new SettingsPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.pagerSlidingTabStrip);
        tabStrip.setViewPager(viewPager);

        // Fresh pages are the default. The loop below replaces any page type the child manager
        // already holds.
        pushFragment = new SettingsPushFragment();
        quoteFragment = new SettingsQuoteFragment();
        systemFragment = new SettingsSystemFragment();
        functionFragment = new SettingsFunctionFragment();

        // After recreation the pager reuses the tab pages restored by the child fragment manager.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof SettingsPushFragment) {
                pushFragment = (SettingsPushFragment) fragment;
            }
            else if (fragment instanceof SettingsQuoteFragment) {
                quoteFragment = (SettingsQuoteFragment) fragment;
            }
            else if (fragment instanceof SettingsSystemFragment) {
                systemFragment = (SettingsSystemFragment) fragment;
            }
            else if (fragment instanceof SettingsFunctionFragment) {
                functionFragment = (SettingsFunctionFragment) fragment;
            }
        }
    }

    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View rootView) {

    }

    @Override
    protected void setupListeners(View view) {
        // Only the push, quote and system pages get a relay; the function page takes no listener
        // here.
        pushFragment.setPushListener(pushListener);
        quoteFragment.setFieldOrderListener(quoteListener);
        systemFragment.setSettingsListener(systemListener);
    }


    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        adapter.adaptView(tabStrip);
    }







    /**
     * Positions 0 to 3 map to push, quote, system and function, in the same order as the titles.
     * getItem returns the prebuilt fields, and the library only asks for an item when no fragment
     * is attached for that position.
     */
    public class SettingsPagerAdapter extends FragmentPagerAdapter {

        public SettingsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 to 3 keeps the placeholder title, and getItem returns null for
            // it.
            CharSequence charSequence = "？";
            if(0 == position){
                charSequence = "推播設定";
            }
            else if(1 == position){
                charSequence = "報價設定";
            }
            else if(2 == position){
                charSequence = "系統設定";
            }
            else if(3 == position){
                charSequence = "功能設定";
            }
            return charSequence;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if(0 == position){
                fragment = pushFragment;
            }
            else if(1 == position){
                fragment = quoteFragment;
            }
            else if(2 == position){
                fragment = systemFragment;
            }
            else if(3 == position){
                fragment = functionFragment;
            }
            return fragment;
        }
    }

    /**
     * A news alert click maps to onPushSettingChanged and a price/volume alert click to
     * onPushStatusChanged. Each relay checks for null because an outside listener may never be
     * set.
     */
    private SettingsPushFragment.PushListener pushListener = new SettingsPushFragment.PushListener() {
        @Override
        public void onNewsAlertClick() {
            if(null != changeListener) {
                changeListener.onPushSettingChanged();
            }
        }

        @Override
        public void onPriceVolAlertClick(){
            if (null != changeListener) {
                changeListener.onPushStatusChanged();
            }
        }
    };

    /**
     * Field order clicks are reported as quote setting changes.
     */
    private SettingsQuoteFragment.FieldOrderListener quoteListener = new SettingsQuoteFragment.FieldOrderListener() {
        @Override
        public void onFieldOrderClick() {
            if(null != changeListener) {
                changeListener.onQuoteSettingChanged();
            }
        }
    };

    /**
     * Speech setting clicks are reported as system setting changes.
     */
    private SettingsSystemFragment.SystemSettingsListener systemListener = new SettingsSystemFragment.SystemSettingsListener() {
        @Override
        public void onSpeechSettingClick() {
            if(null != changeListener) {
                changeListener.onSystemSettingChanged();
            }
        }
    };




    public interface SettingsChangeListener{
        void onPushSettingChanged();
        void onSystemSettingChanged();
        void onQuoteSettingChanged();
        void onPushStatusChanged();
    }

    /**
     * Passing null turns every relay into a no-op.
     */
    public void setChangeListener(SettingsChangeListener changeListener){
        this.changeListener = changeListener;
    }
}
