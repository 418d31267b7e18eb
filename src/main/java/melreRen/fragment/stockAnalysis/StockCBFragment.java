/*
 * Shows a grid of quote fields for the host's symbol, delivered as a CompanyInfo after a request
 * to analysisService. onAttach finds a CbHost in the parent fragment or the activity. onDataReady
 * sends the request with the host's symbol id, hides the grid behind messageText and starts a
 * ten-second timer. A quote arriving through onCbQuote cancels the timer, shows the grid and fills
 * it. onRequestError cancels the timer and keeps the grid hidden with an error message. If neither
 * arrives, the timer shows the grid anyway.
 */
package melreRen.fragment.stockAnalysis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.dataset.CompanyInfo;
import app.log.DebugLog;
import com.midero.wellaBex.R;

import com.midero.aBkManager.dataobj.SymbolObj;

import layout.ScreenAdapter;

import java.util.Timer;
import java.util.TimerTask;

import melreRen.base.MBkUIFragment;

/**
 * 分析_CB_可轉債Fragment
 */
public class StockCBFragment extends MBkUIFragment {

  // ==================== 內部介面 ====================

  /** 提供商品物件給此 Fragment 的 Host 介面 */
  public interface CbHost {
    /**
     * Supplies the symbol whose id onDataReady sends with the request.
     */
    SymbolObj getSymbolObj();
    /**
     * Height applied to every label, every value view and the row layout. A value of 0 leaves the
     * layout heights unchanged.
     */
    int getRowHeight();
  }

  // ==================== 資料成員 ====================

  private String       symbolId = "";
  /**
   * The pending timeout, or null when none is pending. startTimeout and cancelTimeout keep at most
   * one pending at a time.
   */
  private Timer        timeoutTimer = null;
  /**
   * Set in onAttach and cleared in onDetach. While it is null, onDataReady sends no request and
   * applyTheme sets no row heights.
   */
  private CbHost       host;
  /**
   * Shown instead of the grid while waiting for data and after an error. setContentVisible
   * switches it against contentLayout.
   */
  private TextView     messageText = null;
  private RelativeLayout contentLayout = null;
  private LinearLayout cbRowLayout = null;
  /**
   * Label column. applyRowHeights sets each label's height, and applyTheme copies that height to
   * the matching value view as its minimum height.
   */
  private TextView     cbNameLabel = null;
  private TextView     cbCodeLabel = null;
  private TextView     cbPriceLabel = null;
  private TextView     cbChangeLabel = null;
  private TextView     cbHighLabel = null;
  private TextView     cbLowLabel = null;
  private TextView     cbVolumeLabel = null;
  private TextView     cbDateLabel = null;
  private TextView     cbTimeLabel = null;
  private TextView     cbOpenLabel = null;
  private TextView     cbPrevCloseLabel = null;
  private TextView     cbBidLabel = null;
  private TextView     cbAskLabel = null;
  private TextView     cbBidVolumeLabel = null;
  private TextView     cbAskVolumeLabel = null;
  private TextView     cbLimitUpLabel = null;
  private TextView     cbLimitDownLabel = null;
  private TextView     cbConvertPriceLabel = null;
  private TextView     cbPremiumLabel = null;
  private TextView     cbParityLabel = null;
  private TextView     cbMaturityLabel = null;
  private TextView     cbIssueLabel = null;
  /**
   * A unit label with no value view of its own. It gets the row height and the scaling, but its
   * height is not copied to any value view.
   */
  private TextView     cbVolumeUnitLabel = null;
  /**
   * Value column, filled by renderCbGridBasic and renderCbGridExtra whenever a quote arrives.
   */
  private TextView     cbNameText = null;
  private TextView     cbCodeText = null;
  private TextView     cbPriceText = null;
  private TextView     cbChangeText = null;
  private TextView     cbHighText = null;
  private TextView     cbLowText = null;
  private TextView     cbVolumeText = null;
  private TextView     cbDateText = null;
  private TextView     cbTimeText = null;
  private TextView     cbOpenText = null;
  private TextView     cbPrevCloseText = null;
  private TextView     cbBidText = null;
  private TextView     cbAskText = null;
  private TextView     cbBidVolumeText = null;
  private TextView     cbAskVolumeText = null;
  private TextView     cbLimitUpText = null;
  private TextView     cbLimitDownText = null;
  private TextView     cbConvertPriceText = null;
  private TextView     cbPremiumText = null;
  private TextView     cbParityText = null;
  private TextView     cbMaturityText = null;
  private TextView     cbIssueText = null;

  // ==================== 私有方法 ====================

