/*
 * Shows a quote panel for the host's symbol together with a second, linked symbol. On data ready
 * it asks the request queue for a symbol list keyed "10_R1_" plus the symbol id. onStatusChange
 * takes the first entry of a matching list as the linked symbol, registers it and shows its name
 * and id in askView with a click hook. refreshDisplay fills the value views from the main quote.
 * updatePremiumDiff compares the linked symbol's price with field 86 of the main quote and shows
 * the result as a percent. Quote and list events for either symbol trigger a refresh, and a failed
 * connection re-registers through loadSymbol.
 */
package melreRen.fragment.StockOverview.Function;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.colors.SymbolColors;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import java.math.BigDecimal;
import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import app.log.DebugLog;

import melreRen.base.MBkUIFragment;

import request.SymbolListPacket;

import com.midero.wellaBex.R;

import app.util.NumberUtil;

public class StockWarrantFragment extends MBkUIFragment {
  /**
   * Supplied by the parent fragment or host context: the symbol to show, and a row height forced
   * on every value view, where 0 keeps the layout's own heights.
   */
  public interface SymbolHost {
    
    SymbolObj getSymbol();
    
    int getRowHeight();
  }
  
  /**
   * Receives the linked symbol's service id, symbol id and name when askView is tapped.
   */
  public interface SymbolClickListener {
    
    void onSymbolClicked(byte serviceId, String symbolId, String name);
  }
  
  private SymbolHost host;
  
  private RelativeLayout warrantPanel = null;
  private TextView nameView;
  private TextView codeView;
  private TextView tradeTimeView;
  private TextView priceView;
  private TextView changeView;
  private TextView highView;
  private TextView lowView;
  private TextView openView;
  private TextView closeView;
  private TextView volumeView;
  private TextView bidView;
  private TextView askView;
  private TextView quantityView;
  private TextView ratioView;
  private TextView premiumView;
  private TextView leverageView;
  private TextView expiryView;
  private TextView strikeView;
  private TextView premiumDiffView;
  private TextView remarkView;
  
  /**
   * Key of the main symbol, set in onDataReady or loadSymbol; a null symbolId means nothing is
   * registered yet, and the event handlers match no main symbol.
   */
  private byte serviceId = 0;
  private String symbolId = null;
  private SymbolQuote symbolData = null;
  private SymbolClickListener clickListener;
  
  @Override
  public void onAttach(Context context) {
    // The host context is checked after the parent fragment for both interfaces, so when both
    // implement one of them the context wins.
    super.onAttach(context);
    
    Fragment parent = getParentFragment();
    if (parent instanceof SymbolHost) {
      host = (SymbolHost) parent;
    }
    if (parent instanceof SymbolClickListener) {
      clickListener = (SymbolClickListener) parent;
    }
    if (context instanceof SymbolHost) {
      host = (SymbolHost) context;
    }
    if (context instanceof SymbolClickListener) {
      clickListener = (SymbolClickListener) context;
    }
  }
  
  @Override
  public void onDetach() {
    super.onDetach();
    // Once these are cleared, onDataReady and loadSymbol return early, and the askView click sends
    // nothing.
    host = null;
    clickListener = null;
  }
  
  @Override
  protected int getLayoutId() {
    return R.layout.fragmentStockWarrant;
  }
  
  @Override
  protected void initViews(LayoutInflater inflater,
                           View rootView) {
    nameView = (TextView) rootView.findViewById(R.id.warrantNameText);
    codeView = (TextView) rootView.findViewById(R.id.warrantCodeText);
    tradeTimeView = (TextView) rootView.findViewById(R.id.warrantTradeTimeText);
    priceView = (TextView) rootView.findViewById(R.id.warrantPriceText);
    changeView = (TextView) rootView.findViewById(R.id.warrantChangeText);
    highView = (TextView) rootView.findViewById(R.id.warrantHighText);
    lowView = (TextView) rootView.findViewById(R.id.warrantLowText);
    openView = (TextView) rootView.findViewById(R.id.warrantOpenText);
    closeView = (TextView) rootView.findViewById(R.id.warrantCloseText);
    volumeView = (TextView) rootView.findViewById(R.id.warrantVolumeText);
    bidView = (TextView) rootView.findViewById(R.id.warrantBidText);
    askView = (TextView) rootView.findViewById(R.id.warrantAskText);
    quantityView = (TextView) rootView.findViewById(R.id.warrantQuantityText);
    ratioView = (TextView) rootView.findViewById(R.id.warrantRatioText);
    premiumView = (TextView) rootView.findViewById(R.id.warrantPremiumText);
    leverageView = (TextView) rootView.findViewById(R.id.warrantLeverageText);
    expiryView = (TextView) rootView.findViewById(R.id.warrantExpiryText);
    strikeView = (TextView) rootView.findViewById(R.id.warrantStrikeText);
    premiumDiffView = (TextView) rootView.findViewById(R.id.warrantPremiumDiffText);
    remarkView = (TextView) rootView.findViewById(R.id.warrantRemarkText);
    warrantPanel = (RelativeLayout) rootView.findViewById(R.id.warrantPanelLayout);
  }
  
