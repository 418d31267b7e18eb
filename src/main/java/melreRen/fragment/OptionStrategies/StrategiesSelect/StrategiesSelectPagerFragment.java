/*
 * Hosts a tab strip and a view pager with five category pages, each a StrategiesSelectFragment,
 * and serves as their shared item source and selection listener. buildPages fills one fixed list
 * of strategy items, led by the custom entry, and every page filters that list by category.
 * Selected state comes from a SelectedTypeProvider. Each pick is passed on to a
 * StrategyChangeListener together with the item's position in the full list. Both collaborators
 * are taken in onAttach from the parent fragment or the activity and cleared in onDetach.
 */
package melreRen.fragment.OptionStrategies.StrategiesSelect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScreenAdapter;
import melreRen.base.MBkUIFragment;
import melreRen.fragment.OptionStrategies.OptionStrategiesDefine;
import melreRen.fragment.OptionStrategies.OptionStrategiesDefine.EnumStrategiesOrderType;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

import strategy.StrategyItem;

public class StrategiesSelectPagerFragment extends MBkUIFragment implements StrategiesSelectFragment.ItemSource, StrategiesSelectFragment.SelectionListener {
//=========================================================================================
////////////////// => Data Members
//=========================================================================================
    private CustomViewPager pager;
    private PagerSlidingTabStrip tabStrip;
    private StrategiesSelectPagerFragment.TabAdapter adapter;
    /**
     * Master list shared by all tabs. buildPages fills it once, and it is only read afterwards.
     */
    private ArrayList<StrategyItem> items = new ArrayList<StrategyItem>();
    /**
     * Source of the currently selected type. While it is null, no tile is drawn as selected.
     */
    private SelectedTypeProvider typeProvider = null;
    /**
     * Receives each pick. While it is null, picks are dropped.
     */
    private StrategyChangeListener changeListener = null;
    private SelectorHost selectorHost = new SelectorHost() {};
//=========================================================================================
////////////////// => Inner Class
//=========================================================================================
    private class TabEntry {
        /**
         * Pairs a tab title with its page fragment. The fragment is created up front, so getItem
         * and getItemPosition always see the same instance for a tab.
         */
        public String title;
        public StrategiesSelectFragment fragment;
        TabEntry(int cateType, String title) {
            this.title = title;
            this.fragment = StrategiesSelectFragment.newInstance(cateType);
        }
    }

    /**
     * Serves five fixed tabs with category types 0 to 4. Category 0 is the value getItemsByCate
     * treats as every item.
     */
    private class TabAdapter extends FragmentPagerAdapter {
        private ArrayList<StrategiesSelectPagerFragment.TabEntry> tabs = new ArrayList<StrategiesSelectPagerFragment.TabEntry>();

        public TabAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

            tabs.add(new StrategiesSelectPagerFragment.TabEntry(0, "全部"));
            tabs.add(new StrategiesSelectPagerFragment.TabEntry(1, "多頭"));
            tabs.add(new StrategiesSelectPagerFragment.TabEntry(2, "空頭"));
            tabs.add(new StrategiesSelectPagerFragment.TabEntry(3, "突破"));
            tabs.add(new StrategiesSelectPagerFragment.TabEntry(4, "盤整"));
        }

        /**
         * Fragments created by this adapter keep their page. Any other fragment is reported as
         * POSITION_NONE, so the pager removes it.
         */
        @Override
        public int getItemPosition(Object object) {
            StrategiesSelectFragment fragment = (StrategiesSelectFragment) object;
            for (TabEntry item : tabs) {
                if (fragment == item.fragment) {
                    return POSITION_UNCHANGED;
                }
            }
            return POSITION_NONE;
        }
        @Override
        public int getCount() {
            return this.tabs.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).title;
        }
        @Override
        public Fragment getItem(int position) {
            return this.tabs.get(position).fragment;
        }
    }