  /** 繪出可轉債基本資料 */
  private void renderCbGridBasic(CompanyInfo updateInfo) {
    // Most fields go to their views unchanged; only the date and the time are reshaped below.
    cbNameText.setText(updateInfo.name);
    cbCodeText.setText(updateInfo.code);
    cbPriceText.setText(updateInfo.price);
    cbChangeText.setText(updateInfo.change);
    cbHighText.setText(updateInfo.high);
    cbLowText.setText(updateInfo.low);
    cbVolumeText.setText(updateInfo.volume);
    // A date without a slash gets slashes after its fourth and sixth characters. "YYYYMMDD"
    // becomes "YYYY/MMDD" after the first insert, then "YYYY/MM/DD", because index 7 counts the
    // slash just added. A slash-free date shorter than six characters makes insert throw
    // StringIndexOutOfBoundsException.
    if ( updateInfo.date != null ) {
      StringBuffer date = new StringBuffer(updateInfo.date);
      if ( !updateInfo.date.contains("/") ) {
        date.insert(4, "/");
        date.insert(7, "/");
      }
      cbDateText.setText(date);
    } else {
      // TextView treats null text as empty, so a missing date clears the value from an earlier
      // quote.
      cbDateText.setText(null);
    }
    if ( updateInfo.time != null ) {
      // Only the part before the first space is kept. A time string without a space is shown
      // as it is.
      int nExchSecIdx = updateInfo.time.indexOf(" ");
      // Example: "HH:MM:SS XX" is shown as "HH:MM:SS".
      cbTimeText.setText(nExchSecIdx < 0 ? updateInfo.time : updateInfo.time.substring(0, nExchSecIdx));
    } else {
      cbTimeText.setText(null);
    }
  }

  /** 繪出可轉債附加資料 */
  private void renderCbGridExtra(CompanyInfo updateInfo) {
    // Fills the remaining value views. Its only caller in this class is onCbQuote, which calls it
    // right after renderCbGridBasic.
    cbOpenText.setText(updateInfo.open);
    cbPrevCloseText.setText(updateInfo.prevClose);
    cbBidText.setText(updateInfo.bid);
    cbAskText.setText(updateInfo.ask);
    cbBidVolumeText.setText(updateInfo.bidVolume);
    cbAskVolumeText.setText(updateInfo.askVolume);
    cbLimitUpText.setText(updateInfo.limitUp);
  cbLimitDownText.setText(updateInfo.limitDown);
  cbConvertPriceText.setText(updateInfo.convertPrice);
  cbPremiumText.setText(updateInfo.premium);
  cbParityText.setText(updateInfo.parity);
  cbMaturityText.setText(updateInfo.maturity);
  cbIssueText.setText(updateInfo.issue);
}

  /** 設定頁面中表格顯示或隱藏 */
  private void setContentVisible( boolean isVisible ){
    // false shows messageText and removes the grid from the layout with GONE rather than
    // INVISIBLE; true does the reverse.
    if ( !isVisible ){
      messageText.setVisibility(View.VISIBLE);
      contentLayout.setVisibility(View.GONE);
    }else{
      messageText.setVisibility(View.GONE);
      contentLayout.setVisibility(View.VISIBLE);
    }
  }

