/*
 * Shows a fixed panel of trading-warning labels for one symbol and turns each label red when its
 * code appears among the reason codes in the symbol's current quote. onAttach finds a SymbolHost
 * in the parent fragment or the activity. onDataReady uses that host to fetch the SymbolInfo,
 * builds the warnItems table from the views bound in initViews, and runs refreshWarnings. Every
 * quote update and every list update runs refreshWarnings again. applyTheme stores the scaled
 * screen adapter in styler, which refreshWarnings needs for text sizing. Two label pairs,
 * code219Text/code219ReasonText and code220Text/code220ReasonText, each show whichever of two
 * alternative codes is present, with its reason text beside it.
 */
package melreRen.fragment.stockAnalysis;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.colors.SymbolColors;
import com.midero.wellaBex.R;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.EnumItemNoTradeCodeWarnMsgDefine;
import com.midero.aBkManager.symbol.SymbolInfo;

import ui.TextSizer;
import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

/**
 * 速報_分析_當日資訊顯示畫面Fragment
 */
public class StockBulletinInfoFragment extends MBkUIFragment {

  // ==================== 內部類別 ====================

  /** 警告項目資料結構，綁定 TextView 與對應的警告代碼 */
  class WarnItem {
    /**
     * The view whose text and color this entry drives. Several entries can share one view:
     * code219Text and code220Text each appear twice in warnItems.
     */
    TextView textView;
    /**
     * The code string has two uses: it is the label's default text, and it is the token compared
     * against the split reason codes, where a match turns the view red.
     */
    String   text;

    WarnItem(TextView textView, String text) {
      this.textView = textView;
      this.text     = text;
    }
  }

  // ==================== 內部介面 ====================

  /** 提供商品物件給此 Fragment 的 Host 介面 */
  public interface SymbolHost {
    /**
     * Read in onDataReady for the service id and the symbol id of the fetch. refreshWarnings also
     * reads it, and service id 122 turns code685Text red.
     */
    SymbolObj getSymbolObj();
  }

  // ==================== 資料成員 ====================

  private SymbolHost host = null;
  /**
   * Bound in initViews and only resized by applyTheme; refreshWarnings never touches the container
   * or the row layouts.
   */
  private RelativeLayout containerLayout = null;
  private LinearLayout warnRowLayout1 = null;
  private LinearLayout warnRowLayout2 = null;
  private LinearLayout warnRowLayout3 = null;
  private LinearLayout warnRowLayout4 = null;
  private LinearLayout warnRowLayout5 = null;
  private LinearLayout warnRowLayout6 = null;
  private LinearLayout warnRowLayout7 = null;
  private LinearLayout warnRowLayout8 = null;
  /**
   * Warning labels bound in initViews; initWarnItems pairs each one with a code string.
   */
  private TextView     code145Bit0Text = null;
  private TextView     code218Bit5Text = null;
  private TextView     code145Bit1Text = null;
  private TextView     code218Bit6Text = null;
  private TextView     code145Bit4Text = null;
  private TextView     code145Bit8Text = null;
  private TextView     code145Bit5Text = null;
  private TextView     code219Text = null;
  /**
   * Reason texts beside code219Text and code220Text. Every refresh clears them, and matching
   * tokens fill them from display fields 97 or 44 and 98 or 45.
   */
  private TextView     code219ReasonText = null;
  private TextView     code145Bit11Text = null;
  private TextView     code220Text = null;
  private TextView     code220ReasonText = null;
  private TextView     code145Bit12Text = null;
  private TextView     code685Text = null;
  /**
   * The scaled adapter stored by applyTheme. refreshWarnings calls scaleX on it for each entry, so
   * applyTheme has to run before the first refresh.
   */
  private ScreenAdapter styler = null;
  /**
   * Quote record for the host's symbol, fetched in onDataReady. While it is null, refreshWarnings
   * returns without changing any view.
   */
  private SymbolInfo   quoteData = null;
  /**
   * Passed to styler.scaleX to get the base size handed to TextSizer.applyTextSize.
   */
  private int          styleIndex = 100;
  /**
   * Filled by initWarnItems in the order it adds entries; refreshWarnings walks the list in that
   * same order.
   */
  private ArrayList<WarnItem>  warnItems = new ArrayList<WarnItem>();