  @Override
  protected void initChildFragments(FragmentManager childFragmentManager,
                                    View rootView) {
    
  }
  
  @Override
  protected void setupListeners(View rootView) {
  }
  
  @Override
  protected void applyTheme(View rootView,
                            ScreenAdapter scaledScreenAdapter) {
    // Ignores the adapter passed in and uses the scaled instance for the hosting activity for
    // every call below.
    scaledScreenAdapter = ScaledScreenAdapter.getScaledInstance(getActivity());
    // Row heights are written into the layout params before the min-height copy at the end, so
    // that copy reads them.
    if (host != null) {
      applyRowHeights();
    }
    scaledScreenAdapter.adaptTextView(nameView);
    scaledScreenAdapter.adaptTextView(codeView);
    scaledScreenAdapter.adaptTextView(tradeTimeView);
    scaledScreenAdapter.adaptTextView(priceView);
    scaledScreenAdapter.adaptTextView(changeView);
    scaledScreenAdapter.adaptTextView(highView);
    scaledScreenAdapter.adaptTextView(lowView);
    scaledScreenAdapter.adaptTextView(openView);
    scaledScreenAdapter.adaptTextView(closeView);
    scaledScreenAdapter.adaptTextView(volumeView);
    scaledScreenAdapter.adaptTextView(bidView);
    scaledScreenAdapter.adaptTextView(askView);
    scaledScreenAdapter.adaptTextView(quantityView);
    scaledScreenAdapter.adaptTextView(ratioView);
    scaledScreenAdapter.adaptTextView(premiumView);
    scaledScreenAdapter.adaptTextView(leverageView);
    scaledScreenAdapter.adaptTextView(expiryView);
    scaledScreenAdapter.adaptTextView(strikeView);
    scaledScreenAdapter.adaptTextView(premiumDiffView);
    scaledScreenAdapter.adaptTextView(remarkView);
  
    TextView labelView;
    labelView = (TextView) rootView.findViewById(R.id.warrantNoteText);
    scaledScreenAdapter.adaptTextView(labelView);
  
    scaledScreenAdapter.adaptView(rootView.findViewById(R.id.warrantBackground));
    scaledScreenAdapter.adaptView((View) rootView.findViewById(R.id.warrantRowBackground1));
    scaledScreenAdapter.adaptView((View) rootView.findViewById(R.id.warrantRowBackground2));
    scaledScreenAdapter.adaptView((View) rootView.findViewById(R.id.warrantRowBackground3));
    scaledScreenAdapter.adaptView((View) rootView.findViewById(R.id.warrantRowBackground4));
    scaledScreenAdapter.adaptView((View) rootView.findViewById(R.id.warrantRowBackground5));
    scaledScreenAdapter.adaptView((View) rootView.findViewById(R.id.warrantRowBackground6));
    scaledScreenAdapter.adaptView((View) rootView.findViewById(R.id.warrantRowBackground7));
    scaledScreenAdapter.adaptView((View) rootView.findViewById(R.id.warrantRowBackground8));
    scaledScreenAdapter.adaptView((View) rootView.findViewById(R.id.warrantRowBackground9));
    scaledScreenAdapter.adaptView((View) rootView.findViewById(R.id.warrantRowBackground10));
  
    // Each of the last ten value views gets a minimum height equal to the layout-param height of
    // the view in the same position among the first ten: bid with name, ask with code, and so on
    // to remark with volume.
    bidView.setMinHeight(nameView.getLayoutParams().height);
    askView.setMinHeight(codeView.getLayoutParams().height);
    quantityView.setMinHeight(tradeTimeView.getLayoutParams().height);
    ratioView.setMinHeight(priceView.getLayoutParams().height);
    premiumView.setMinHeight(changeView.getLayoutParams().height);
    leverageView.setMinHeight(highView.getLayoutParams().height);
    expiryView.setMinHeight(lowView.getLayoutParams().height);
    strikeView.setMinHeight(openView.getLayoutParams().height);
    premiumDiffView.setMinHeight(closeView.getLayoutParams().height);
    remarkView.setMinHeight(volumeView.getLayoutParams().height);
  
  }
  
  
  /**
   * Writes the host's row height into the layout params of all twenty value views in place; a
   * height of 0 returns early and leaves the layout's heights unchanged.
   */
  private void applyRowHeights() {
    int row_h = host.getRowHeight();
    if (row_h == 0) {
      return;
    }
  
    nameView.getLayoutParams().height = row_h;
    codeView.getLayoutParams().height = row_h;
    tradeTimeView.getLayoutParams().height = row_h;
    priceView.getLayoutParams().height = row_h;
    changeView.getLayoutParams().height = row_h;
    highView.getLayoutParams().height = row_h;
    lowView.getLayoutParams().height = row_h;
    openView.getLayoutParams().height = row_h;
    closeView.getLayoutParams().height = row_h;
    volumeView.getLayoutParams().height = row_h;
    bidView.getLayoutParams().height = row_h;
    askView.getLayoutParams().height = row_h;
    quantityView.getLayoutParams().height = row_h;
    ratioView.getLayoutParams().height = row_h;
    premiumView.getLayoutParams().height = row_h;
    leverageView.getLayoutParams().height = row_h;

    expiryView.getLayoutParams().height = row_h;
    strikeView.getLayoutParams().height = row_h;
    premiumDiffView.getLayoutParams().height = row_h;
    remarkView.getLayoutParams().height = row_h;
  }
  