  /** 設定各列高度 */
  private void applyRowHeights() {
    // Needs a non-null host. applyTheme, the only caller, checks for one first.
    int nRowHeight = host.getRowHeight();
    // Zero means the host supplies no height, so the heights from the layout file stay.
    if ( nRowHeight == 0 ) return;
    cbNameLabel.getLayoutParams().height = nRowHeight;
    cbCodeLabel.getLayoutParams().height = nRowHeight;
    cbPriceLabel.getLayoutParams().height = nRowHeight;
    cbChangeLabel.getLayoutParams().height = nRowHeight;
    cbHighLabel.getLayoutParams().height = nRowHeight;
    cbLowLabel.getLayoutParams().height = nRowHeight;
    cbVolumeLabel.getLayoutParams().height = nRowHeight;
    cbVolumeUnitLabel.getLayoutParams().height = nRowHeight;
    cbDateLabel.getLayoutParams().height = nRowHeight;
    cbTimeLabel.getLayoutParams().height = nRowHeight;
    cbOpenLabel.getLayoutParams().height = nRowHeight;
    cbPrevCloseLabel.getLayoutParams().height = nRowHeight;
    cbBidLabel.getLayoutParams().height = nRowHeight;
    cbAskLabel.getLayoutParams().height = nRowHeight;
    cbBidVolumeLabel.getLayoutParams().height = nRowHeight;
    cbAskVolumeLabel.getLayoutParams().height = nRowHeight;
    cbLimitUpLabel.getLayoutParams().height = nRowHeight;
    cbLimitDownLabel.getLayoutParams().height = nRowHeight;
    cbConvertPriceLabel.getLayoutParams().height = nRowHeight;
    cbPremiumLabel.getLayoutParams().height = nRowHeight;
    cbParityLabel.getLayoutParams().height = nRowHeight;
    cbMaturityLabel.getLayoutParams().height = nRowHeight;
    cbIssueLabel.getLayoutParams().height = nRowHeight;
    // The row layout gets the height too, and applyTheme later uses that height as the minimum
    // height of cbVolumeText.
    cbRowLayout.getLayoutParams().height = nRowHeight;
    cbNameText.getLayoutParams().height = nRowHeight;
    cbCodeText.getLayoutParams().height = nRowHeight;
    cbPriceText.getLayoutParams().height = nRowHeight;
    cbChangeText.getLayoutParams().height = nRowHeight;
    cbHighText.getLayoutParams().height = nRowHeight;
    cbLowText.getLayoutParams().height = nRowHeight;
    cbVolumeText.getLayoutParams().height = nRowHeight;
    cbDateText.getLayoutParams().height = nRowHeight;
    cbTimeText.getLayoutParams().height = nRowHeight;
    cbOpenText.getLayoutParams().height = nRowHeight;
    cbPrevCloseText.getLayoutParams().height = nRowHeight;
    cbBidText.getLayoutParams().height = nRowHeight;
    cbAskText.getLayoutParams().height = nRowHeight;
    cbBidVolumeText.getLayoutParams().height = nRowHeight;
    cbAskVolumeText.getLayoutParams().height = nRowHeight;
    cbLimitUpText.getLayoutParams().height = nRowHeight;
    cbLimitDownText.getLayoutParams().height = nRowHeight;
    cbConvertPriceText.getLayoutParams().height = nRowHeight;
    cbPremiumText.getLayoutParams().height = nRowHeight;
    cbParityText.getLayoutParams().height = nRowHeight;
    cbMaturityText.getLayoutParams().height = nRowHeight;
    cbIssueText.getLayoutParams().height = nRowHeight;
  }

