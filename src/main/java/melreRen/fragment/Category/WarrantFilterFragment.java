/*
 * Filters the warrants tied to one underlying symbol and shows the matches in a child quote grid.
 * A search asks the host (the parent fragment or the activity, as a WarrantFilterProvider) for the
 * symbol, then sends four category requests. Each SymbolListPacket that is passed in through
 * onSymbolListPacket lowers pendingResponses; when the count reaches zero the four lists are
 * merged into sourceWarrants. They are then filtered locally on three fields per warrant, using
 * warrantInfoMap and the three spinner choices. The layout moves between a filter form, a loading
 * panel and a results panel, and grid events are forwarded to a WarrantFilterListener.
 */
package melreRen.fragment.Category;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;

import melreRen.ui.popup.functionChangeView.CategoryItem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.StockGridQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.ui.component.CustomTitleSpinner;
import melreRen.ui.component.TextItemAdapter;

import app.model.Slot;

import app.quote2.QuoteColumns;
import app.quote2.StockItem;

import com.midero.wellaBex.R;

import share.ShareHelper;

import request.ItemGroup;
import request.SymbolListPacket;

public class WarrantFilterFragment extends MBkUIFragment
  implements ModeQuoteFragment.QuoteCallback, ModeQuoteFragment.QuoteDataSource
{
  private WarrantFilterProvider provider;
  private LinearLayout resultLayout = null;
  private LinearLayout filterLayout = null;
  private FrameLayout contentFrame = null;
  private TextView callTypeText = null;
  private TextView inOutText = null;
  private TextView expiryText = null;
  private Button resetButton = null;
  private CustomTitleSpinner callTypeSpinner = null;
  private TextItemAdapter callTypeAdapter = null;
  private TextView callTypeLabel = null;
  private TextView inOutLabel = null;
  private TextView expiryLabel = null;
  private CustomTitleSpinner inOutSpinner = null;
  private TextItemAdapter inOutAdapter = null;
  private CustomTitleSpinner expirySpinner = null;
  private TextItemAdapter expiryAdapter = null;
  private Button searchButton = null;
  /**
   * Set by a search and by the reset or summary taps, and cleared when a message dialog is
   * confirmed; the empty-result dialogs in onWarrantDataReceived appear only while it is true.
   */
  private boolean hasPendingRequest = false;
  private RelativeLayout loadingLayout = null;
  private ResultHandler handler = new ResultHandler();
  private Menu optionsMenu;
  private ArrayList<SymbolObj> filteredWarrants = new ArrayList<>();
  /**
   * Keyed by symbol id and merged from every received packet's groups; filterWarrants looks up
   * each warrant's three filter fields here.
   */
  private HashMap<String, ItemGroup> warrantInfoMap = new HashMap<>();
  private Context context;
  private WarrantFilterListener listener;
  /**
   * Counts the category responses still expected for the current search; requestWarrants sets it
   * back to 4, one for each request it sends.
   */
  private int pendingResponses = 4;
  private SymbolObj selectedSymbol;
  /**
   * Per-category symbol lists from the latest packets, kept apart until all four have arrived so
   * they can be merged in a fixed order.
   */
  private ArrayList<SymbolObj> w1List;
  private ArrayList<SymbolObj> w2List;
  private ArrayList<SymbolObj> w4List;
  private ArrayList<SymbolObj> w3List;
  /**
   * Merged, unfiltered warrants for the current symbol; requestWarrants creates it on first use
   * and clears it on later searches.
   */
  private ArrayList<SymbolObj> sourceWarrants;
  /**
   * Given to the host through getResetCallback, so code outside the fragment can return it to the
   * filter form and drop the merged list.
   */
  private ResetCallback resetCallback = new ResetCallback()
  {
    @Override
    public void onReset()
    {
      WarrantFilterFragment.this.resetResults();

      if (WarrantFilterFragment.this.sourceWarrants != null)
        WarrantFilterFragment.this.sourceWarrants.clear();
    }
  };
  private View.OnClickListener clickListener = new View.OnClickListener()
  {
    @Override
    @SensorsDataInstrumented
    public void onClick(View view)
    {
      // Tapping reset or any of the three summary texts leaves the results and shows the filter
      // form again; it does not send a request.
      if ((view.getId() == WarrantFilterFragment.this.resetButton.getId()) || (view.getId() == WarrantFilterFragment.this.callTypeText.getId()) || (view.getId() == WarrantFilterFragment.this.inOutText.getId()) || (view.getId() == WarrantFilterFragment.this.expiryText.getId()))
      {
        WarrantFilterFragment.this.resetResults();
        WarrantFilterFragment.this.hasPendingRequest = true;
      }
      else if (view.getId() == WarrantFilterFragment.this.searchButton.getId())
      {
        // With no provider attached there is no way to get a symbol, so the tap is only tracked.
        if (WarrantFilterFragment.this.provider == null) {
          SensorsDataAutoTrackHelper.trackViewOnClick(view);
return;
        }

        SymbolObj searchSymbol = WarrantFilterFragment.this.provider.getSearchSymbol();

        if (searchSymbol == null)
        {
          // Without a chosen symbol the user sees a toast, and the listener is told so it can
          // prompt for one.
          Toast.makeText(WarrantFilterFragment.this.context, "請先輸入查詢標的", Toast.LENGTH_SHORT).show();

          if (WarrantFilterFragment.this.listener != null)
            WarrantFilterFragment.this.listener.onNoSymbolSelected();

          SensorsDataAutoTrackHelper.trackViewOnClick(view);
return;
        }
        // Loading is shown first so the buttons are disabled before the requests go out; the
        // summary texts then copy the current spinner choices.
        WarrantFilterFragment.this.showLoading();
        WarrantFilterFragment.this.requestWarrants(searchSymbol);
        WarrantFilterFragment.this.updateFilterTexts();
      }
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
}
  };

  /**
   * Field ids 50, 88 and 89 are the ones requested in buildFieldIds. A warrant must pass all three
   * checks, and a missing or unset slot fails its check, so such a warrant is dropped.
   */
  private boolean matchesFilters(ItemGroup itemGroup)
  {

    if (!matchesCallPutType(itemGroup.itemMap.get(50)))
      return false;

    if (!matchesExpiry(itemGroup.itemMap.get(88))) {
  return false;
}
    if (!matchesInOut(itemGroup.itemMap.get(89)))
return false;

    return true;
  }
/**
 * Maps the call-type spinner position to a CATE. Each category accepts exactly two slot codes, so
 * a slot value of 34.0 passes only under CALLWARRANT, and any other value fails every category.
 */
private boolean matchesCallPutType(Slot slot) {
        double d;
        boolean r = false;
        if (slot == null || !slot.isSet) {
            return r;
        }
        // The enum's position values 0 to 3 must match the order of items in R.array.callTypes.
        CATE typeCate = CATE.convertToType(callTypeSpinner.getSelectedItemPosition());
        switch (typeCate) {
           case CALLWARRANT:
                d = slot.value;
                if (d == 74.0 || d == 34.0) {
                r = true;
                } else {
                r = false;
                }
  break;
                case PUTWARRANT:
                    d = slot.value;
                    if (d == 35.0 || d == 75.0) {
                    r = true;
                    } else {
                    r = false;
                    }
  break;
 case BEAR:
                    d = slot.value;
                    if (d == 37.0 || d == 77.0) {
                    r = true;
                    } else {
                    r = false;
                    }
  break;
 case BULL:
                    d = slot.value;
                    if (d == 36.0 || d == 76.0) {
                    r = true;
                    } else {
                    r = false;
                    }
                break;
                }

                return r;
 }

    /**
     * Truncates the slot value to an int and tests it against the range chosen in the expiry
     * spinner; positions 0 to 4 follow R.array.expiryItems.
     */
    private boolean matchesExpiry(Slot slot)
    {
        double d;
        boolean r = false;
        if (slot == null || !slot.isSet)
            return r;

        EXPIRYDATE expiryCate = EXPIRYDATE.convertToType(expirySpinner.getSelectedItemPosition());

        switch (expiryCate) {
            case ALL:
                // Even the "all" choice requires a positive value, so a value of zero or below
                // never matches it.
                if ((int) slot.value > 0) {
                r = true;
                } else {
                r = false;
                }
                break;
                // This bucket has no lower bound, so 0 and negative values also pass.
                case UNDER30: return 30 > (int) slot.value;

               case BETWEEN30AND89:
                d = slot.value;
                // Both ends are inclusive after truncation: 45.7 becomes 45 and passes, 89.9
                // becomes 89 and passes, and 90.0 falls to the next bucket.
                if (30 <= (int) d && 89 >= (int) d) {
                return true;
                } else {
                return false;
                }

                case BETWEEN90AND179:
                d = slot.value;
                if (90 <= (int) d && 179 >= (int) d) {
                return true;
                } else {
                return false;

                }
                case ABOVE180:
                // 180 is the first value in this bucket; 179.9 truncates to 179 and stays in
                // BETWEEN90AND179.
                return 180 <= (int) slot.value;
                default:
                r = false;
        }
        return r;
 }

    /**
     * Compares the signed slot value with zero according to the in/out spinner; positions 0 to 2
     * follow R.array.inOutItems.
     */
    private boolean matchesInOut(Slot slot)
    {
        if (slot == null || !slot.isSet) {
            return false;
        }
        INOUTMONEY paymentHistory = INOUTMONEY.convertToType(inOutSpinner.getSelectedItemPosition());
            switch (paymentHistory) {
        case ALL:
        return true;

       case INTHEMONEY:
        // Zero counts as in the money, so 0.0 passes INTHEMONEY and fails OUTTHEMONEY, while -0.5
        // passes only OUTTHEMONEY or ALL.
        return 0.0D <= slot.value;
        case OUTTHEMONEY:
        return 0.0D > slot.value;
        default: return false;
        }
    }

    /**
     * Called for each category response. The return value is true only when matches exist and the
     * grid message has been posted.
     */
    private boolean onWarrantDataReceived(SymbolListPacket packet)
    {
        // Each request's market string ends with the selected symbol id, so a packet for another
        // symbol (for example one from an earlier search) is ignored and does not count toward
        // pendingResponses.
        if (!packet.market.endsWith(this.selectedSymbol.getSymbolId())) {
                        return false;

        }if (packet.market.startsWith("10_W1_")) {
            this.w1List = packet.symbols;
        } else if (packet.market.startsWith("10_W2_")) {
            this.w2List = packet.symbols;
        } else if (packet.market.startsWith("10_W4_")) {
            this.w4List = packet.symbols;
        } else if (packet.market.startsWith("10_W3_")) {
            this.w3List = packet.symbols;
        }
        this.warrantInfoMap.putAll(packet.groups);
        // Merging waits for the fourth response. The order W1, W2, W4, W3 is used however the
        // packets arrived, so the unfiltered list order stays the same.
        --this.pendingResponses;if (this.pendingResponses == 0) {
            this.sourceWarrants.addAll(this.w1List);
            this.sourceWarrants.addAll(this.w2List);
            this.sourceWarrants.addAll(this.w4List);
            this.sourceWarrants.addAll(this.w3List);

            // The symbol has no warrants in any category; the dialog shows only if a search or
            // reset tap set hasPendingRequest.
            if ((this.sourceWarrants != null) && (this.sourceWarrants.size() == 0)) {
                if (true == this.hasPendingRequest) {
                    createMessageDialog("查無以", "為標的之相關權證").show();
                }
    return false;
}

                this.filteredWarrants = null;
                // Filtering uses the spinner positions at the time the last packet arrives, not
                // the ones at the time of the search tap.
                this.filteredWarrants = filterWarrants();

                if (this.filteredWarrants.size() == 0) {
                    if (true == this.hasPendingRequest) {
                    createMessageDialog("", "無符合篩選條件之權證商品").show();
                }
    return false;
}

                    // A reset while waiting hides loadingLayout, so the grid is not shown for a
                    // search the user has left.
                    if (this.loadingLayout.getVisibility() != View.VISIBLE) {
                        return false;
                    }
                    // ResultHandler handles message 6005 on the handler's thread and swaps a new
                    // quote grid into contentFrame.
                    this.handler.obtainMessage(6005).sendToTarget();
                    }
                    return true;
                }


    /**
     * Keeps the order of sourceWarrants; a warrant whose id has no ItemGroup in warrantInfoMap is
     * skipped rather than failing the filter.
     */
    private ArrayList<SymbolObj> filterWarrants()
    {
        ArrayList<SymbolObj> matches = new ArrayList<>();

        for (int i = 0; i < this.sourceWarrants.size(); ++i) {
            SymbolObj symbol = this.sourceWarrants.get(i);
            ItemGroup itemGroup = this.warrantInfoMap.get(symbol.getSymbolId());

            if ((itemGroup != null) && (matchesFilters(itemGroup)))
            matches.add(symbol);
}

            return matches;
}

    /**
     * Each request asks for these three fields, the same ids that matchesFilters reads from
     * itemMap.
     */
    private ArrayList<Integer> buildFieldIds()
    {
        ArrayList<Integer> fieldIds = new ArrayList<>();

        fieldIds.add(Integer.valueOf(50));
        fieldIds.add(Integer.valueOf(88));
        fieldIds.add(Integer.valueOf(89));

        return fieldIds;
    }

    /**
     * Each spinner's item order must line up with its enum's position values, because the filters
     * turn getSelectedItemPosition into CATE, INOUTMONEY or EXPIRYDATE.
     */
    private void setupSpinners()
    {
        this.callTypeAdapter = new TextItemAdapter(this.context);
        ArrayList<String> items = new ArrayList<>(Arrays.asList(this.context.getResources().getStringArray(R.array.callTypes)));
        this.callTypeAdapter.setItems(items);
        this.callTypeSpinner.setAdapter(this.callTypeAdapter);

        this.inOutAdapter = new TextItemAdapter(this.context);
        items = new ArrayList<>(Arrays.asList(this.context.getResources().getStringArray(R.array.inOutItems)));
        this.inOutAdapter.setItems(items);
        this.inOutSpinner.setAdapter(this.inOutAdapter);

        this.expiryAdapter = new TextItemAdapter(this.context);
        items = new ArrayList<>(Arrays.asList(this.context.getResources().getStringArray(R.array.expiryItems)));
        this.expiryAdapter.setItems(items);
        this.expirySpinner.setAdapter(this.expiryAdapter);
    }

    /**
     * While loading, no tap can start a second search or a reset that would clear sourceWarrants
     * in the middle of the four-response countdown.
     */
    private void disableButtons()
    {
        this.resetButton.setClickable(false);
        this.searchButton.setClickable(false);
        this.callTypeText.setClickable(false);
        this.inOutText.setClickable(false);
        this.expiryText.setClickable(false);
    }

    private void enableButtons()
    {
        this.resetButton.setClickable(true);
        this.searchButton.setClickable(true);
        this.callTypeText.setClickable(true);
        this.inOutText.setClickable(true);
        this.expiryText.setClickable(true);
    }

    /**
     * The selected symbol and a fresh count of 4 are stored before any request is sent, so every
     * response can be matched to this search and counted.
     */
    private void requestWarrants(SymbolObj symbol)
    {
        this.selectedSymbol = symbol;
        this.hasPendingRequest = true;

        if (this.sourceWarrants != null)
            this.sourceWarrants.clear();
        else {
            this.sourceWarrants = new ArrayList<>();
        }

        this.pendingResponses = 4;
        // Each call asks service 16 for one category, named by its prefix plus the symbol id,
        // along with the three filter fields.
        requestQueue.sendSymbolCategoryWithMembers((byte)16, String.format("%s%s", "10_W1_", this.selectedSymbol.getSymbolId()), buildFieldIds());
        requestQueue.sendSymbolCategoryWithMembers((byte)16, String.format("%s%s", "10_W2_", this.selectedSymbol.getSymbolId()), buildFieldIds());
        requestQueue.sendSymbolCategoryWithMembers((byte)16, String.format("%s%s", "10_W3_", this.selectedSymbol.getSymbolId()), buildFieldIds());
        requestQueue.sendSymbolCategoryWithMembers((byte)16, String.format("%s%s", "10_W4_", this.selectedSymbol.getSymbolId()), buildFieldIds());
    }

    /**
     * The call-type summary is always shown. The other two are hidden when their spinner shows the
     * literal 全部, which is also the item that matches the ALL position.
     */
    private void updateFilterTexts()
    {
        this.callTypeText.setText(this.callTypeSpinner.getSelectedItem().toString());

        if (this.inOutSpinner.getSelectedItem().toString().equals("全部")) {
            this.inOutText.setVisibility(View.GONE);
        } else {
            this.inOutText.setText(this.inOutSpinner.getSelectedItem().toString());
            this.inOutText.setVisibility(View.VISIBLE);
        }

        if (this.expirySpinner.getSelectedItem().toString().equals("全部")) {
            this.expiryText.setVisibility(View.GONE);
        } else {
            this.expiryText.setText(this.expirySpinner.getSelectedItem().toString());
            this.expiryText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The loading state hides the form, the results and the grid host.
     */
    private void showLoading()
    {
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.filterLayout.setVisibility(View.GONE);
        this.resultLayout.setVisibility(View.GONE);
        this.contentFrame.setVisibility(View.GONE);

        disableButtons();
    }

    /**
     * The results state shows the summary row and the grid host and refreshes which menu items are
     * visible.
     */
    private void showResults() {
        this.loadingLayout.setVisibility(View.GONE);
        this.filterLayout.setVisibility(View.GONE);
        this.resultLayout.setVisibility(View.VISIBLE);
        this.contentFrame.setVisibility(View.VISIBLE);

        enableButtons();
        updateMenuItems();
    }

    /**
     * The filter form state: filteredWarrants is emptied rather than nulled, so updateMenuItems
     * and loadQuotes see zero results.
     */
    private void resetResults() {
        if (this.filteredWarrants != null) {
            this.filteredWarrants.clear();
        }
        this.filterLayout.setVisibility(View.VISIBLE);
        this.resultLayout.setVisibility(View.GONE);
        this.loadingLayout.setVisibility(View.GONE);
        this.contentFrame.setVisibility(View.GONE);

        enableButtons();
        updateMenuItems();
    }

    /**
     * The menu may not exist yet when this runs from resetResults during setup;
     * onCreateOptionsMenu and onPrepareOptionsMenu call it again.
     */
    private void updateMenuItems() {
        if (this.optionsMenu == null) {
            return;
        }

        // With no results every action is hidden, including send.
        if ((this.filteredWarrants == null) || (this.filteredWarrants.isEmpty()) || (this.filteredWarrants.size() == 0)) {
            this.optionsMenu.findItem(R.id.actionSendResults).setVisible(false);
            this.optionsMenu.findItem(R.id.actionModeIwowGrid).setVisible(false);
            this.optionsMenu.findItem(R.id.actionModeIwowGridDouble).setVisible(false);
            this.optionsMenu.findItem(R.id.actionModeBuySell).setVisible(false);
            this.optionsMenu.findItem(R.id.actionModeLastPrice).setVisible(false);
            this.optionsMenu.findItem(R.id.actionModeMetro).setVisible(false);
return;
        }
        // With results, send is shown together with only the item for the provider's current quote
        // mode; a mode outside the five listed leaves all mode items hidden.
        this.optionsMenu.findItem(R.id.actionSendResults).setVisible(true);
        this.optionsMenu.findItem(R.id.actionModeIwowGrid).setVisible(false);
        this.optionsMenu.findItem(R.id.actionModeIwowGridDouble).setVisible(false);
        this.optionsMenu.findItem(R.id.actionModeMetro).setVisible(false);

        this.optionsMenu.findItem(R.id.actionModeBuySell).setVisible(false);
        this.optionsMenu.findItem(R.id.actionModeLastPrice).setVisible(false);
        ModeQuoteFragment.E_QuoteMode quoteMode = this.provider.getCurrentQuoteMode();
        MenuItem modeItem;
        if (ModeQuoteFragment.E_QuoteMode.BuySell == quoteMode)
            modeItem = this.optionsMenu.findItem(R.id.actionModeBuySell);
        else if (ModeQuoteFragment.E_QuoteMode.LastPrice == quoteMode)
            modeItem = this.optionsMenu.findItem(R.id.actionModeLastPrice);
        else if (ModeQuoteFragment.E_QuoteMode.IWOWGrid == quoteMode)
            modeItem = this.optionsMenu.findItem(R.id.actionModeIwowGrid);
        else if (ModeQuoteFragment.E_QuoteMode.Metro == quoteMode)
            modeItem = this.optionsMenu.findItem(R.id.actionModeMetro);
        else if (ModeQuoteFragment.E_QuoteMode.IWOWGridDouble == quoteMode)
            modeItem = this.optionsMenu.findItem(R.id.actionModeIwowGridDouble);
        else
return;

        modeItem.setVisible(true);
    }

    /**
     * Builds the message as prefix plus "[id name]" plus suffix: with prefix "A", symbol id 2330,
     * name N and suffix "B" it reads "A[2330 N]B". The dialog cannot be cancelled, so only the
     * confirm button closes it.
     */
    private Dialog createMessageDialog(String prefix, String suffix)
    {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("訊息").setCancelable(false).setMessage(String.format(prefix + "[%s %s]" + suffix, new Object[] { this.selectedSymbol.getSymbolId(), this.selectedSymbol.getSymbolName() })).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialogInterface, int which)
            {
                // Confirming clears hasPendingRequest and returns to the filter form.
                WarrantFilterFragment.this.hasPendingRequest = false;
                dialogInterface.dismiss();
                WarrantFilterFragment.this.resetResults();
                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
            }
}).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // -1 is DialogInterface.BUTTON_POSITIVE. The button and message views exist only
                // once the dialog is shown, so their text is scaled to 14 here.
                Button positiveButton = dialog.getButton(-1);

                ScreenAdapter.getInstance(WarrantFilterFragment.this.getActivity()).adaptButtonText(14.0D, positiveButton);

                TextView messageView = (TextView)dialog.findViewById(android.R.id.message);

                ScreenAdapter.getInstance(WarrantFilterFragment.this.getActivity()).adaptTextViewText(14.0D, messageView);
}
});
        return dialog;
    }

    /**
     * The grid's status event is passed to the listener with this fragment as the source.
     */
    @Override
    public void notifyStatus(int gridId, byte serviceId, String symbolId, String symbolName)
    {
        this.listener.onDataRequest(this, serviceId, symbolId, symbolName);
    }

    /**
     * Flag and paging queries from the grid get fixed false answers, since this fragment keeps no
     * paged quote state of its own.
     */
    @Override
    public boolean hasFlag(byte flag)
    {
        return false;
    }

    @Override
    public boolean hasPendingData(int gridId)
    {
        return false;
    }

    @Override
    public boolean isPageLoadedFor(int gridId)
    {
        return false;
    }

    @Override
    public void notifyPageIndex(int gridId)
    {
    }

    @Override
    public void notifyItemChange(int gridId, StockItem item)
    {
    }

    @Override
    public void notifyQuoteChange(int gridId, int row, int column, StockItem item)
    {
    }

    @Override
    public void notifyQuoteMove(int gridId, int row, int column, StockItem item)
    {
    }

    @Override
    public void notifyQuoteList(int gridId, ArrayList<StockItem> items)
    {
    }

    @Override
    public void notifyQuoteUpdate(int gridId, int row, StockItem item)
    {
    }

    @Override
    public void notifyQuoteReplace(int gridId, int row, StockItem item)
    {
    }

    @Override
    public void notifyQuoteInsert(int gridId, int row, int column, int count, StockItem item)
    {
    }

    @Override
    public boolean isServerMode()
    {
        return false;
    }

    @Override
    public void notifyQuoteShift(int gridId, int row, int column, int count, StockItem item)
    {
    }

    /**
     * The listener receives the whole filtered list along with the row position and column, so it
     * can act on the tapped warrant within that list.
     */
    @Override
    public void notifyOrder(int gridId, StockItem item, int position, int column, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType)
    {
        this.listener.onItemAction(this, item.serviceId, item.symbolId, item.name, this.filteredWarrants, position, column, bsType);
    }

    /**
     * Not an interface override: this four-argument overload sends the buy/sell tap to
     * onItemBsClick.
     */
    public void notifyItemChange(int gridId, StockItem item, int position, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType)
    {
        this.listener.onItemBsClick(this, item, position, bsType);
    }

    @Override
    public void notifyDetailOrder(int gridId, byte serviceId, String symbolId, String symbolName, int position, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType, String extra)
    {
    }

    /**
     * Passes the filtered list and the tapped position so the listener can step through the
     * matching warrants.
     */
    @Override
    public void notifyEvent(int gridId, byte serviceId, String symbolId, int position)
    {
        this.listener.onItemsRequested(this, serviceId, symbolId, this.filteredWarrants, position);
    }

    @Override
    public boolean isFiltering()
    {
        return false;
    }

    /**
     * These delegating answers fall back to false, 0 or null while no provider is attached, for
     * example after onDetach.
     */
    @Override
    public boolean isEnabled()
    {
        return this.provider == null ? false : this.provider.canScroll();
    }

    @Override
    public int getStatus()
    {
        return this.provider == null ? 0 : this.provider.getPageIndex();
    }

    @Override
    public void notifyRequest(int gridId)
    {
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getQuoteMode()
    {
        return this.provider.getDefaultQuoteMode();
    }

    @Override
    public boolean isConnected()
    {
        return this.provider == null ? false : this.provider.isBusy();
    }

    @Override
    public int getRequestedIndex()
    {
        return -1;
    }

    @Override
    public void setCallback(StockGridQuoteFragment.SortState gridCallback)
    {
    }

    @Override
    public void setQuotes(ArrayList<StockItem> items)
    {
    }

    @Override
    public QuoteColumns getDisplayConfig()
    {
        return this.provider == null ? null : this.provider.getGridColumns();
    }

    @Override
    public void notifyModeChange(int gridId)
    {
    }

    @Override
    public void notifyRefresh()
    {
    }

    /**
     * The grid's rows come from filteredWarrants in filter order, one StockItem for each warrant
     * with its service id, symbol id and name; no results gives an empty list.
     */
    @Override
    public ArrayList<StockItem> loadQuotes(int gridId)
    {
        ArrayList<StockItem> items = new ArrayList<>();

        if ((this.filteredWarrants == null) || (this.filteredWarrants.size() == 0)) {
return items;
}

            Iterator<SymbolObj> iterator = this.filteredWarrants.iterator();

            while (iterator.hasNext()) {
                SymbolObj symbol = iterator.next();
                items.add(new StockItem(symbol.getServiceId(), symbol.getSymbolId(), symbol.getSymbolName()));
            }

            return items;
        }

    @Override
    public boolean isReady()
    {
        return false;
    }

    @Override
    public boolean isPageReady(int gridId)
    {
        return false;
    }

    @Override
    public boolean isLoading()
    {
        return this.provider == null ? false : this.provider.isPageVisible();
    }

    @Override
    public void notifyPageLoad(int gridId)
    {
    }

    @Override
    public boolean isCompactLayout()
    {
        return false;
    }

    /**
     * When the grid reports it has finished, the loading panel gives way to the results panel.
     */
    @Override
    public void notifyFinish()
    {
        showResults();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragmentWarrantFilter;
    }

    /**
     * Uses the views bound in initViews. It starts in the filter form state, and every button and
     * summary text shares clickListener.
     */
    @Override
    protected void setupListeners(View view) {
        this.resetButton.setOnClickListener(this.clickListener);
        this.searchButton.setOnClickListener(this.clickListener);
        this.callTypeText.setOnClickListener(this.clickListener);
        this.inOutText.setOnClickListener(this.clickListener);
        this.expiryText.setOnClickListener(this.clickListener);

        resetResults();
        setupSpinners();
    }

    @Override
    protected void onDataReady()
    {
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View view) {
    }

    /**
     * Drops a queued 6005 message so the grid is not shown after the quote connection is lost.
     */
    @Override
    protected void onQuoteDisconnected() {
        this.handler.cancelPending();
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        setHasOptionsMenu(true);

        this.context = getActivity();
        this.contentFrame = ((FrameLayout)view.findViewById(R.id.contentFrame));

        this.filterLayout = ((LinearLayout)view.findViewById(R.id.filterLayout));
        this.resultLayout = ((LinearLayout)view.findViewById(R.id.resultLayout));

        this.callTypeText = ((TextView)view.findViewById(R.id.callTypeText));
        this.inOutText = ((TextView)view.findViewById(R.id.inOutText));
        this.expiryText = ((TextView)view.findViewById(R.id.expiryText));

        this.resetButton = ((Button)view.findViewById(R.id.resetButton));
        this.callTypeSpinner = ((CustomTitleSpinner)view.findViewById(R.id.callTypeSpinner));
        this.callTypeLabel = ((TextView)view.findViewById(R.id.callTypeLabel));

        this.inOutSpinner = ((CustomTitleSpinner)view.findViewById(R.id.inOutSpinner));
        this.inOutLabel = ((TextView)view.findViewById(R.id.inOutLabel));

        this.expirySpinner = ((CustomTitleSpinner)view.findViewById(R.id.expirySpinner));
        this.expiryLabel = ((TextView)view.findViewById(R.id.expiryLabel));

        this.searchButton = ((Button)view.findViewById(R.id.searchButton));
        this.loadingLayout = ((RelativeLayout)view.findViewById(R.id.loadingLayout));
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter screenAdapter) {
        ScreenAdapter scaledAdapter = ScaledScreenAdapter.getScaledInstance(getContext());
        scaledAdapter.adaptView(view.findViewById(R.id.headerPanel));
        scaledAdapter.adaptView(view.findViewById(R.id.conditionPanel));
        scaledAdapter.adaptView(view.findViewById(R.id.summaryPanel));
        scaledAdapter.adaptView(view.findViewById(R.id.buttonPanel));
        scaledAdapter.adaptView(this.resultLayout);
        scaledAdapter.adaptView(this.filterLayout);

        scaledAdapter.adaptTextView(this.callTypeText);
        scaledAdapter.adaptTextView(this.inOutText);
        scaledAdapter.adaptTextView(this.expiryText);
        // underline the filter summary texts
        this.callTypeText.setPaintFlags(this.callTypeText.getPaintFlags() | 8);
        this.inOutText.setPaintFlags(this.inOutText.getPaintFlags() | 8);
        this.expiryText.setPaintFlags(this.expiryText.getPaintFlags() | 8);

        scaledAdapter.adaptButton(this.resetButton);
        scaledAdapter.adaptButton(this.searchButton);

        scaledAdapter.adaptTextView(this.callTypeLabel);
        scaledAdapter.adaptTextView(this.inOutLabel);
        scaledAdapter.adaptTextView(this.expiryLabel);
    }

    @Override
    public StockGridQuoteFragment.SortState getCallback()
    {
        return null;
}

    @Override
    public void notifyStockChange(String symbolId, String symbolName) {
    }

    @Override
    public ArrayList<CategoryItem> getPriceFluctuations(byte serviceId, String symbolId, int count) {
        if (this.provider == null) {
return null;
}

return this.provider.getQuoteItems(serviceId, symbolId, count);
    }

    @Override
    public boolean isAttached()
    {
        return false;
    }

    /**
     * The parent fragment is checked first and the activity second, so when both implement an
     * interface the activity is the one kept.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
Fragment parentFragment = getParentFragment();if (parentFragment instanceof WarrantFilterProvider) this.provider = ((WarrantFilterProvider)parentFragment);
        if ((parentFragment instanceof WarrantFilterListener)) {
        this.listener = ((WarrantFilterListener)parentFragment);}

        if ((activity instanceof WarrantFilterProvider))
        this.provider = ((WarrantFilterProvider)activity);
        if ((activity instanceof WarrantFilterListener))
        this.listener = ((WarrantFilterListener)activity);
    }

    /**
     * Keeps the menu so updateMenuItems can change visibility later, then applies the current
     * result state at once.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.warrantFilter, menu);

        this.optionsMenu = menu;

        updateMenuItems();
    }


    /**
     * Clearing provider and listener means the null-checked delegates fall back to default answers
     * after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        this.provider = null;
        this.listener = null;
    }

    /**
     * Send and the three mode items are handled here and return true; any other item, including
     * share, also goes to the superclass, whose result is returned.
     */
    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();

        if (R.id.actionSendResults == item.getItemId()) {
            // With no results, send reports the item as not handled.
            if ((this.filteredWarrants == null) || (this.filteredWarrants.size() == 0) || (this.filteredWarrants.isEmpty())) {
SensorsDataAutoTrackHelper.trackMenuItem(this, item);
return false;
}

                this.listener.onSendResults("權證篩選", this.filteredWarrants);
            }
            else if ((R.id.actionModeIwowGrid == itemId) || (R.id.actionModeIwowGridDouble == itemId) || (R.id.actionModeMetro == itemId)) {
                    this.listener.onRefreshRequested2();

                    updateMenuItems();
                    refresh();
                } else {
                    if (R.id.actionShare == item.getItemId()) {
                        showShareDialog();
                    }

        boolean handled = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return handled;
                }
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return true;
    }
    /**
     * Does nothing without a listener. The share title comes from the provider, and the listener
     * is told afterward through onFilterSaved.
     */
    public void showShareDialog()
    {
        if (this.listener != null) {
            ShareHelper.share(getActivity(), this.provider.getCurrentTitle(), getString(R.string.shareTitle), "寶兒智能聊天室", "權證篩選");

            this.listener.onFilterSaved();
        }
    }

    /**
     * Runs each time the menu is about to be shown, so item visibility follows the latest results
     * and quote mode.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        this.optionsMenu = menu;

        updateMenuItems();
    }

    @Override
    public void onQuoteConnectFailed()
    {
    }

    @Override
    public int getRowCount()
    {
        return 0;
    }

    @Override
    public boolean isScrollable()
    {
        return false;
    }

    /**
     * Entry point for category responses; the host must send every SymbolListPacket here for the
     * countdown to finish.
     */
    public void onSymbolListPacket(SymbolListPacket packet) {
        onWarrantDataReceived(packet);
    }

    public ResetCallback getResetCallback() {
        return this.resetCallback;
    }

    /**
     * Spinner positions 0 to 3 for the call-type filter; convertToType returns null for a position
     * with no constant.
     */
    enum CATE
    {
        CALLWARRANT(0), PUTWARRANT(1), BULL(2), BEAR(3);

        private final int m_iPosValue;

        private CATE(int posValue) { this.m_iPosValue = posValue; }
        public static CATE convertToType(int position) {
            CATE[] cates = CATE.values();
            int count = cates.length;

            for (int index = 0; index < count; ++index) {
                CATE cate = cates[index];
                if (cate.iGetValue() == position) {
                    return cate;
                }
            }
            return null;
        }

        public int iGetValue() {
            return this.m_iPosValue;
        }
    }

    /**
     * Spinner positions 0 to 4 for the expiry filter; convertToType returns null for any other
     * position.
     */
    enum EXPIRYDATE
    {
        ALL(0), UNDER30(1), BETWEEN30AND89(2), BETWEEN90AND179(3), ABOVE180(4);

        private final int m_iPosValue;

        private EXPIRYDATE(int posValue) { this.m_iPosValue = posValue; }
        public static EXPIRYDATE convertToType(int position) {
            EXPIRYDATE[] cates = EXPIRYDATE.values();
            int count = cates.length;

            for (int index = 0; index < count; ++index) {
                EXPIRYDATE expiryDate = cates[index];
                if (expiryDate.iGetValue() == position) {
                    return expiryDate;
                }
            }
            return null;
        }

        public int iGetValue() {
            return this.m_iPosValue;
        }
    }

    /**
     * Spinner positions 0 to 2 for the in/out filter; convertToType returns null for any other
     * position.
     */
    enum INOUTMONEY
    {
        ALL(0), INTHEMONEY(1), OUTTHEMONEY(2);

        private final int m_iPosValue;

        private INOUTMONEY(int posValue) { this.m_iPosValue = posValue; }
        public static INOUTMONEY convertToType(int position) {
            INOUTMONEY[] cates = INOUTMONEY.values();
            int count = cates.length;

            for (int index = 0; index < count; ++index) {
                INOUTMONEY inOutMoney = cates[index];
                if (inOutMoney.iGetValue() == position) {
                    return inOutMoney;
                }
            }
            return null;
        }

        public int iGetValue() {
            return this.m_iPosValue;
        }
    }

    /**
     * Created with the fragment, so it runs on the thread that constructs the fragment; it
     * receives only message 6005, which onWarrantDataReceived posts.
     */
    @SuppressLint({"HandlerLeak"})
    private class ResultHandler extends Handler
    {
        @Override
        public void handleMessage(Message message)
        {
            switch (message.what)
            {
            case 6005:
                showWarrantList();
                break;
            default:
                super.handleMessage(message);
            }
        }

        // A new ModeQuoteFragment replaces whatever occupies contentFrame, so each completed
        // search gets a fresh grid that reads its rows back through loadQuotes.
        private void showWarrantList() {
            if ((WarrantFilterFragment.this.filteredWarrants.isEmpty()) || (WarrantFilterFragment.this.filteredWarrants.size() == 0)) {
                return;
            }

            FragmentTransaction transaction = WarrantFilterFragment.this.getChildFragmentManager().beginTransaction();
            Fragment quoteFragment = ModeQuoteFragment.newInstance();
            transaction.replace(R.id.contentFrame, quoteFragment, quoteFragment.toString());
            transaction.commit();
        }

        // Removes a 6005 message that has not yet been handled.
        public void cancelPending() {
            removeMessages(6005);
        }
    }

    /**
     * Callbacks implemented by the parent fragment or activity; grid events and the send, refresh
     * and share actions are forwarded through it.
     */
    public static abstract interface WarrantFilterListener
    {
        public abstract void onNoSymbolSelected();

        public abstract void onDataRequest(WarrantFilterFragment fragment, byte serviceId, String symbolId, String symbolName);

        public abstract void onItemsRequested(WarrantFilterFragment fragment, byte serviceId, String symbolId, ArrayList<SymbolObj> symbols, int position);

        public abstract void onItemAction(WarrantFilterFragment fragment, byte serviceId, String symbolId, String symbolName, ArrayList<SymbolObj> symbols, int position, int column, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType);

        public abstract void onItemBsClick(WarrantFilterFragment fragment, StockItem item, int position, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType);

        public abstract void onSendResults(String title, ArrayList<SymbolObj> symbols);

        public abstract void onRefreshRequested2();

        public abstract void onFilterSaved();
    }

    /**
     * Supplies the search symbol, grid columns, quote modes and paging state. It is resolved in
     * onAttach and cleared in onDetach.
     */
    public static abstract interface WarrantFilterProvider
    {
        public abstract SymbolObj getSearchSymbol();

        public abstract int getPageIndex();

        public abstract boolean isPageVisible();

        public abstract boolean canScroll();

        public abstract QuoteColumns getGridColumns();

        public abstract ModeQuoteFragment.E_QuoteMode getDefaultQuoteMode();

        public abstract ModeQuoteFragment.E_QuoteMode getCurrentQuoteMode();

        public abstract boolean isBusy();

        public abstract ArrayList<CategoryItem> getQuoteItems(byte serviceId, String symbolId, int count);

        String getCurrentTitle();
    }

    /**
     * Host-facing hook that resets the view and empties the merged warrant list.
     */
    public static abstract interface ResetCallback
    {
        public abstract void onReset();
    }
}
