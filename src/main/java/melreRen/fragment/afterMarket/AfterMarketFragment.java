/*
 * Hosts the after-market screens as eight tabs in a ViewPager with a sliding tab strip, and relays
 * requests from its child pages to its own host. Child fragments are created once in initViews,
 * and TabPagerAdapter hands them out by position. The deficit and rank children report chart and
 * symbol selections through DeficitListener and RankListener. This fragment forwards those to
 * AfterMarketListener, adding the menu flag that onAttach reads from its arguments.
 */
package melreRen.fragment.afterMarket;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.midero.aBkManager.dataobj.SymbolObj;

import com.midero.wellaBex.R;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import java.util.List;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

import com.midero.aBkManager.symbol.SymbolInfo;

//-盤後資訊
public class AfterMarketFragment extends MBkUIFragment implements AfterMarketDeficitFragment.DeficitListener,AfterMarketRankFragment.RankListener{

    public interface AfterMarketListener {
        void onChartRequested(int menuViewFlag, byte marketType, String symbol, String symbolName, String tabTypeName, String tabTypeNameTwo);

        void onSymbolsSelected(List<SymbolObj> symbols, int selectedIndex);
    }

    /**
     * Set from the arguments in onAttach and added to every forwarded chart request.
     */
    private int menuViewFlag;
    protected ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private AfterMarketListener listener = null;
    private TabPagerAdapter pagerAdapter;
    private AfterMarketDataFragment dataFragmentA,dataFragmentB;
    private AfterMarketDeficitFragment deficitFragmentA,deficitFragmentB;
    private AfterMarketRankFragment rankFragmentA,rankFragmentB,rankFragmentC;
    private AfterMarketWVFragment wvFragment;

    private int getMainMenuViewFlag() {
        Bundle args = getArguments();
        // A missing Bundle or a missing key both give 0.
        return (args == null) ? 0 : args.getInt("MainMenuViewFlag", 0);
    }

    public static AfterMarketFragment newInstance(int view) {
        AfterMarketFragment fragment = new AfterMarketFragment();
        Bundle args = new Bundle();
        args.putInt("MainMenuViewFlag", view);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onIndexChartRequested(byte marketType, String symbol, String symbolName, String tabTypeName, String tabTypeNameTwo) {
        // Chart requests are dropped while no host listener is attached.
        if (listener != null)
            listener.onChartRequested(menuViewFlag, marketType, symbol, symbolName,tabTypeName,tabTypeNameTwo);
    }

    @Override
    public void onRankSymbolsSelected(List<SymbolObj> symbols, int selectedIndex) {
    listener.onSymbolsSelected(symbols,selectedIndex);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.afterMarketFragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        viewPager = rootView.findViewById(R.id.viewPager);
        // Using the child fragment manager makes this fragment the parent that each page sees in
        // its onAttach, so it becomes that page's listener.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip = rootView.findViewById(R.id.tabStrip);
        tabStrip.setViewPager(viewPager);
        // The argument picks the variant: 0 and 1 for the two data and the two deficit pages, 0 to
        // 2 for the three rank pages.
        dataFragmentA=AfterMarketDataFragment.newInstance(0);
        dataFragmentB=AfterMarketDataFragment.newInstance(1);
        deficitFragmentA = AfterMarketDeficitFragment.newInstance(0);
        deficitFragmentB = AfterMarketDeficitFragment.newInstance(1);
        rankFragmentA =AfterMarketRankFragment.newInstance(0);
        rankFragmentB =AfterMarketRankFragment.newInstance(1);
        rankFragmentC =AfterMarketRankFragment.newInstance(2);
        wvFragment = new AfterMarketWVFragment();
    }

    @Override
    protected void initChildFragments(FragmentManager manager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {

    }


    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        ScreenAdapter adp = ScaledScreenAdapter.getScaledInstance(getActivity());
        // Sets a fixed 38.0 scaled by the screen adapter, unlike the child pages, which scale
        // their existing heights.
        tabStrip.getLayoutParams().height = adp.scaleY(38.0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        menuViewFlag = getMainMenuViewFlag();
        Fragment parent = getParentFragment();
        if (parent instanceof AfterMarketListener)
        {
            listener = (AfterMarketListener) parent;
        }
        // Checked after the parent, so an implementing activity replaces an implementing parent as
        // listener.
        if (context instanceof AfterMarketListener)
        {
            listener = (AfterMarketListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    protected void onDataReady() {

    }

    protected void onViewReady() {

    }

    public void onNoData() {

    }

    public void onQuoteUpdate(SymbolInfo symbol) {

    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the positions handled by getPageTitle and getItem, which are 0 to 7.
            return 8;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0)
                return "法人籌碼總覽";
            else if (1 == position)
                return "三大法人上市買賣金額";
            else if (2 == position)
                return "三大法人上櫃買賣金額";
            else if (3 == position)
                return "上市資券餘額";
            else if (4 == position)
                return "上櫃資券餘額";
            else if (5 == position)
                return "外資30";
            else if (6 == position)
                return "投信30";
            else if (7 == position)
                return "自營商30";
            else
                return "？";
        }

        @Override
        public Fragment getItem(int position) {
            // Positions line up with the titles: 0 the AfterMarketWVFragment, 1 and 2 the data
            // pages, 3 and 4 the deficit types 0 and 1, and 5 to 7 the rank types 0 to 2. The same
            // instances are returned on every call.
            if (position == 0) {
                return wvFragment;
            } else if (1 == position) {
                return dataFragmentA;
            }
            else if (2 == position) {
                return dataFragmentB;
            }
            else if (3 == position) {
                return deficitFragmentA;
            }
            else if (4 == position) {
                return deficitFragmentB;
            }
            else if (5 == position) {
                return rankFragmentA;
            }else if (6 == position) {
                return rankFragmentB;
            }else if (7 == position) {
                return rankFragmentC;
            }
            // Not reached while getCount returns 8.
            return null;
        }
    }
}
