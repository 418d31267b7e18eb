/*
 * Shows AI fluctuation results as two tabs, one for the rise list and one for the fall list, in a
 * pager whose child fragments pull their rows through getItems. Data enters through
 * onAiFluctuationResult, which stores one result object in both sourceData and sortedData and only
 * then attaches the adapter. onDataReady either requests data or reattaches the adapter for a
 * recreated view. getItems fills each item's v7 from the quote queue and sorts the requested list
 * in place, descending for type 1 and ascending otherwise. The options menu switches the shared
 * quote mode, and tab changes, menu taps and batch orders are reported through AnalyticsTracker.
 */
package wellaBex.activity.Main.AiFluctuation;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.AnalyticsTracker;
import app.ScreenWakeLock;
import app.AppSettings;
import app.fdc.data.AiFluctuationResult;
import app.quote2.QuoteColumns;
import app.util.NumberUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;

import ui.BidAskPresenter;
import httpRequester.FDC.item.FDCAiFluctuationItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;
import java.util.regex.Pattern;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.fragment.symbolCategory.AiFluctuation.AiFluctuationCateChildFragment;
import melreRen.fragment.symbolCategory.Growth.GrowthSymbolCateChildFragment;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

public class AiFluctuationCatePageFragment extends MBkUIFragment implements
    AiFluctuationCateChildFragment.ItemsProvider,
    AiFluctuationCateChildFragment.AiFluctuationCallback
{
  /**
   * Set in onAttach from the parent fragment or activity and cleared in onDetach; while null,
   * getDisplayConfig returns null.
   */
  private HostCallback host = null;
  /**
   * Receives the selections forwarded by onBatchOrder; set and cleared at the same points as host.
   */
  private SymbolListListener callback = null;
  /**
   * Held from onCreateOptionsMenu on; until then updateMenuItems and the expand listener return
   * without doing anything.
   */
  private Menu menu = null;
  /**
   * When non-empty, maps pager positions to tab indexes (0 rise, 1 fall); when empty, the pager
   * shows both tabs in index order.
   */
  private ArrayList<Integer> visibleTabIndexes = new ArrayList<>();
  /**
   * Last page selected in the strip; onBatchOrder reads it for the tab name it sends to analytics.
   */
  private int currentPage = 0;

  /**
   * Both children are recreated in each initViews call, and getItem hands out riseFragment for tab
   * 0 and fallFragment for tab 1.
   */
  private AiFluctuationCateChildFragment riseFragment;
  private AiFluctuationCateChildFragment fallFragment;
  private int mainMenuViewFlag;

  private CustomViewPager viewPager;
  private CatePagerAdapter pagerAdapter;
  private PagerSlidingTabStrip tabStrip;

  private ScreenWakeLock wakeLock = null;

  /**
   * After onAiFluctuationResult both fields point at the same object, so sorting the lists of
   * sortedData also reorders those of sourceData. A null sourceData means no result has arrived
   * yet.
   */
  private AiFluctuationResult sourceData = null;
  private AiFluctuationResult sortedData = null;

  /**
   * Accepts an optional sign followed by any mix of dots and digits, so it also matches the empty
   * string and text like "1.2.3"; for that reason the comparators pair it with isDecimal.
   */
  private Pattern numberPattern = Pattern.compile("^[-\\+]?[.\\d]*$");

  // 確認使用者選取類行為是否有對該功能做使用
  String currentTabName  = "";
  String viewModeName    = "";
  String menuLabel       = "";

  /**
   * Implemented by the parent fragment or activity to supply column settings for this fragment's
   * main menu flag.
   */
  public interface HostCallback {
    QuoteColumns getColumnSettingsOf(int mainMenuViewFlag);
  }

  public interface SymbolListListener {
    void onSymbolsSelected(int mainMenuPageIdx, byte subquoteMode, String tabName, String subpageID, String subpageName, ArrayList<SymbolObj> symbolList, int SymbolIndex);
  }

  /**
   * Returns the display text for the symbol in the given subquote mode, or null when there is no
   * request queue, no quote, or the text is "-" in any case. The do/while(false) lets each missing
   * piece break out to the single return.
   */
  private String querySymbolField(byte subquoteMode, String symbol) {
    String ans = null;
    do {
      if(requestQueue==null) {
        break;
      }
      SymbolQuote quote = requestQueue.getData(subquoteMode, symbol);
      if(quote==null) {
        break;
      }
      BidAskPresenter p = new BidAskPresenter(quote,null);
      // Field 83 is used only when the presenter is valid and the quote's value at 83 is non-zero;
      // otherwise field 0 is shown.
      int field = !p.isValid() || 0 == quote.getValue(83) ? 0 : 83;
      ans = quote.getDisplayText(field);
      if(ans.equalsIgnoreCase("-")) {
        ans = null;
      }
    } while(false);

    return ans;
  }


  /**
   * Holds a tab key and a child listener, which starts as null.
   */
  private class TabInfo {
    public TabInfo(String _tabKey) {
      tabKey = _tabKey;

    }
    public String tabKey;
    public AiFluctuationCateChildFragment.ItemListener childFragment = null;
  }



  /**
   * Every position first goes through visibleTabIndexes when that list is non-empty. For example,
   * with visibleTabIndexes = [1], getCount is 1 and page 0 shows fallFragment with the downward
   * title and downKey.
   */
  class CatePagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<TabInfo> tabInfos = new ArrayList<>();

    public CatePagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);


      // Filled in up-then-down order, matching the tab indexes 0 and 1 that the getters below use.
      tabInfos.add(new TabInfo(GrowthSymbolCateChildFragment.upKey));
      tabInfos.add(new TabInfo(GrowthSymbolCateChildFragment.downKey));

    }

    @Override
    public int getCount() {
      return visibleTabIndexes.size() != 0 ? visibleTabIndexes.size() : 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      position = (visibleTabIndexes.size() != 0 ? visibleTabIndexes.get(position) : position);
      if (position == 0) {
        return "       近5日反轉向上       ";
      } else if (1 == position) {
        return "       近5日反轉向下        ";
      }
      // A mapped index other than 0 or 1 gets this placeholder title; getItem and getTabKey return
      // null for the same case.
      return "？";
    }

    @Override
    public Fragment getItem(int position) {
      position = (visibleTabIndexes.size() != 0 ? visibleTabIndexes.get(position) : position);
      if (position == 0) {
        return riseFragment;
      } else if (1 == position) {
        return fallFragment;
      } else {
        return null;
      }
    }
    public String getTabKey(int position) {
      position = (visibleTabIndexes.size() != 0 ? visibleTabIndexes.get(position) : position);
      if (position == 0) {
        return GrowthSymbolCateChildFragment.upKey;
      } else if (1 == position) {
        return GrowthSymbolCateChildFragment.downKey;
      } else {
        return null;
      }
    }
  }

  @Override
  public void onItemAction(int position)
  {

  }

  @Override
  public void onSubscribe(int position, byte subQuoteMode, String statTabName, String stockSymblo)
  {

  }

  @Override
  public ModeQuoteFragment.E_QuoteMode getQuoteMode()
  {
    // Read from the shared settings on each call, so it follows the toggles made from the menu.
    return AppSettings.getInstance2(getContext()).getQuoteMode();
  }

  @Override
  public QuoteColumns getDisplayConfig()
  {
    return host == null ? null : host.getColumnSettingsOf(mainMenuViewFlag);
  }

  @Override
  public void onAiFluctuationResult(AiFluctuationResult data)
  {
    // extraItems is reversed once here. Collections.sort is stable, so items the ascending
    // comparator rates equal keep this reversed order.
    data.dedupeLists();
    Collections.reverse(data.extraItems);
    // Both fields share one object; see the field comment.
    sourceData = sortedData = data;
    // The adapter is set only once data exists (here, or in onDataReady for a recreated view), so
    // children never ask getItems before it. Paging is disabled, leaving tab changes to the strip.
    viewPager.setAdapter(pagerAdapter);
    viewPager.setPagingEnabled(false);
    tabStrip.setViewPager(viewPager);
  }

  @Override
  public void onPageRefresh()
  {

  }

  @Override
  protected void onDataReady()
  {
    // With no data yet, a request goes out. With data but a fresh pager that has no adapter, the
    // adapter is attached in the same way as in onAiFluctuationResult.
    if(sourceData == null) {
      dataRequester.requestData();
    } else if (viewPager.getAdapter() == null) {
      viewPager.setAdapter(pagerAdapter);
      viewPager.setPagingEnabled(false);
      tabStrip.setViewPager(viewPager);
    }
  }

  @Override
  protected void onQuoteDisconnected()
  {

  }

  @Override
  public ArrayList<FDCAiFluctuationItem> getItems(int type) {
    if (type == 1) {
      for(FDCAiFluctuationItem item : sourceData.items) {
        // v7 becomes null when no quote is available, which pushes that item to the end under
        // either comparator.
        item.v7 = querySymbolField((byte) 16, item.v1);
      }
      Collections.sort(sortedData.items, descendingComparator);
      return sortedData.items;
    } else {
      for(FDCAiFluctuationItem item : sourceData.extraItems) {
        item.v7 = querySymbolField((byte) 16, item.v1);
      }
      Collections.sort(sortedData.extraItems, ascendingComparator);
      return sortedData.extraItems;
    }
  }

  @Override
  protected int getLayoutId()
  {
    return R.layout.mbkui_layout_fragment_main_quote_global;
  }

  @Override
  protected void initViews(LayoutInflater inflater, View view)
  {
    // Required for onCreateOptionsMenu to be called for this fragment.
    this.setHasOptionsMenu(true);

    // 初始化顯示鎖
    wakeLock = new ScreenWakeLock(getActivity()); //for screen lock
    this.viewPager = (CustomViewPager) view.findViewById(R.id.viewPager);

    // The adapter is built once per fragment instance. Before that, fragments already held by the
    // child manager are removed, so the new adapter starts without leftovers.
    if (this.pagerAdapter == null) {
      if (getChildFragmentManager().getFragments() != null) {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
          if (fragment != null) {
            getChildFragmentManager().beginTransaction()
                .remove(fragment).commit();
          }
        }
      }
      pagerAdapter = new CatePagerAdapter(getChildFragmentManager());
    }
    this.tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pagerSlidingTabStrip);

    // A fresh pair is built on every view creation; the type passed in matches the tab index that
    // getItem maps to each fragment.
    riseFragment = AiFluctuationCateChildFragment.newInstance(0);
    fallFragment = AiFluctuationCateChildFragment.newInstance(1);

    // Does nothing until the menu exists; onCreateOptionsMenu repeats the call.
    updateMenuItems();
  }

  @Override
  protected void initChildFragments(FragmentManager fragmentManager, View view)
  {

  }


  @Override
  protected void setupListeners(View view)
  {
    // Tab changes are observed through the strip, since swipe paging is turned off when the
    // adapter is attached.
    this.tabStrip.setOnPageChangeListener(pageChangeListener);
  }

  @Override
  protected void applyTheme(View view, ScreenAdapter adapter)
  {
    // Scales the tab strip to the screen.
    ScaledScreenAdapter.getScaledInstance(getContext()).adaptView(tabStrip);
  }

  @Override
  public void onOrder(int pagerPos, byte subquoteMode, String symbolBase, String symbolIndex, int qty, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType eBSType)
  {

  }

  @Override
  public void onBatchOrder(int mainMenuPageIdx, byte subquoteMode, String subpageID, ArrayList<SymbolObj> symbolList, int nSymbolIndex) {
    // mainMenuPageIdx is treated as a pager position to look up the tab key and title, while the
    // listener receives mainMenuViewFlag as its first argument.
    if (callback!=null) {
      callback.onSymbolsSelected(mainMenuViewFlag, subquoteMode,
          subpageID,
          pagerAdapter.getTabKey(mainMenuPageIdx),
          pagerAdapter.getPageTitle(mainMenuPageIdx).toString(),
          symbolList, nSymbolIndex);
    }

    // The mode label is derived from the current setting, using the same labels that
    // onOptionsItemSelected records.
    this.viewModeName = ModeQuoteFragment.E_QuoteMode.BoxGridDouble == AppSettings.getInstance2(getActivity()).getQuoteMode() ? "條列式雙欄" : "方塊磚";
    this.currentTabName = String.valueOf(pagerAdapter.getPageTitle(currentPage));
    AnalyticsTracker.trackBrowseAI("報價資訊", this.currentTabName, String.valueOf(subquoteMode), subpageID, this.viewModeName, "");
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Taken from the arguments set in newInstance, or 0 when there are none.
    mainMenuViewFlag = this.getMainMenuViewFlag();

    Fragment fragment = this.getParentFragment();
    if (fragment instanceof HostCallback) {
      this.host = (HostCallback)fragment;
    }
    if (fragment instanceof AiFluctuationCatePageFragment.SymbolListListener) {
      this.callback = (AiFluctuationCatePageFragment.SymbolListListener)fragment;
    }
    // Checked after the parent fragment, so an activity that implements either interface replaces
    // what the parent set.
    if (activity instanceof HostCallback) {
      this.host = (HostCallback)activity;
    }
    if (activity instanceof AiFluctuationCatePageFragment.SymbolListListener) {
      this.callback = (AiFluctuationCatePageFragment.SymbolListListener)activity;
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInfater) {
    super.onCreateOptionsMenu(menu, menuInfater);

    // Inflate the menu; this adds items to the action bar if it is present.
    menuInfater.inflate(R.menu.mbkui_menu_fragment_ai_fluctuation, menu);

    // Kept for updateMenuItems and the expand listener.
    this.menu = menu;
    this.updateMenuItems();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // References are dropped so no calls reach a detached host or listener.
    this.host = null;
    this.callback = null;
  }

  @Override
  @SensorsDataInstrumented
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;

    // Both items toggle the same setting; they differ only in the label recorded.
    if(R.id.menu_AiGrid == item.getItemId() || R.id.menu_AiMetro == item.getItemId()) {
      // 判斷要紀錄哪個檢視模式
      if(R.id.menu_AiGrid == item.getItemId()) {
        this.viewModeName = "條列式雙欄";
      } else if(R.id.menu_AiMetro == item.getItemId()) {
        this.viewModeName = "方塊磚";
      }
      //改變新的檢視模式
      AppSettings.getInstance2(getActivity()).toggleQuoteMode();

      this.updateMenuItems();
      this.refresh();
      AnalyticsTracker.trackBrowseAI("導覽列", "", "", "", this.viewModeName, "報價模式切換");
      handled = true;

    } else {

      // Other items are matched by title; a title that matches neither leaves menuLabel holding
      // the value from an earlier tap.
      String actionTitle = item.toString();
      if( actionTitle.equals("搜尋") ) {
        this.menuLabel = "搜尋";
      } else if ( actionTitle.equals("小花智能") ) {
        this.menuLabel = "商圈";
      }

      AnalyticsTracker.trackBrowseAI("導覽列", "", "", "", "", this.menuLabel);
      handled = super.onOptionsItemSelected(item);
    }

     // Runs on both branches before the result is returned.
     SensorsDataAutoTrackHelper.trackMenuItem(this, item);
     return handled;
  }



  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {

      // 埋點資料
      currentTabName = String.valueOf(pagerAdapter.getPageTitle(position));
      AnalyticsTracker.trackBrowseAI("頁籤", currentTabName, "", "", "", "");

      updateMenuItems();
      // The page index is stored after the menu update and before refresh.
      currentPage = position;
      refresh();

    }
  };

  /**
   * updateMenuItems attaches this to the first menu item. While that item is expanded, the grid
   * and metro items show only if there is room; after it collapses they always show.
   */
  private MenuItem.OnActionExpandListener actionExpandListener = new MenuItem.OnActionExpandListener() {
    private void updateMenuIcons(boolean shouldExpand) {

      if (menu == null)
        return;

      if (true == shouldExpand) {
        menu.findItem(R.id.menu_AiGrid).setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.menu_AiMetro).setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS);
      }
      else {
        menu.findItem(R.id.menu_AiGrid).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.findItem(R.id.menu_AiMetro).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM);
      }
    }
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
      updateMenuIcons(true);
      return true;
    }
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
      updateMenuIcons(false);
      return true;
    }
  };

  private void updateMenuItems() {
    if (menu == null) {
      return;
    }

    // Only the item for switching modes is visible: the metro item in BoxGridDouble mode, the grid
    // item otherwise.
    if (ModeQuoteFragment.E_QuoteMode.BoxGridDouble == AppSettings.getInstance2(getActivity()).getQuoteMode()) {
      menu.findItem(R.id.menu_AiGrid).setVisible(false);
      menu.findItem(R.id.menu_AiMetro).setVisible(true);
    } else {
      menu.findItem(R.id.menu_AiGrid).setVisible(true);
      menu.findItem(R.id.menu_AiMetro).setVisible(false);
    }

    // Set again on each call and assumes the menu has at least one item.
    menu.getItem(0).setOnActionExpandListener(actionExpandListener);
  }

  /**
   * The flag travels in the arguments bundle, so getMainMenuViewFlag can read it back in onAttach.
   */
  public static AiFluctuationCatePageFragment newInstance(int mainViewFlag) {
    AiFluctuationCatePageFragment fragment = new AiFluctuationCatePageFragment();
    Bundle args = new Bundle();
    args.putInt("MainMenuViewFlag", mainViewFlag);
    fragment.setArguments(args);
    return fragment;
  }

  private int getMainMenuViewFlag() {
    Bundle arg = getArguments();
    if(arg == null) {
      return 0;
    }
    return arg.getInt("MainMenuViewFlag", 0);
  }

  /**
   * True when BigDecimal accepts the text, such as "-1.5" or "1E3". The comparators call it only
   * after a null v5 has been ruled out.
   */
  private boolean isDecimal(String text) {
    try {
      new BigDecimal(text);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /**
   * Items with a null v7, or a v5 that is null or "null", go last. If exactly one item passes the
   * numeric check, it goes first. When both pass, the key is the value NumberUtil.getSymbol gives
   * for v7 minus v5, largest first. For example, differences 2.5 and 1.0 put the 2.5 item ahead.
   * When neither passes, they compare equal.
   */
  private Comparator<FDCAiFluctuationItem> descendingComparator = new Comparator<FDCAiFluctuationItem>() {
    @Override
    public int compare(FDCAiFluctuationItem p1, FDCAiFluctuationItem p2) {
      String psc1 = p1.v7;
      String psc2 = p2.v7;
      // An item counts as empty when v7 is null or v5 is null or the text "null"; empty items sort
      // after all others.
      boolean emptyC1 = psc1 == null || null == psc1 || Objects.equals(p1.v5, null) || Objects.equals(p1.v5, "null");
      boolean emptyC2 = psc2 == null || null == psc2 || Objects.equals(p2.v5, null) || Objects.equals(p2.v5, "null");

      if (emptyC1 && emptyC2) {
        return 0;
      } else if (emptyC1) {
        return 1;
      } else if (emptyC2) {
        return -1;
      }

      // An item is numeric when v5 parses as a decimal and either v7 or v5 matches numberPattern.
      boolean isNumericC1 = (numberPattern.matcher(psc1).matches() || numberPattern.matcher(p1.v5).matches()) && isDecimal(p1.v5);
      boolean isNumericC2 = (numberPattern.matcher(psc2).matches() || numberPattern.matcher(p2.v5).matches()) && isDecimal(p2.v5);

      if (isNumericC1 || isNumericC2) {
        if (!isNumericC1) {
          return 1;
        } else if (!isNumericC2) {
          return -1;
        }

        double symbolC1 = NumberUtil.getSymbol(psc1);
        // Going through Double.toString keeps the short decimal form of the double, so 2.5 stays
        // 2.5 rather than a long binary expansion, before v5 is subtracted exactly.
        BigDecimal p1Value = new BigDecimal(Double.toString(symbolC1));
        BigDecimal p1v5BigDecimal = new BigDecimal(p1.v5);
        p1Value = p1Value.subtract(p1v5BigDecimal);
        double symbolC2 = NumberUtil.getSymbol(psc2);
        BigDecimal p2Value = new BigDecimal(Double.toString(symbolC2));
        BigDecimal p2v5BigDecimal = new BigDecimal(p2.v5);
        p2Value = p2Value.subtract(p2v5BigDecimal);
        return Double.compare(p2Value.doubleValue(), p1Value.doubleValue());
      }

      return 0;
    }
  };

  /**
   * Same rules as descendingComparator, except that numeric items go smallest difference first.
   * For example, differences -0.3 and 1.2 put the -0.3 item ahead, and empty and non-numeric items
   * still go last.
   */
  private Comparator<FDCAiFluctuationItem> ascendingComparator = new Comparator<FDCAiFluctuationItem>() {
    @Override
    public int compare(FDCAiFluctuationItem p1, FDCAiFluctuationItem p2) {
      String psc1 = p1.v7;
      String psc2 = p2.v7;
      boolean emptyC1 = psc1 == null || null == psc1 || Objects.equals(p1.v5, null) || Objects.equals(p1.v5, "null");
      boolean emptyC2 = psc2 == null || null == psc2 || Objects.equals(p2.v5, null) || Objects.equals(p2.v5, "null");

      if (emptyC1 && emptyC2) {
        return 0;
      } else if (emptyC1) {
        return 1;
      } else if (emptyC2) {
        return -1;
      }

      boolean isNumericC1 = (numberPattern.matcher(psc1).matches() || numberPattern.matcher(p1.v5).matches()) && isDecimal(p1.v5);
      boolean isNumericC2 = (numberPattern.matcher(psc2).matches() || numberPattern.matcher(p2.v5).matches()) && isDecimal(p2.v5);

      if (isNumericC1 || isNumericC2) {
        if (!isNumericC1) {
          return 1;
        } else if (!isNumericC2) {
          return -1;
        }

        double symbolC1 = NumberUtil.getSymbol(psc1);
        BigDecimal p1Value = new BigDecimal(Double.toString(symbolC1));
        BigDecimal p1v5BigDecimal = new BigDecimal(p1.v5);
        p1Value = p1Value.subtract(p1v5BigDecimal);
        double symbolC2 = NumberUtil.getSymbol(psc2);
        BigDecimal p2Value = new BigDecimal(Double.toString(symbolC2));
        BigDecimal p2v5BigDecimal = new BigDecimal(p2.v5);
        p2Value = p2Value.subtract(p2v5BigDecimal);

        // The arguments are in the opposite order from descendingComparator, which is what makes
        // this order ascending.
        return Double.compare(p1Value.doubleValue(), p2Value.doubleValue());
      }

      return 0;
    }
  };
}