  // ==================== 初始化 ====================

  /** 建立警告項目對應表 */
  private void initWarnItems() {
    warnItems.add(new WarnItem( code145Bit0Text, EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit0.toString() ));
    warnItems.add(new WarnItem( code145Bit1Text, EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit1.toString() ));
    warnItems.add(new WarnItem( code145Bit4Text, EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit4.toString() ));
    warnItems.add(new WarnItem( code145Bit5Text, EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit5.toString() ));
    warnItems.add(new WarnItem( code145Bit8Text, EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit8.toString() ));
    warnItems.add(new WarnItem( code145Bit11Text, EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit11.toString() ));
    warnItems.add(new WarnItem( code145Bit12Text, EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit12.toString() ));
    warnItems.add(new WarnItem( code218Bit5Text, EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode218_Bit5.toString() ));
    warnItems.add(new WarnItem( code218Bit6Text, EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode218_Bit6.toString() ));
    warnItems.add(new WarnItem( code145Bit8Text, EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode218_Bit4.toString() ));
    // The 849 and 219 codes share code219Text, and the 850 and 220 codes share code220Text.
    // refreshWarnings decides which code of each pair the label shows.
    warnItems.add(new WarnItem( code219Text, EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode849.toString() ));
    warnItems.add(new WarnItem( code220Text, EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode850.toString() ));
    warnItems.add(new WarnItem( code219Text, EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode219.toString() ));
    warnItems.add(new WarnItem( code220Text, EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode220.toString() ));
    warnItems.add(new WarnItem( code685Text, EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode685.toString() ));
  }