  /*--------------------------------------------------------------------------------*/
  
  @Override
  
  protected void onDataReady() {
    // Without a host or a symbol, nothing is registered and the views keep their layout text.
    if (host == null) {
      return;
    }
    
    if (host.getSymbol() == null) {
      return;
    }
    
    serviceId = host.getSymbol().getServiceId();
    symbolId = host.getSymbol().getSymbolId();
    
    // If the queue already holds the list packet, it is applied at once; otherwise the linked
    // symbol is set only when onStatusChange later receives a matching packet.
    String tempMarket = String.format("10_R1_%s", symbolId);
    final SymbolListPacket packet = requestQueue.getSymbolCategoryByKeyword((byte) 16,
                                                                tempMarket);
    if (packet != null) {
      onStatusChange(packet);
    }
    
    requestQueue.regSymbol(serviceId, symbolId);
    symbolData = requestQueue.getData(serviceId, symbolId);
    
    // refresh
    refreshDisplay(serviceId, symbolId);
    
    // bidView is written only here and not in refreshDisplay, so later quote events do not update
    // it.
    bidView.setText(symbolData.getMarketCategoryText());
  }
  
  @Override
  
  protected void onQuoteDisconnected() {
    if (symbolId != null) {
      requestQueue.unRegSymbol(serviceId, symbolId);
    }
  }
  
  @Override
  public void onQuoteUpdate(byte serviceID,
                String symbolID,
                ArrayList<Integer> dirtyFields) {
    // The main symbol is checked first and gets a full refresh, which also recomputes the diff; an
    // event for the linked symbol recomputes only the diff.
    if (serviceID == serviceId && symbolID.equals(symbolId)) {
      // refresh
      refreshDisplay(serviceID, symbolID);
    } else if (serviceID == selection.serviceId && symbolID.equals(selection.symbolId)) {
      updatePremiumDiff();
    }
    
    
  }
  
  @Override
  public void onQuoteConnectFailed() {
    // Re-registers instead of refreshing: the views update on the next quote or list event.
    loadSymbol();
  }
  
