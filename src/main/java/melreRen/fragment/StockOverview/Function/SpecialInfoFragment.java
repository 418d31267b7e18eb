/*
 * Shows a quote detail panel for one symbol. When attached, it takes the symbol from a parent
 * fragment or host context that implements SymbolProvider. When the base class reports data ready,
 * it registers that symbol with the shared request queue, fetches its quote object and fills the
 * labels. Later quote or list events for the same service and symbol id re-run updateInfo, and a
 * disconnect unregisters the symbol. initViews must run before any update, because updateInfo
 * writes to the views it binds. onDataReady must run before events matter, because it sets the
 * quote and the ids used to filter them.
 */
package melreRen.fragment.StockOverview.Function;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import ui.ChangeFormatter;
import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

import app.model.ToggleState;

import com.midero.wellaBex.R;

public class SpecialInfoFragment extends MBkUIFragment {
  
  /**
   * Implemented by whoever embeds this fragment to say which symbol it shows; onDataReady calls
   * getSymbol twice and expects a non-null result each time.
   */
  public interface SymbolProvider {
    SymbolObj getSymbol();
  }
  private SymbolProvider symbolProvider;
  
  /**
   * Together with symbolId, this is the key used to register and unregister with the request queue
   * and to filter incoming events; both are set only in onDataReady.
   */
  private byte serviceId = 0;
  private String symbolId = null;
  /**
   * Quote object the request queue returns for the registered symbol; updateInfo reads all
   * displayed text from it, so it must be set before the first update.
   */
  private SymbolQuote symbolData = null;
  private ToggleState quoteData = null;
  
  private LinearLayout detailContainer = null;
  
  private TextView priceView = null;
  private TextView changeView = null;
  private TextView volumeView = null;
  private TextView turnoverView = null;
  private TextView ratioView = null;
  
  private LinearLayout labelContainer = null;
  
  private TextView titleLabel = null;
  private TextView dateLabel = null;
  private TextView timeLabel = null;
  private TextView sourceView = null;
  private TextView noteView = null;
  private TextView extraView = null;
  private TextView footerView = null;
  
  /*--------------------------------------------------------------------------------------------------*/
  
  @Override
  public void onAttach(Context context) {
    // The host context is checked after the parent fragment, so when both implement SymbolProvider
    // the context wins.
    super.onAttach(context);
    
    Fragment parent = getParentFragment();
    if (parent instanceof SymbolProvider) {
      symbolProvider = (SymbolProvider) parent;
    }
    if (context instanceof SymbolProvider) {
      symbolProvider = (SymbolProvider) context;
    }
  }
  
  @Override
  public void onDetach() {
    super.onDetach();
    // With the provider cleared, an onDataReady after detach returns early instead of reading a
    // stale host.
    symbolProvider = null;
  }
  
  @Override
  protected int getLayoutId() {
    return R.layout.fragmentSpecialInfo;
  }
  
  @Override
  protected void initViews(LayoutInflater inflater,
                           View rootView) {
    detailContainer = (LinearLayout) rootView.findViewById(R.id.specialInfoDetailLayout);
    priceView = (TextView) rootView.findViewById(R.id.specialInfoPriceText);
    changeView = (TextView) rootView.findViewById(R.id.specialInfoChangeText);
    volumeView = (TextView) rootView.findViewById(R.id.specialInfoVolumeText);
    turnoverView = (TextView) rootView.findViewById(R.id.specialInfoTurnoverText);
    ratioView = (TextView) rootView.findViewById(R.id.specialInfoRatioText);
    labelContainer = (LinearLayout) rootView.findViewById(R.id.specialInfoLabelLayout);
    titleLabel = (TextView) rootView.findViewById(R.id.specialInfoTitleText);
    dateLabel = (TextView) rootView.findViewById(R.id.specialInfoDateText);
    timeLabel = (TextView) rootView.findViewById(R.id.specialInfoTimeText);
    sourceView = (TextView) rootView.findViewById(R.id.specialInfoSourceText);
    noteView = (TextView) rootView.findViewById(R.id.specialInfoNoteText);
    extraView = (TextView) rootView.findViewById(R.id.specialInfoExtraText);
    footerView = (TextView) rootView.findViewById(R.id.specialInfoFooterText);
  }

  @Override
  protected void initChildFragments(FragmentManager childFragmentManager,
                                    View rootView) {
  }
  
  @Override
  protected void setupListeners(View rootView) {
  }
  