  /** 依報價資料刷新各警告提示文字 */
  private void refreshWarnings() {
    // quoteData is null when there was no host at onDataReady or the fetch returned null; every
    // label then stays as it was.
    if ( quoteData == null ) {
      return;
    }
    // Builds one space-separated string: field 43, then each non-empty field among 96, 97, 98, 44
    // and 45, then field 99. Example: 43 = "A", 97 = "B", 99 = "C" and the rest empty gives "A B
    // C". With 99 also empty it gives "A B ", and the trim below drops the trailing space.
    String sBulletinReasonCode = quoteData.getText(43) + " ";
    sBulletinReasonCode += ( quoteData.getText(96).isEmpty()
                             ? "" : quoteData.getText(96) + " " ) ;
    sBulletinReasonCode += ( quoteData.getText(97).isEmpty()
                             ? "" : quoteData.getText(97) + " " ) ;
    sBulletinReasonCode += ( quoteData.getText(98).isEmpty()
                             ? "" : quoteData.getText(98) + " " ) ;
    sBulletinReasonCode += ( quoteData.getText(44).isEmpty()
                             ? "" : quoteData.getText(44) + " " ) ;
    sBulletinReasonCode += ( quoteData.getText(45).isEmpty()
                             ? "" : quoteData.getText(45) + " " ) ;
    sBulletinReasonCode += quoteData.getText(99);

    // Trims and then splits on single spaces, so the example above becomes ["A", "B", "C"]. If
    // every field is empty, the result is a single empty token.
    String[] arrayBulletin = sBulletinReasonCode.trim().split(" ");

    // The loop skips these two labels when it resets colors, so their color is reset here. Their
    // reason texts are also cleared here, before any token can fill them again.
    code219Text.setTextColor(SymbolColors.colorDarkGray);
    code220Text.setTextColor(SymbolColors.colorDarkGray);
    code219ReasonText.setText("");
    code220ReasonText.setText("");

    // For each entry, resets its label unless the label is one of the shared 219/220 labels,
    // resizes it, and then scans every token. The scan turns the label red on a match and sets the
    // 219/220 label and reason for codes that use those views.
    for (int i = 0; i < warnItems.size(); i++) {
      WarnItem item = warnItems.get(i);
      // The 219/220 labels are not reset here. Their text depends on which code of each pair is
      // present, and the token branches below set it.
      if (item.textView.getId() != code219Text.getId() && item.textView.getId() != code220Text.getId()) {
        item.textView.setText(item.text);
        item.textView.setTextColor(SymbolColors.colorDarkGray);
      }
      // Runs for every entry on every refresh, so a view listed twice is sized twice. It needs
      // styler to be set already.
      TextSizer.applyTextSize( styler, item.textView, styler.scaleX(styleIndex), 16.0, 14.0);
      for (String bulletinReason : arrayBulletin) {
        // Red only marks a match. The next refresh returns the color to dark gray, through the
        // reset at the top of the loop or, for the 219/220 labels, the reset before the loop.
        if ( bulletinReason.equals(item.text) ) {
          item.textView.setTextColor(SymbolColors.colorRed);
        }
        // These branches do not depend on item, so they repeat for every entry with the same
        // result. When tokens for both codes of a pair are present, the later token in the array
        // sets the label and the reason. Example: the ItemNoTradeCode219 token followed by the
        // ItemNoTradeCode849 token leaves code219Text showing the 849 code, with the display text
        // of field 44.
        if ( bulletinReason.equals (EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode219.toString()) ) {
          code219Text.setText ( EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode219.toString() );
          code219ReasonText.setText(quoteData.getDisplayText(97));
          code219ReasonText.setTextColor(Color.WHITE);
        } else if (bulletinReason.equals(EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode220.toString()) ) {
          code220Text.setText ( EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode220.toString() );
          code220ReasonText.setText(quoteData.getDisplayText(98));
          code220ReasonText.setTextColor(Color.WHITE);
        } else if (bulletinReason.equals (EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode849.toString() ) ) {
          code219Text.setText ( EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode849.toString() );
          code219ReasonText.setText(quoteData.getDisplayText(44));
          code219ReasonText.setTextColor(Color.WHITE);
        } else if (bulletinReason.equals (EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode850.toString() ) ) {
          code220Text.setText ( EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode850.toString() );
          code220ReasonText.setText(quoteData.getDisplayText(45));
          code220ReasonText.setTextColor(Color.WHITE);
        }
      }
    }
    // A label with no text gets the pair's default code in dark gray. The loop never clears these
    // two labels, so text set on an earlier refresh stays in place.
    if (code219Text.getText().toString().isEmpty()) {
      code219Text.setTextColor(SymbolColors.colorDarkGray);
      code219Text.setText(EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode219.toString());
    }
    // The default for code220Text depends on whether code219Text is empty, checked after the step
    // above has run.
    if ( code220Text.getText ().toString().isEmpty() ) {
      code220Text.setTextColor(SymbolColors.colorDarkGray);
      code220Text.setText ( (code219Text.getText().toString().isEmpty() ) ?
                                EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode220.toString () : EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode850.toString () );
    }
    // This check comes after the loop because the loop resets code685Text to dark gray. With
    // service id 122 the label turns red whether or not its code is among the tokens.
    if (host != null && host.getSymbolObj ().getServiceId () == 122) {
      code685Text.setTextColor(SymbolColors.colorRed);
    }
  }

  // ==================== 生命週期方法 ====================

  @Override
  public void onQuoteUpdate(byte eServiceId, String symbolId, ArrayList<Integer> updateIndices) {
    // Any quote update redraws every label; updateIndices is not consulted.
    refreshWarnings();
  }

  public void onNoData() {

  }

  @Override
  public void onListUpdate(byte eServiceId, String symbolId, ArrayList<Integer> updateIndices) {
    // List updates redraw the whole panel in the same way as quote updates.
    refreshWarnings();
  }

  @Override

  protected void onDataReady() {
    // Without a host, quoteData stays null, so refreshWarnings returns at once, although
    // initWarnItems still runs.
    if ( host != null ) {
      quoteData = requestQueue.getData(host.getSymbolObj().getServiceId(), host.getSymbolObj().getSymbolId());
    }
    // initWarnItems must come first, because refreshWarnings walks the list it fills.
    initWarnItems();
    refreshWarnings();
  }

  @Override