  /**
   * The two arguments are used only in the log line; every value comes from symbolData. It ends by
   * recomputing the diff, so a main-quote change also updates premiumDiffView.
   */
  public void refreshDisplay(byte serviceID, String symbolID) {
    if (null == symbolData) {
      DebugLog.error("RDLOG", "[StockWarrantFragment]m_Data = null");
      return;
    }
    DebugLog.error("RDLOG", "[StockWarrantFragment]serviceID = " + serviceID);
    quantityView.setText(symbolData.getFormattedValue(57));
    String value = symbolData.getFormattedValue(53);
    // A percent sign is appended unless the value is the placeholder, so "12.5" becomes "12.5%"
    // while "-" stays "-".
    if (!value.equals("-")) {
      value += "%";
    }
    ratioView.setText(value);
    premiumView.setText(symbolData.getFormattedValue(85));
    leverageView.setText(symbolData.getFormattedValue(86));
    expiryView.setText(symbolData.getDisplayText(87));
    strikeView.setText(symbolData.getDisplayText(88));
    
    // Field 50 chooses the remark: only categories 36, 76, 37 and 77 show text, taken from field
    // 141 when the quote has it and from field 142 otherwise; every other category shows "-".
    double category_id = symbolData.getValue(50);
    if (category_id != 36 && category_id != 76
      && category_id != 37 && category_id != 77) {
      remarkView.setText("-");
    } else {
      remarkView.setText(symbolData.hasField(141) ?
        symbolData.getDisplayText(141) :
        symbolData.getDisplayText(142));
    }
    updatePremiumDiff();
  }
  
  /**
   * Cached linked-symbol price and main-quote field 86 text, primed by onStatusChange and brought
   * up to date by updatePremiumDiff.
   */
  private double previousPrice = 0;
  private String referenceText;
  // shows how far the linked symbol's price is in or out of the money, in percent
  private void updatePremiumDiff() {
    // The do-while(false) lets each break jump to the end as an early exit.
    do {
      if (selection.symbolData == null
        || symbolData == null) {
        break;
      }
      // Fills the reference text on the first run if onStatusChange did not get that far.
      if (referenceText == null) {
        referenceText = symbolData.getFormattedValue(86);
      }
  
      double price = selection.symbolData.getRoundedValue(0);
      String reference = symbolData.getFormattedValue(86);
      // After this block, previousPrice and referenceText always hold the current linked price and
      // field 86 text.
      if (previousPrice != price || !referenceText.equals(reference)) {
        previousPrice = price;
        referenceText = reference;
      }
      boolean changed = false;
      double diff = 0.0;
      // A zero linked price or a "-" reference shows "-" in light gray.
      if (0 != previousPrice && !referenceText.equals("-")) {
        double referencePrice = NumberUtil.getSymbol(referenceText);
        double marketCategory = symbolData.getValue(50);
        // Example: a linked price of 55 with a reference of 50 gives (55/50 - 1) * 100 = 10 for
        // categories 34 and 74, and (1 - 55/50) * 100 = -10 for categories 35 and 75; any other
        // category shows "-".
        if (marketCategory == 34 || marketCategory == 74) {
          diff = ((price / referencePrice) - 1) * 100;
          changed = true;
        }
        else if (marketCategory == 35 || marketCategory == 75) {
          diff = ((1 - (price / referencePrice)) * 100);
          changed = true;
        }
        else {
          premiumDiffView.setText("-");
          premiumDiffView.setTextColor(SymbolColors.colorLightGray);
          break;
        }
      } else {
        premiumDiffView.setText("-");
        premiumDiffView.setTextColor(SymbolColors.colorLightGray);
        break;
      }
      if (!changed) {
        return;
      }
      // Rounding half-up to six places drops floating residue, so 10.000000000000009 shows as "價內
      // 10.0%" in red and -10.000000000000009 as "價外 10.0%" in green; a value that rounds to
      // exactly 0 shows "0%" in light gray.
      BigDecimal value = new BigDecimal(diff).setScale(6, BigDecimal.ROUND_HALF_UP);
      if (0 > value.doubleValue()) {
        premiumDiffView.setText("價外 " + Math.abs(value.stripTrailingZeros().doubleValue()) + "%");
        premiumDiffView.setTextColor(SymbolColors.colorBrightGreen);
      } else if (value.doubleValue() != 0) {
        premiumDiffView.setText("價內 " + Math.abs(value.stripTrailingZeros().doubleValue()) + "%");
        premiumDiffView.setTextColor(SymbolColors.colorRed);
      } else {
        premiumDiffView.setText("0%");
        premiumDiffView.setTextColor(SymbolColors.colorLightGray);
      }
    } while (false);
  }
  