  /** 開始等候資料逾時計時器 */
  private void startTimeout() {
    // Cancels any earlier timer first, so only one timeout can be pending at a time.
    cancelTimeout();
    timeoutTimer = new Timer();
    // java.util.Timer runs its task on its own background thread, so the view change is posted to
    // the UI thread.
    timeoutTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // A detached fragment has no activity, and the task then does nothing.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // On timeout the grid is shown even though no quote has arrived, with whatever the
            // value views already hold.
            setContentVisible(true);
          }
        });
      }
    }, 10000L); // 10 seconds
  }

  /** 取消等候資料逾時計時器 */
  private void cancelTimeout() {
    // Once the field is null, further calls return at once.
    if (timeoutTimer == null) return;
    // Timer.cancel discards the scheduled task if it has not run yet and ends the timer's thread.
    timeoutTimer.cancel();
    timeoutTimer = null;
  }

  // ==================== 公開方法 ====================

  /** 收到可轉債報價回呼 */
  public void onCbQuote(CompanyInfo updateInfo) {
    // The pending timeout is dropped as soon as a quote arrives, before the grid is shown and
    // filled.
    cancelTimeout();
    setContentVisible(true);
    renderCbGridBasic(updateInfo);
    renderCbGridExtra(updateInfo);
  }

  public void onNoData() {

  }

  // ==================== 生命週期方法 ====================

  @Override

  protected void onDataReady() {
    // Without a host or a symbol, nothing is requested, the grid's visibility is unchanged and no
    // timer starts.
    if (host == null) {
      return;
    }
    if (host.getSymbolObj() == null) {
      return;
    }
    symbolId = host.getSymbolObj().getSymbolId();
    // The request goes out first, and then the grid is hidden and the timer started. The answer
    // comes back later through onCbQuote or onRequestError.
    analysisService.requestStockAnalysisCB(symbolId);
    setContentVisible(false);
    startTimeout();
  }

  @Override

  protected void onQuoteDisconnected() {
    // Stops the timer first, so the timeout cannot show the grid, and then calls
    // stopStockAnalysisCB on the service.
    cancelTimeout();
    analysisService.stopStockAnalysisCB();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.d2;
  }

  @Override
  protected void initViews(LayoutInflater inflater, View view) {
    cbNameLabel = (TextView) view.findViewById(R.id.P2);
    cbCodeLabel = (TextView) view.findViewById(R.id.O2);
    cbPriceLabel = (TextView) view.findViewById(R.id.S2);
    cbChangeLabel = (TextView) view.findViewById(R.id.K2);
    cbHighLabel = (TextView) view.findViewById(R.id.U2);
    cbLowLabel = (TextView) view.findViewById(R.id.T2);
    cbVolumeLabel = (TextView) view.findViewById(R.id.B2);
    cbVolumeUnitLabel = (TextView) view.findViewById(R.id.C2);
    cbDateLabel = (TextView) view.findViewById(R.id.H2);
    cbTimeLabel = (TextView) view.findViewById(R.id.M2);
    cbOpenLabel = (TextView) view.findViewById(R.id.L2);
    cbPrevCloseLabel = (TextView) view.findViewById(R.id.N2);
    cbBidLabel = (TextView) view.findViewById(R.id.W2);
    cbAskLabel = (TextView) view.findViewById(R.id.J2);
    cbBidVolumeLabel = (TextView) view.findViewById(R.id.V2);
    cbAskVolumeLabel = (TextView) view.findViewById(R.id.F2);
    cbLimitUpLabel = (TextView) view.findViewById(R.id.G2);
    cbLimitDownLabel = (TextView) view.findViewById(R.id.I2);
    cbConvertPriceLabel = (TextView) view.findViewById(R.id.X2);
    cbPremiumLabel = (TextView) view.findViewById(R.id.D2);
    cbParityLabel = (TextView) view.findViewById(R.id.E2);
    cbMaturityLabel = (TextView) view.findViewById(R.id.Q2);
    cbIssueLabel = (TextView) view.findViewById(R.id.R2);
    cbNameText = (TextView) view.findViewById(R.id.Pn);
    cbCodeText = (TextView) view.findViewById(R.id.On);
    cbPriceText = (TextView) view.findViewById(R.id.Sn);
    cbChangeText = (TextView) view.findViewById(R.id.Kn);
    cbHighText = (TextView) view.findViewById(R.id.Un);
    cbLowText = (TextView) view.findViewById(R.id.Tn);
    cbVolumeText = (TextView) view.findViewById(R.id.Cn);
    cbDateText = (TextView) view.findViewById(R.id.Hn);
    cbTimeText = (TextView) view.findViewById(R.id.Mn);
    cbOpenText = (TextView) view.findViewById(R.id.Ln);
    cbPrevCloseText = (TextView) view.findViewById(R.id.Nn);
    cbBidText = (TextView) view.findViewById(R.id.Wn);
    cbAskText = (TextView) view.findViewById(R.id.Jn);
    cbBidVolumeText = (TextView) view.findViewById(R.id.Vn);
    cbAskVolumeText = (TextView) view.findViewById(R.id.Fn);
    cbLimitUpText = (TextView) view.findViewById(R.id.Gn);
    cbLimitDownText = (TextView) view.findViewById(R.id.In);
    cbConvertPriceText = (TextView) view.findViewById(R.id.Xn);
    cbPremiumText = (TextView) view.findViewById(R.id.Dn);
    cbParityText = (TextView) view.findViewById(R.id.En);
    cbMaturityText = (TextView) view.findViewById(R.id.Qn);
    cbIssueText = (TextView) view.findViewById(R.id.Rn);
    // messageText and contentLayout are the two views that setContentVisible switches.
    messageText = (TextView) view.findViewById(R.id.cp);
    cbRowLayout = (LinearLayout) view.findViewById(R.id.r8);
    contentLayout = (RelativeLayout) view.findViewById(R.id.wb);
  }

  @Override
  protected void initChildFragments(FragmentManager fm, View root) {

  }

  @Override
  protected void setupListeners(View root) {

  }

  @Override
  protected void applyTheme(View root, ScreenAdapter styler) {
    // Row heights are set before the views are scaled. The setMinHeight calls below read the
    // heights after scaling, so they see whatever the adapter left.
    if ( host != null ) applyRowHeights();
    styler.adaptTextView(cbNameLabel);
    styler.adaptTextView(cbCodeLabel);
    styler.adaptTextView(cbPriceLabel);
    styler.adaptTextView(cbChangeLabel);
    styler.adaptTextView(cbHighLabel);
    styler.adaptTextView(cbLowLabel);
    styler.adaptTextView(cbVolumeLabel);
    styler.adaptTextView(cbVolumeUnitLabel);
    styler.adaptTextView(cbDateLabel);
    styler.adaptTextView(cbTimeLabel);
    styler.adaptTextView(cbOpenLabel);
    styler.adaptTextView(cbPrevCloseLabel);
    styler.adaptTextView(cbBidLabel);
    styler.adaptTextView(cbAskLabel);
    styler.adaptTextView(cbBidVolumeLabel);
    styler.adaptTextView(cbAskVolumeLabel);
    styler.adaptTextView(cbLimitUpLabel);
    styler.adaptTextView(cbLimitDownLabel);
    styler.adaptTextView(cbConvertPriceLabel);
    styler.adaptTextView(cbPremiumLabel);
    styler.adaptTextView(cbParityLabel);
    styler.adaptTextView(cbMaturityLabel);
    styler.adaptTextView(cbIssueLabel);
    styler.adaptView(cbRowLayout);
    styler.adaptTextView(cbNameText);
    styler.adaptTextView(cbCodeText);
    styler.adaptTextView(cbPriceText);
    styler.adaptTextView(cbChangeText);
    styler.adaptTextView(cbHighText);
    styler.adaptTextView(cbLowText);
    styler.adaptTextView(cbVolumeText);
    styler.adaptTextView(cbDateText);
    styler.adaptTextView(cbTimeText);
    styler.adaptTextView(cbOpenText);
    styler.adaptTextView(cbPrevCloseText);
    styler.adaptTextView(cbBidText);
    styler.adaptTextView(cbAskText);
    styler.adaptTextView(cbBidVolumeText);
    styler.adaptTextView(cbAskVolumeText);
    styler.adaptTextView(cbLimitUpText);
    styler.adaptTextView(cbLimitDownText);
    styler.adaptTextView(cbConvertPriceText);
    styler.adaptTextView(cbPremiumText);
    styler.adaptTextView(cbParityText);
    styler.adaptTextView(cbMaturityText);
    styler.adaptTextView(cbIssueText);
    // Each value view gets its label's final height as its minimum height. cbVolumeText takes the
    // row layout's height instead.
    cbNameText.setMinHeight(cbNameLabel.getLayoutParams().height);
    cbCodeText.setMinHeight(cbCodeLabel.getLayoutParams().height);
    cbPriceText.setMinHeight(cbPriceLabel.getLayoutParams().height);
    cbChangeText.setMinHeight(cbChangeLabel.getLayoutParams().height);
    cbHighText.setMinHeight(cbHighLabel.getLayoutParams().height);
    cbLowText.setMinHeight(cbLowLabel.getLayoutParams().height);
    cbVolumeText.setMinHeight(cbRowLayout.getLayoutParams().height);
    cbDateText.setMinHeight(cbDateLabel.getLayoutParams().height);
    cbTimeText.setMinHeight(cbTimeLabel.getLayoutParams().height);
    cbOpenText.setMinHeight(cbOpenLabel.getLayoutParams().height);
    cbPrevCloseText.setMinHeight(cbPrevCloseLabel.getLayoutParams().height);
    cbBidText.setMinHeight(cbBidLabel.getLayoutParams().height);
    cbAskText.setMinHeight(cbAskLabel.getLayoutParams().height);
    cbBidVolumeText.setMinHeight(cbBidVolumeLabel.getLayoutParams().height);
    cbAskVolumeText.setMinHeight(cbAskVolumeLabel.getLayoutParams().height);
    cbLimitUpText.setMinHeight(cbLimitUpLabel.getLayoutParams().height);
    cbLimitDownText.setMinHeight(cbLimitDownLabel.getLayoutParams().height);
    cbConvertPriceText.setMinHeight(cbConvertPriceLabel.getLayoutParams().height);
    cbPremiumText.setMinHeight(cbPremiumLabel.getLayoutParams().height);
    cbParityText.setMinHeight(cbParityLabel.getLayoutParams().height);
    cbMaturityText.setMinHeight(cbMaturityLabel.getLayoutParams().height);
    cbIssueText.setMinHeight(cbIssueLabel.getLayoutParams().height);
  }

  // ==================== Fragment 生命週期 ====================

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
    Fragment parent = getParentFragment ();

    // The activity is checked second, so an activity implementing CbHost wins over a parent
    // fragment that also implements it.
    if ( parent instanceof CbHost) {
      host = (CbHost) parent;
    }
    if (activity instanceof CbHost) {
      host = (CbHost) activity;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so that, after detaching, onDataReady and applyTheme make no calls on the host.
    host = null;
  }

  public void onRequestError() {
    // An error replaces the message text and keeps the grid hidden. The timeout timer is
    // cancelled here, so it cannot show the grid later.
    cancelTimeout();
    DebugLog.error("RDLOG", "[StockCBFragment][onRequestStockAnalysisCBError]");
    // onDataReady does not reset this text, so after an error it stays in messageText during later
    // waits.
    messageText.setText("查無資料！");
    setContentVisible(false);
  }
}