  protected void onQuoteDisconnected() {
  }

  @Override
  protected int getLayoutId() {
    return R.layout.T1;
  }

  @Override
  protected void initViews(LayoutInflater inflater, View view) {
    containerLayout = (RelativeLayout) view.findViewById(R.id.e2);
    warnRowLayout1 = (LinearLayout) view.findViewById(R.id.a2);
    warnRowLayout2 = (LinearLayout) view.findViewById(R.id.d2);
    warnRowLayout3 = (LinearLayout) view.findViewById(R.id.c2);
    warnRowLayout4 = (LinearLayout) view.findViewById(R.id.Y1);
    warnRowLayout5 = (LinearLayout) view.findViewById(R.id.Z1);
    warnRowLayout6 = (LinearLayout) view.findViewById(R.id.W1);
    warnRowLayout7 = (LinearLayout) view.findViewById(R.id.X1);
    warnRowLayout8 = (LinearLayout) view.findViewById(R.id.b2);
    code145Bit0Text = (TextView) view.findViewById(R.id.f2);
    code218Bit5Text = (TextView) view.findViewById(R.id.k2);
    code145Bit1Text = (TextView) view.findViewById(R.id.l2);
    code218Bit6Text = (TextView) view.findViewById(R.id.m2);
    code145Bit4Text = (TextView) view.findViewById(R.id.n2);
    code145Bit8Text = (TextView) view.findViewById(R.id.o2);
    code145Bit5Text = (TextView) view.findViewById(R.id.p2);
    code219Text = (TextView) view.findViewById(R.id.q2);
    code219ReasonText = (TextView) view.findViewById(R.id.r2);
    code145Bit11Text = (TextView) view.findViewById(R.id.s2);
    code220Text = (TextView) view.findViewById(R.id.g2);
    code220ReasonText = (TextView) view.findViewById(R.id.h2);
    code145Bit12Text = (TextView) view.findViewById(R.id.i2);
    code685Text = (TextView) view.findViewById(R.id.j2);
  }

  @Override
  protected void initChildFragments(FragmentManager fm, View root) {

  }

  @Override
  protected void setupListeners(View root) {

  }

  @Override
  protected void applyTheme(View root, ScreenAdapter styler) {
    // The adapter passed in is replaced by the activity's scaled instance, and that instance is
    // stored so refreshWarnings can size text with it later.
    styler = ScaledScreenAdapter.getScaledInstance(getActivity());
    this.styler = styler;
    styler.adaptView(containerLayout);
    styler.adaptView(warnRowLayout1);
    styler.adaptView(warnRowLayout2);
    styler.adaptView(warnRowLayout3);
    styler.adaptView(warnRowLayout4);
    styler.adaptView(warnRowLayout5);
    styler.adaptView(warnRowLayout6);
    styler.adaptView(warnRowLayout7);
    styler.adaptView(warnRowLayout8);
    styler.adaptTextView(code145Bit0Text);
    styler.adaptTextView(code218Bit5Text);
    styler.adaptTextView(code145Bit1Text);
    styler.adaptTextView(code218Bit6Text);
    styler.adaptTextView(code145Bit4Text);
    styler.adaptTextView(code145Bit8Text);
    styler.adaptTextView(code145Bit5Text);
    styler.adaptTextView(code219Text);
    styler.adaptTextView(code219ReasonText);
    styler.adaptTextView(code145Bit11Text);
    styler.adaptTextView(code220Text);
    styler.adaptTextView(code220ReasonText);
    styler.adaptTextView(code145Bit12Text);
    styler.adaptTextView(code685Text);
  }

  // ==================== Fragment 生命週期 ====================

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
    // The activity is checked second, so when both the parent fragment and the activity implement
    // SymbolHost, the activity is used. If neither does, host stays null.
    Fragment parent = getParentFragment ();
    if ( parent instanceof SymbolHost) {
      host = (SymbolHost) parent;
    }
    if (activity instanceof SymbolHost) {
      host = (SymbolHost) activity;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so that, after detaching, refreshWarnings skips the service id check and onDataReady
    // skips the fetch.
    host = null;
  }

}