  //------------------
  final SymbolSelection selection = new SymbolSelection();
  /**
   * Unregisters the current main symbol, then repeats onDataReady's lookup and registration from
   * the host's symbol, without writing any view itself.
   */
  private void loadSymbol() {
    if (symbolId != null)
      requestQueue.unRegSymbol(serviceId, symbolId);
    if (host == null) {
      return;
    }
    if (host.getSymbol() == null) {
      return;
    }
    serviceId = host.getSymbol().getServiceId();
    symbolId = host.getSymbol().getSymbolId();
    String tempMarket = String.format("10_R1_%s", symbolId);
    final SymbolListPacket packet = requestQueue.getSymbolCategoryByKeyword((byte) 16,
                                                                tempMarket);
    if (packet != null) {
      onStatusChange(packet);
    }
    requestQueue.regSymbol(serviceId, symbolId);
    symbolData = requestQueue.getData(serviceId, symbolId);
  }
  
  @Override
  public void onListUpdate(byte serviceID,
                            String symbolID,
                            ArrayList<Integer> dirtyFields) {
    // Filtered like onQuoteUpdate: the main symbol gets a full refresh and the linked symbol only
    // a diff update.
    if (serviceID == serviceId && symbolID.equals(symbolId)) {
      // refresh
      refreshDisplay(serviceID, symbolID);
    } else if (serviceID == selection.serviceId && symbolID.equals(selection.symbolId)) {
      updatePremiumDiff();
    }
  }
  
  /**
   * Holds the linked symbol taken from the list packet. The outer selection field is final and
   * updated in place, and its null symbolId keeps the linked branches of the event handlers from
   * matching until a packet arrives.
   */
  private class SymbolSelection {
    
    byte serviceId;
    String symbolId;
    String symbolName;
    SymbolQuote symbolData;
  }
  
  @Override
  public void onStatusChange(SymbolListPacket packet) {
    super.onStatusChange(packet);
    String message;
    
    // A packet counts only if its market equals "10_R1_" plus the current symbolId; any other
    // packet, and a matching packet with no symbol array, is only logged.
    if (packet != null && String.format("10_R1_%s", symbolId).equals(packet.market)) {
      if (packet.symbols != null) {
        // Every path through the loop body ends in break, so only the first symbol is used; an
        // empty array changes nothing and returns without logging.
        for (final SymbolObj symbol : packet.symbols) {
          selection.serviceId = symbol.getServiceId();
          selection.symbolId = symbol.getSymbolId();
          selection.symbolName = symbol.getSymbolName();
          // The linked symbol is registered before its quote is fetched, and askView shows
          // "name(id)" even when the quote is missing.
          requestQueue.regSymbol(selection.serviceId, selection.symbolId);
          selection.symbolData = requestQueue.getData(selection.serviceId, selection.symbolId);
          askView.setText(selection.symbolName + "(" + selection.symbolId + ")");
          // Service id 122 is shown in cyan; any other service uses the default text color from
          // resources.
          askView.setTextColor(selection.serviceId == 122 ?
                                 SymbolColors.colorCyan :
                                 getContext().getResources().getColor(
                                   R.color.defaultText));
          
          // Both quotes are needed for the diff and the click hook, so a missing quote on either
          // side stops here with askView already set.
          if (selection.symbolData == null) {
            break;
          }
          // Primes the cached price with the linked quote's rounded field 0, so updatePremiumDiff
          // starts from current values.
          previousPrice = selection.symbolData.getRoundedValue(0);
          if (symbolData == null) {
            break;
          }
          referenceText = symbolData.getFormattedValue(86);
          
          updatePremiumDiff();
          // Each matching packet replaces the listener, and the listener reads selection when
          // tapped, so it reports the latest linked symbol.
          askView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
              // clickListener is null after detach or when no host implements SymbolClickListener,
              // so the tap then only reaches the auto-track helper.
              if (clickListener != null) {
                clickListener.onSymbolClicked(selection.serviceId,
                                              selection.symbolId,
                                              selection.symbolName);
              }
              SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
          });
          break;
        }
        return;
      }
      message = "Array = null!";
    } else {
      message = "onCatalogListRecovery = null!";
    }
    DebugLog.error("RDLOG", message);
  }
  
  /*--------------------------------------------------------------------------------*/
  
}