//=========================================================================================
////////////////// => Private Methods
//=========================================================================================
    private int indexOfType(OptionStrategiesDefine.EnumStrategiesOrderType type) {
        // Returns the position of the first item with this type in the full list. It returns 0 for
        // null and items.size() when nothing matches. With the list from buildPages, the custom
        // type gives 0 and the short conversions type gives 12.
        if (null == type) {
            return 0;
        }
        int index = 0;
        for (; index < this.items.size(); index++) {
            if (items.get(index).getStrategyType() == type) {
                break;
            }
        }
        return index;
    }
    /**
     * Fills the master list once. A later call, such as when the view is rebuilt, returns early
     * because the list is no longer empty. Each entry pairs a type with its normal and selected
     * drawables. The custom entry comes first, so it tops the all-items page as a full-width bar.
     */
    private void buildPages() {
        if (this.items.size() != 0) {
            return;
        }
        this.items.add(new StrategyItem(
                EnumStrategiesOrderType.StrategiesOrderType_Custom,
                R.drawable.strategy_custom_normal,
                R.drawable.strategy_custom_selected));
        this.items.add(new StrategyItem(
                EnumStrategiesOrderType.StrategiesOrderType_Long_PriceDiff_Call,
                R.drawable.strategy_long_price_diff_call_normal,
                R.drawable.strategy_long_price_diff_call_selected)
        );
        this.items.add(new StrategyItem(
                EnumStrategiesOrderType.StrategiesOrderType_Short_PriceDiff_Call,
                R.drawable.strategy_short_price_diff_call_normal,
                R.drawable.strategy_short_price_diff_call_selected));
        this.items.add(new StrategyItem(
                EnumStrategiesOrderType.StrategiesOrderType_Long_PriceDiff_Put,
                R.drawable.strategy_long_price_diff_put_normal,
                R.drawable.strategy_long_price_diff_put_selected));
        this.items.add(new StrategyItem(
                EnumStrategiesOrderType.StrategiesOrderType_Short_PriceDiff_Put,
                R.drawable.strategy_short_price_diff_put_normal,
                R.drawable.strategy_short_price_diff_put_selected));
        this.items.add(new StrategyItem(
                EnumStrategiesOrderType.StrategiesOrderType_Break_Straddle_Buy,
                R.drawable.strategy_break_straddle_buy_normal,
                R.drawable.strategy_break_straddle_buy_selected));
        this.items.add(new StrategyItem(
                EnumStrategiesOrderType.StrategiesOrderType_Consolidate_Straddle_Sell,
                R.drawable.strategy_consolidate_straddle_sell_normal,
                R.drawable.strategy_consolidate_straddle_sell_selected));
        this.items.add(new StrategyItem(
                EnumStrategiesOrderType.StrategiesOrderType_Break_Strangle_Buy,
                R.drawable.strategy_break_strangle_buy_normal,
                R.drawable.strategy_break_strangle_buy_selected));
        this.items.add(new StrategyItem(
                EnumStrategiesOrderType.StrategiesOrderType_Consolidate_Strangle_Sell,
                R.drawable.strategy_consolidate_strangle_sell_normal,
                R.drawable.strategy_consolidate_strangle_sell_selected));
        this.items.add(new StrategyItem(
                EnumStrategiesOrderType.StrategiesOrderType_Consolidate_MonthDiff_Buy_Call,
                R.drawable.strategy_month_diff_buy_call_normal,
                R.drawable.strategy_month_diff_buy_call_selected));
        this.items.add(new StrategyItem(
                EnumStrategiesOrderType.StrategiesOrderType_Consolidate_MonthDiff_Buy_Put,
                R.drawable.strategy_month_diff_buy_put_normal,
                R.drawable.strategy_month_diff_buy_put_selected));
        this.items.add(new StrategyItem(
                EnumStrategiesOrderType.StrategiesOrderType_Long_Conversions,
                R.drawable.strategy_long_conversions_normal,
                R.drawable.strategy_long_conversions_selected));
        this.items.add(new StrategyItem(
                EnumStrategiesOrderType.StrategiesOrderType_Short_Conversions,
                R.drawable.strategy_short_conversions_normal,
                R.drawable.strategy_short_conversions_selected));
    }

