/*
 * Requests a region list, puts it in a fixed order, serves it to an FDCSymbolCateChildMenuFragment
 * child and reports the child's picks to a SymbolSelectListener on the parent fragment or
 * activity. onDataReady asks BrokerQuoteService for the list only when none is cached. The answer
 * arrives in onGroupInfo, or on failure in onRegionListFailed or onGroupInfoEmpty. Each of these
 * pushes the result, null on failure, through the callback taken from the child in setupListeners.
 * The child can also pull the cached list through provideSymbols. onQuoteDisconnected drops the
 * cache so that a later onDataReady requests the list again.
 */
package melreRen.fragment.Category;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.midero.aBkManager.dataobj.SymbolObj;

import app.log.DebugLog;
import com.midero.wellaBex.R;
import groups.GroupInfo;
import groups.NameValue;
import layout.ScreenAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.symbolCategory.FDC.FDCSymbolCateChildMenuFragment;

/**
 * ETF 区域分类页面。
 * 加载国家清单并排序后交给子菜单展示，负责与分类页转发选中结果。
 */
public class ETFRegionCateQuoteFragment extends MBkUIFragment implements
        FDCSymbolCateChildMenuFragment.SymbolProvider,
        FDCSymbolCateChildMenuFragment.ItemPickListener {

    private FDCSymbolCateChildMenuFragment childMenuFragment;
    /**
     * Null until setupListeners runs. While it is null, loaded results are not pushed but stay
     * readable through provideSymbols.
     */
    private FDCSymbolCateChildMenuFragment.SymbolsCallback childMenuCallback;
    private SymbolSelectListener selectListener;
    private int mainMenuViewFlag;
    /**
     * Cached ordered list, handed out by both provideSymbols and the callback. Null means the list
     * has not loaded yet or was dropped on disconnect.
     */
    private ArrayList<SymbolObj> symbolList = null;
    private String logTag = "RDLOG";

    public interface SymbolSelectListener {
        void onSymbolSelected(int menuViewFlag, SymbolObj item, ArrayList<SymbolObj> symbolList);
    }

    private int getViewFlag() {
        Bundle args = getArguments();
        return args == null ? 0 : args.getInt("MainMenuViewFlag", 0);
    }

    public static ETFRegionCateQuoteFragment newInstance(int menuViewFlag) {
        ETFRegionCateQuoteFragment fragment = new ETFRegionCateQuoteFragment();
        Bundle args = new Bundle();
        args.putInt("MainMenuViewFlag", menuViewFlag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A new list is built only when items is not null. Otherwise the previous list, possibly null,
     * is pushed unchanged.
     */
    public void onGroupInfo(GroupInfo groupInfo) {
        if (groupInfo.items != null) {
            symbolList = new ArrayList<>();
            // Keyed by item key. A repeated key keeps its first position, but the later item's
            // value replaces the earlier one.
            LinkedHashMap<String, SymbolObj> stock_index_hashMap = new LinkedHashMap<>();
            for (NameValue item : groupInfo.items) {
                SymbolObj stockNoObj = new SymbolObj(item.key, item.value, (byte) 16);
                stock_index_hashMap.put(item.key, stockNoObj);
            }
            String key = "";
            // The loop runs at least eight times, or once per entry when there are more. Indexes
            // past 7 match no case, so key keeps its last value, whose entry is already removed,
            // and nothing is added.
            int max = 8 < stock_index_hashMap.size() ? stock_index_hashMap.size() : 8;
            // Example: keys USA, KOR, TWN, JPN give max 8. The preset order takes TWN, JPN and USA
            // at i 0, 3 and 7, leaving KOR for the next loop, so the list becomes TWN, JPN, USA,
            // KOR.
            for(int i = 0; i<max; ++i){
                switch (i){
                    case 0:
                        key = "TWN";
                        break;
                    case 1:
                        key = "CHN";
                        break;
                    case 2:
                        key = "HKG";
                        break;
                    case 3:
                        key = "JPN";
                        break;
                    case 4:
                        key = "000";
                        break;
                    case 5:
                        key = "A11";
                        break;
                    case 6:
                        key = "IND";
                        break;
                    case 7:
                        key = "USA";
                        break;
                }
                SymbolObj value = stock_index_hashMap.get(key);
                if(value != null) {
                    symbolList.add(value);
                    stock_index_hashMap.remove(key);
                }
            }
            // Appends the leftover entries in insertion order and empties the map. Setting a value
            // to null first only updates an existing key, so the iteration order is unaffected.
            if(stock_index_hashMap.size() != 0) {
                for (Iterator it = stock_index_hashMap.keySet().iterator(); it.hasNext(); ) {
                    key = (String) it.next();
                    SymbolObj value = stock_index_hashMap.get(key);
                    if (value != null)
                        symbolList.add(value);
                    stock_index_hashMap.put(key, null);
                    it.remove();
                }
            }
        }
        if(childMenuCallback != null)
            childMenuCallback.onSymbolsLoaded(symbolList);
    }

    /**
     * Sends null in place of a list and leaves symbolList as it was.
     */
    public void onRegionListFailed() {
        if(childMenuCallback != null)
            childMenuCallback.onSymbolsLoaded(null);
    }

    // The region list's failed request (ListenerBinder's 5157) ends the child's wait as above.
    @Override
    public void onGroupInfoEmpty() {
        onRegionListFailed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.etfRegionCateQuoteFragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        childMenuFragment = new FDCSymbolCateChildMenuFragment();
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {
    }

    @Override
    protected void setupListeners(View rootView) {
        // The child is added here through the child fragment manager, and its callback is read
        // before the commit, so the callback is set even though the commit takes effect later.
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        childMenuCallback = childMenuFragment.getSymbolsCallback();
        transaction.replace(R.id.fragmentContainer, childMenuFragment, childMenuFragment.toString());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
    }

    @Override
    protected void onDataReady() {
        // Only an empty cache triggers a request, so a page with a loaded list reuses it.
        if(symbolList == null) {
            BrokerQuoteService.requestRegionList();
        }
    }

    @Override
    protected void onQuoteDisconnected() {
        symbolList = null;
    }

    /**
     * The activity is checked after the parent fragment, so it wins when both implement
     * SymbolSelectListener.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mainMenuViewFlag = getViewFlag();
        Fragment parent = getParentFragment();
        if (parent instanceof SymbolSelectListener) {
            selectListener = (SymbolSelectListener) parent;
        }
        if (context instanceof SymbolSelectListener) {
            selectListener = (SymbolSelectListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        selectListener = null;
    }

    @Override
    public ArrayList<SymbolObj> provideSymbols(FDCSymbolCateChildMenuFragment childFragment) {
        return symbolList;
    }

    @Override
    public void onItemPicked(FDCSymbolCateChildMenuFragment childFragment, SymbolObj item, ArrayList<SymbolObj> symbolList) {
        // Logs the picked id and name before forwarding. The list forwarded is the child's
        // parameter, which shadows the field.
        DebugLog.debug(logTag, item.getSymbolId() + " : " + item.getSymbolName());
        if (selectListener != null) {
            selectListener.onSymbolSelected(mainMenuViewFlag, item, symbolList);
        }
    }

    @Override
    public void onQuoteConnectFailed() {
    }


}