  /**
   * Scales each header label together with its value view; the label views are looked up by id
   * here rather than kept as fields, because nothing else in the class touches them.
   */
  @Override
  protected void applyTheme(View rootView,
                            ScreenAdapter scaledScreenAdapter) {
    TextView labelView;
    labelView = (TextView) rootView.findViewById(R.id.specialInfoHeaderLabel);
    scaledScreenAdapter.adaptTextView(labelView);
    labelView = (TextView) rootView.findViewById(R.id.specialInfoPriceLabel);
    scaledScreenAdapter.adaptTextView(labelView);
    scaledScreenAdapter.adaptTextView(priceView);
    labelView = (TextView) rootView.findViewById(R.id.specialInfoChangeLabel);
    scaledScreenAdapter.adaptTextView(labelView);
    scaledScreenAdapter.adaptTextView(changeView);
    labelView = (TextView) rootView.findViewById(R.id.specialInfoVolumeLabel);
    scaledScreenAdapter.adaptTextView(labelView);
    scaledScreenAdapter.adaptTextView(volumeView);
    labelView = (TextView) rootView.findViewById(R.id.specialInfoTurnoverLabel);
    scaledScreenAdapter.adaptTextView(labelView);
    scaledScreenAdapter.adaptTextView(turnoverView);
    labelView = (TextView) rootView.findViewById(R.id.specialInfoRatioLabel);
    scaledScreenAdapter.adaptTextView(labelView);
    scaledScreenAdapter.adaptTextView(ratioView);
    labelView = (TextView) rootView.findViewById(R.id.specialInfoSectionLabel);
    scaledScreenAdapter.adaptTextView(labelView);
    labelView = (TextView) rootView.findViewById(R.id.specialInfoTitleLabel);
    scaledScreenAdapter.adaptTextView(labelView);
    scaledScreenAdapter.adaptTextView(titleLabel);
    labelView = (TextView) rootView.findViewById(R.id.specialInfoDateLabel);
    scaledScreenAdapter.adaptTextView(labelView);
    scaledScreenAdapter.adaptTextView(dateLabel);
    labelView = (TextView) rootView.findViewById(R.id.specialInfoTimeLabel);
    scaledScreenAdapter.adaptTextView(labelView);
    scaledScreenAdapter.adaptTextView(timeLabel);
    labelView = (TextView) rootView.findViewById(R.id.specialInfoSourceLabel);
    scaledScreenAdapter.adaptTextView(labelView);
    scaledScreenAdapter.adaptTextView(sourceView);
    labelView = (TextView) rootView.findViewById(R.id.specialInfoNoteLabel);
    scaledScreenAdapter.adaptTextView(labelView);
    scaledScreenAdapter.adaptTextView(noteView);
    labelView = (TextView) rootView.findViewById(R.id.specialInfoExtraLabel);
    scaledScreenAdapter.adaptTextView(labelView);
    scaledScreenAdapter.adaptTextView(extraView);
    labelView = (TextView) rootView.findViewById(R.id.specialInfoFooterLabel);
    scaledScreenAdapter.adaptTextView(labelView);
    scaledScreenAdapter.adaptTextView(footerView);
  }
  
  /*--------------------------------------------------------------------------------------------------*/
  
  @Override
  
  protected void onDataReady() {
    // Without a provider there is no symbol, so nothing is registered and the views keep whatever
    // text the layout gives them.
    if (symbolProvider == null) {
      return;
    }
    
    serviceId = symbolProvider.getSymbol().getServiceId();
    symbolId = symbolProvider.getSymbol().getSymbolId();
    
    // register, 註冊 QuoteEvent
    requestQueue.regSymbol(serviceId, symbolId);
    
    // 取得這個個股的報價資料
    symbolData = requestQueue.getData(serviceId, symbolId);
    // Stored alongside the quote for the same service and symbol pair.
    quoteData = requestQueue.getMarketStatus(serviceId, symbolId);
    
    // Fills the views at once instead of waiting for the first quote event.
    updateInfo();
  }
  
  @Override
  
  protected void onQuoteDisconnected() {
    // symbolId stays null until onDataReady has run, so a disconnect before then makes no
    // unregister call.
    if (symbolId != null) {
      // unregister, 取消註冊 QuoteEvent
      requestQueue.unRegSymbol(serviceId, symbolId);
    }
  }
  
  /*--------------------------------------------------------------------------------------------------*/

  @Override
  public void onQuoteUpdate(byte serviceID, String symbolID,
                                 ArrayList<Integer> dirtyFields) {
    // The service id is compared by value and the symbol id with equals, so events for any other
    // symbol are ignored.
    if (serviceID == serviceId && symbolID.equals(symbolId)) {
      // 刷新畫面
      updateInfo();
    }
  }
  
  @Override
  public void onQuoteConnectFailed() {
  }
  
  @Override
  public void onListUpdate(byte serviceID,
                               String symbolID,
                               ArrayList<Integer> dirtyFields) {
    // List events are filtered by the same service and symbol pair as quote events.
    if (serviceID == serviceId && symbolID.equals(symbolId)) {
      // 刷新畫面
      updateInfo();
    }
  }
  
  /**
   * The three header labels are always written from fields 108, 109 and 110. The five value views
   * get fields 113, 114, 115, 111 and 112, in that order, only when a ChangeFormatter built from
   * the same quote reports valid; otherwise each of them shows "-". It expects onDataReady to have
   * set symbolData.
   */
  private void updateInfo() {
    titleLabel.setText(symbolData.getDisplayText(108));
    dateLabel.setText(symbolData.getDisplayText(109));
    timeLabel.setText(symbolData.getDisplayText(110));
    ChangeFormatter formatter = new ChangeFormatter(symbolData);
    if (true == formatter.isValid()) {
      priceView.setText(symbolData.getDisplayText(113));
      changeView.setText(symbolData.getDisplayText(114));
      volumeView.setText(symbolData.getDisplayText(115));
      turnoverView.setText(symbolData.getDisplayText(111));
      ratioView.setText(symbolData.getDisplayText(112));
    } else {
      priceView.setText("-");
      changeView.setText("-");
      volumeView.setText("-");
      turnoverView.setText("-");
      ratioView.setText("-");
      
    }
  }
  
  /*--------------------------------------------------------------------------------------------------*/
  
}