//=========================================================================================
////////////////// => StrategiesSelectFragment Override
//=========================================================================================
    @Override
    public ArrayList<StrategyItem> getItemsByCate(int cateType) {
        // Category 0 returns every item. Any other value returns the items whose own category
        // equals it, plus category-0 items, which appear on every page. For example, category 2
        // yields every category-0 and category-2 item in master-list order, and -1 (no arguments)
        // yields only category-0 items. A new list is built on each call, so adding to or removing
        // from it leaves the master list as it is.
        ArrayList<StrategyItem> itemArr = new ArrayList<StrategyItem>();
        if (0 == cateType) {
            itemArr.addAll(this.items);
        } else {
            for (StrategyItem item : this.items) {
                if (0 == item.getStrategyType().toCateType() || cateType == item.getStrategyType().toCateType())
                    itemArr.add(item);
            }
        }
        return itemArr;
    }

    @Override
    public void onStrategySelected(OptionStrategiesDefine.EnumStrategiesOrderType selectedType) {
        // The index passed on is the item's position in the master list, taken from indexOfType,
        // not a tab index.
        if (null != this.changeListener) {
            this.changeListener.onStrategyChanged(selectedType, indexOfType(selectedType));
        }
    }

//=========================================================================================
////////////////// => Methods / MBkUIFragment Override
//=========================================================================================
    @Override
    protected void onQuoteConnectFailed() {

    }

    @Override
    protected void onQuoteDisconnected() {

    }

    @Override
    protected void onDataReady() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_strategies_select_pager;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        this.pager = (CustomViewPager) view.findViewById(R.id.strategies_pager);
        this.tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.strategies_tab_strip);
        // The adapter is kept across view rebuilds. It is created only when none exists, and only
        // after leftover child fragments are cleared.
        if (null == this.adapter) {
            // Drop child fragments left over from a previous adapter
            if (null != getChildFragmentManager().getFragments()) {
                for (Fragment f : getChildFragmentManager().getFragments()) {
                    if (null != f) {
                        // Each removal is committed in its own transaction, and commit schedules
                        // it rather than running it at once.
                        getChildFragmentManager().beginTransaction().remove(f).commit();
                    }
                }
            }
            this.adapter = new StrategiesSelectPagerFragment.TabAdapter(getChildFragmentManager());
        }

        // Runs before the adapter is attached, so the pages, which call getItemsByCate while
        // building their views, find the list filled.
        buildPages();

        this.pager.setAdapter(this.adapter);

        this.tabStrip.setViewPager(this.pager);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View view) {

    }

    @Override
    protected void setupListeners(View view) {

    }

    /**
     * A tile counts as selected when the provider's type and the item's type map to the same
     * toTypeEnum value. With no provider or no selected type, nothing is selected.
     */
    @Override
    public boolean isItemSelected(StrategyItem item) {
        return (null != this.typeProvider
                && null != this.typeProvider.getSelectedType()
                && this.typeProvider.getSelectedType().toTypeEnum() == item.getStrategyType().toTypeEnum());
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter screenAdapter) {
        screenAdapter.adaptView(this.tabStrip);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // As in the page fragment, the parent fragment is checked first and the activity second,
        // so the activity's reference is kept when both implement an interface.
        Fragment parent = getParentFragment();
        if (parent instanceof SelectedTypeProvider) {
            this.typeProvider = (SelectedTypeProvider) parent;
        }
        if (parent instanceof StrategyChangeListener) {
            this.changeListener = (StrategyChangeListener) parent;
        }
        if (context instanceof SelectedTypeProvider) {
            this.typeProvider = (SelectedTypeProvider) context;
        }
        if (context instanceof StrategyChangeListener) {
            this.changeListener = (StrategyChangeListener) context;
        }
    }

    //=========================================================================================
////////////////// => Interface
//=========================================================================================
    public interface StrategyChangeListener {
        /**
         * newPage carries the master-list index from indexOfType.
         */
        void onStrategyChanged(OptionStrategiesDefine.EnumStrategiesOrderType selectedType, int newPage);
    }
    public interface SelectedTypeProvider {
        /**
         * Queried while a page builds its rows, to decide which tile gets the selected background.
         */
        OptionStrategiesDefine.EnumStrategiesOrderType getSelectedType();
    }

    public interface SelectorHost {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, picks are dropped and no tile is shown as selected.
        this.typeProvider = null;
        this.changeListener = null;
    }
}
