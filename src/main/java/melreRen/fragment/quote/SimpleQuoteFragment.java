/*
 * Shows a quote tile for one or two market symbols: a title built from configured names or from
 * the product name, and a row of value widgets laid out from column IDs. A host fragment or
 * activity that implements QuoteParameter supplies the symbols, names, columns and mode when it
 * attaches. On the first onDataReady, setupContent clears the views, swaps the subscriptions,
 * builds StockItems, creates the widgets and pushes the current data into them. Later pushes
 * arrive through onSymbolsChanged and onSymbolsUpdated and go into updateFields. A quote
 * disconnect drops the subscriptions and the initialized flag, so the next onDataReady rebuilds
 * everything.
 */
package melreRen.fragment.quote;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.log.DebugLog;
import app.quote2.StockItem;
import com.midero.wellaBex.R;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolContract;

import ui.BidAskPresenter;
import ui.TextSizer;
import layout.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.FluctuationView;
import melreRen.ui.component.PriceTextView;

/**
 * @Desc Shows the name of a symbol with a row of quote values
 */
public class SimpleQuoteFragment extends MBkUIFragment {

    /**
     * @Desc Supplies the symbols and display options
     */
    public interface QuoteParameter {

        /**
         * @return symbol list,pair of serviceId and symbolId
         */
        ArrayList<SymbolObj> getSymbols();

        /**
         * Names returned here become the title in place of product names; a null or empty list
         * makes the title fall back to the product name.
         */
        ArrayList<String> getSymbolNames();

        /**
         * @return list of IDs of StockItem field
         */
        ArrayList<Integer> getColumnIds();

        /**
         * @return mode of current fragment
         */
        String getMode();
    }

    /**
     * Refilled from the parameter on every loadSymbols call; only the first one or two entries are
     * ever read.
     */
    private ArrayList<SymbolObj> symbols = new ArrayList<>();
    /**
     * Refilled by buildSymbolNames on every title refresh, so it always mirrors the parameter's
     * latest list.
     */
    private ArrayList<String> symbolNames = new ArrayList<>();
    /**
     * Refilled by createFieldViews; when the parameter returns null it holds the defaults 0 and 7.
     */
    private ArrayList<Integer> columnIds = new ArrayList<>();
    /**
     * The modes the code checks are "default", "suborder", "spread" and "optiondouble"; any other
     * value builds no StockItem.
     */
    private String mode = "default";
    /**
     * Drives every value widget; only updates for this item's serviceId and symbolId reach them.
     */
    private StockItem primarySymbol = null;
    /**
     * Set only in "optiondouble" mode with exactly two symbols, and used only for the title.
     */
    private StockItem secondarySymbol = null;

    // UI
    private TextView nameView = null;
    private LinearLayout valueContainer = null;
    /**
     * Maps field IDs to widgets, and some widgets sit under two keys: the column 0 view is also
     * stored under 83, column 6 under 116, and column 7 under 117. An update for either ID
     * refreshes the same view.
     */
    private HashMap<Integer, View> fieldViews = new HashMap<>();

    /**
     * False until setupContent runs, and reset on disconnect, so onDataReady knows whether to
     * rebuild or only re-subscribe.
     */
    private boolean initialized = false;

    /**
     * Set in onAttach and cleared in onDetach; every builder checks for null and falls back or
     * returns early.
     */
    private QuoteParameter parameter = null;

    @Override
    protected int getLayoutId() {
        return R.layout.simpleQuoteFragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View layout) {
        // UI
        nameView = layout.findViewById(R.id.symbolName);
        valueContainer = layout.findViewById(R.id.valueContainer);
    }

    @Override
    protected void setupListeners(View layout) {
    }

    @Override
    protected void initChildFragments(FragmentManager a_FManager, View a_Layout) {
    }

    @Override
    protected void applyTheme(View layout, ScreenAdapter a_Adapter) {
        // Only the quoteLayout subtree is adapted; value views added later are sized one by one
        // with adaptTextViewText.
        a_Adapter.adaptView(layout.findViewById(R.id.quoteLayout));
    }

    @Override
    public void onSymbolsChanged(byte a_SvrId, String a_SymID, ArrayList<Integer> fieldIDList) {
        // Changed and updated pushes are handled the same way, because both carry the field IDs to
        // redraw.
        this.updateFields(a_SvrId, a_SymID, fieldIDList);
    }

    @Override
    public void onSymbolsUpdated(byte a_SvrId, String a_SymID, ArrayList<Integer> fieldIDList) {
        this.updateFields(a_SvrId, a_SymID, fieldIDList);
    }

    @Override
    protected void onDataReady() {
        // After the first build, a later data-ready only re-registers, which also reloads the
        // snapshot data and market status into the existing StockItems.
        if (initialized == false) {
            setupContent();
            initialized = true;
        } else {
            subscribeSymbols();
        }
    }

    @Override
    public void onDataReset() {
    }

    @Override
    protected void onQuoteDisconnected() {
        // Unsubscribing nulls both StockItems, so nothing here touches stale data until
        // setupContent builds them again.
        unsubscribeSymbols();

        initialized = false;
    }

    /**
     * update fluctuation of IStockItem data to UI
     */
    private void updateFields(byte a_SvrId, String a_SymId, ArrayList<Integer> fieldIDList) {
        // 47: product name
        if (fieldIDList.contains(47)) {
            // The title refresh does not check which symbol sent the push; it runs whenever field
            // 47 is in the list and either item holds that field.
            if (true == hasField(primarySymbol, 47)
                    || true == hasField(secondarySymbol, 47))
                updateTitle();
        }
        if (primarySymbol == null) {
            return;
        }
        // Secondary-symbol updates stop here, so they can only ever change the title.
        if (a_SvrId != primarySymbol.serviceId || a_SymId.equals(primarySymbol.symbolId) == false) {
            return;
        }
        // The loop goes over the widget keys rather than the pushed list, so IDs with no widget
        // are ignored. Because the column 0 view is also keyed under 83, a push of either 0 or 83
        // redraws it.
        for (int fieldID : fieldViews.keySet()) {
            if (fieldIDList.contains(fieldID)) {
                updateField(fieldID);
            }
        }
    }

    /**
     * update UI-widget single value
     */
    private void updateField(int a_FieldId) {
        View field = fieldViews.get(a_FieldId);
        if (field == null) {
            return;
        }

        // A FluctuationView gets the raw symbolInfo and the key it was found under, for example 7
        // or 117, and renders that itself.
        if (field instanceof FluctuationView) {
            ((FluctuationView) field).updateFluctuation(primarySymbol.symbolInfo, a_FieldId);
        } else if (field instanceof TextView) {
            TextView textView = (TextView) field;
            switch (a_FieldId) {
                case 32:
                    // Shows "-" until the symbol has field 32; "suborder" mode adds a label prefix
                    // and allows a smaller maximum text size, 13 instead of 16.
                    String time = hasField(primarySymbol, 32) ? primarySymbol.symbolInfo.getText(32) : "-";
                    if ("suborder".equals(this.mode)) {
                        textView.setText("時間："+time);// 中文硬編碼
                        TextSizer.fitWidth(ScreenAdapter.getInstance(getContext()), textView, textView.getWidth(), 13, 10);
                    } else {
                        textView.setText(time);
                        TextSizer.fitWidth(ScreenAdapter.getInstance(getContext()), textView, textView.getWidth(), 16, 10);
                    }
                    break;
                case 0:
                case 83: {
                    // The deal field is 83 only when the presenter reports a deal and field 83 has
                    // data; otherwise it stays 0. For example, with no deal available the view
                    // shows field 0.
                    int mFieldIDDeal = 0;
                    BidAskPresenter mBidAskPresenterPrice = new BidAskPresenter(primarySymbol.symbolInfo, primarySymbol.extraInfo);
                    if (true == mBidAskPresenterPrice.isDealAvailable()) {
                        if( hasField(primarySymbol, 83) ){
                            mFieldIDDeal = 83;
                        }
                    }
                    if (!"suborder".equals(this.mode)) {
                        PriceTextView.bindPriceDefault((TextView) field, primarySymbol.symbolInfo, mFieldIDDeal);
                    }else{
                        String price="-";
                        // trend state: 3 up, 4 down
                        int priceTrend=2;
                        if( primarySymbol.symbolInfo != null) {
                            priceTrend=primarySymbol.symbolInfo.getTrendState(mFieldIDDeal);
                            price=primarySymbol.symbolInfo.getDisplayText(mFieldIDDeal);

                            // Marks a price taken from field 83 with a leading "#", so a deal
                            // price is told apart from the field 0 value.
                            if( 83==mFieldIDDeal&&price!="-"){
                                price="#"+price;
                            }
                        }
                        String money=String.format("成交："+price);// 中文硬編碼
                        if (3 == priceTrend) {
                            textView.setBackgroundColor(getResources().getColor(R.color.priceUp));
                        }else if (4 == priceTrend) {
                            textView.setBackgroundColor(getResources().getColor(R.color.priceDown));
                        }
                        textView.setText(money);
                        textView.setTextColor(getResources().getColor(R.color.valueText));
                    }
                    // The size fit runs in both modes after the text is set, so it measures the
                    // final string.
                    TextSizer.fitWidth(ScreenAdapter.getInstance(getContext()), textView, textView.getWidth(), 13, 10);
                }
                break;
            }
        } else {
            return;
        }
    }

    /**
     * Re-subscribe quote of symbols
     */
    private void setupContent() {
        // The mode is re-read on every rebuild, so a host can switch modes between disconnects.
        mode = (parameter != null) ? parameter.getMode() : "default";
        // Old views and subscriptions must be dropped before loadSymbols, which assigns new
        // StockItems over the fields that unsubscribeSymbols reads.
        clearViews();
        unsubscribeSymbols();
        loadSymbols();
        // Subscribing before the widgets are built fills symbolInfo, so refreshFields can draw the
        // current values at once.
        subscribeSymbols();

        // In "optiondouble" mode the value row is hidden and the name view gets four lines, room
        // for two wrapped names.
        if ("optiondouble".equals(mode)) {
            valueContainer.setVisibility(View.GONE);  // 不顯示down行

            nameView.setLines(4);
        } else {
            createFieldViews();
            refreshFields();
        }
        updateTitle();
        initialized = true;
    }

    /**
     * Unregister IStockItem data
     */
    private void unsubscribeSymbols() {
        // Without the inherited requestQueue, nothing is released and the StockItems are kept.
        if (requestQueue == null) {
            return;
        }
        if (primarySymbol != null) {
            requestQueue.unRegSymbol(primarySymbol.serviceId,
                    primarySymbol.symbolId);
            primarySymbol = null;
        }
        if (secondarySymbol != null) {
            requestQueue.unRegSymbol(secondarySymbol.serviceId,
                    secondarySymbol.symbolId);
            secondarySymbol = null;
        }
    }

    /**
     * recreate values after datasource changed/init
     */
    private void createFieldViews() {

        // Without a parameter no widgets are created, and the row keeps whatever clearViews left,
        // which is empty.
        if (parameter == null) {
            DebugLog.warn("RDLog", " m_Parameter is "+" null");
            return;
        }
        columnIds.clear();
        if (parameter.getColumnIds() != null) {
            columnIds.addAll(parameter.getColumnIds());
        } else {
            columnIds.add(0);
            columnIds.add(7);
        }

        // A non-null but empty list hides the whole value row instead of leaving a blank strip.
        if (columnIds.isEmpty() == true) {
            if (valueContainer != null) {
                valueContainer.setVisibility(View.GONE);
            }
            return;
        }

        LinearLayout.LayoutParams layoutParams = createFieldParams();
        for (int field : columnIds) {
            View widget = null;
            switch (field) {
                // The time view is stored only under its own key, 32, through the shared put after
                // the switch.
                case 32: {
                    TextView textV = createTextView();
                    textV.setLayoutParams(layoutParams);
                    textV.setTextColor(getResources().getColor(R.color.timeText));

                    widget = textV;

                    ScreenAdapter.getInstance(getContext()).adaptTextViewText(13, textV);
                    valueContainer.addView(widget);
                } break;
                case 0: {
                    TextView textV = createTextView();
                    textV.setLayoutParams(layoutParams);
                    valueContainer.addView(textV);
                    widget = textV;
                    fieldViews.put(83, widget);
                } break;

                case 6: {
                    widget = new FluctuationView(getContext());
                    widget.setLayoutParams(layoutParams);
                    valueContainer.addView(widget);
                    fieldViews.put(116, widget);
                } break;
                case 7: {
                    widget = new FluctuationView(getContext());
                    widget.setLayoutParams(layoutParams);
                    valueContainer.addView(widget);
                    fieldViews.put(117, widget);
                } break;
                // Unknown column IDs create no widget and are skipped without a log.
                default:
                    break;
            }
            if (widget != null) {
                fieldViews.put(field, widget);
            }
        }

    }

    /**
     * Pushes every field that already has data to updateFields
     */
    private void refreshFields() {
        // Data is read only from the primary item; without one the widgets keep their "-"
        // placeholders.
        if (primarySymbol == null) {
            return;
        }
        ArrayList<Integer> fieldList = new ArrayList<>();
        for (int field : fieldViews.keySet()) {
            if (true == hasField(primarySymbol, field)) {
                fieldList.add(field);
            }
        }
        if (fieldList.isEmpty() == false) {
            // The primary item's own IDs are passed, so the identity check in updateFields always
            // lets this initial fill through.
            updateFields(primarySymbol.serviceId,
                    primarySymbol.symbolId,
                    fieldList);
        }
    }

    /**
     * refresh Title's data
     */
    private void updateTitle() {
        StringBuffer symbolNames = buildSymbolNames();
        if (symbolNames == null) {
            // The product name is only a fallback for a null result; an empty buffer from
            // buildSymbolNames (all names blank) shows the empty placeholder instead.
            symbolNames = buildNameText();
        }
        if (symbolNames == null || symbolNames.length() == 0) {
            nameView.setText(R.string.emptyValue);
        } else {
            nameView.setText(symbolNames);
        }
        // The name may fill 90% of its box, or 80% when the value row is visible. For example, a
        // 200 px wide view allows 160 px with the row shown.
        double rate = 0.9;
        if (valueContainer.getVisibility() == View.VISIBLE) {
            rate = 0.8;
        }

        TextSizer.fitBounds(ScreenAdapter.getInstance(getContext()),
                nameView, (int) (rate * nameView.getWidth()), (int) (rate * nameView.getHeight()),
                30, 12);
    }

    /**
     * @return data is available for fieldID
     */
    private boolean hasField(StockItem a_Symbol, int a_FieldID) {
        // Treats a missing item or missing data as "no field", so callers need no null checks.
        return (a_Symbol == null || a_Symbol.symbolInfo == null) ? false
                : a_Symbol.symbolInfo.hasField(a_FieldID);
    }

    /**
     * Register IStockItem data
     */
    private void subscribeSymbols() {
        if (requestQueue == null) {
            return;
        }

        if (primarySymbol != null) {
            requestQueue.regSymbol(primarySymbol.serviceId,
                    primarySymbol.symbolId);
            // The market status and snapshot are fetched right after registering, and these
            // references are what the presenter and widgets read.
            primarySymbol.extraInfo = requestQueue.getMarketStatus(primarySymbol.serviceId,
                    primarySymbol.symbolId);
            primarySymbol.symbolInfo = requestQueue.getData(primarySymbol.serviceId,
                    primarySymbol.symbolId);
        }
        if (secondarySymbol != null) {
            requestQueue.regSymbol(secondarySymbol.serviceId,
                    secondarySymbol.symbolId);
            secondarySymbol.extraInfo = requestQueue.getMarketStatus(secondarySymbol.serviceId,
                    secondarySymbol.symbolId);
            secondarySymbol.symbolInfo = requestQueue.getData(secondarySymbol.serviceId,
                    secondarySymbol.symbolId);
        }
    }

    /**
     * clear views' content after datasource changed
     */
    private void clearViews() {
        // Null checks allow this to run before initViews has bound the views.
        if (nameView != null)
            nameView.setText(R.string.emptyValue);
        if (valueContainer != null)
            valueContainer.removeAllViews();
    }


    /**
     * Inserts a line break in front of the part before "/" when the name looks like ASCII text,
     * otherwise wraps at the first digit
     */
    private void wrapAtSlash(StringBuffer buffer) {
        int index = buffer.indexOf("/");
        // Names shorter than four characters are left unwrapped.
        if (buffer.length() < 4) {
            DebugLog.info("RDTest", "symbolnameTemp<4");
        } else {
            // Both probes (the second-to-last character and the ninth from the end) must be ASCII,
            // and the text must contain "/", to wrap near the slash. For example, "ABCDEFGH/IJK"
            // has the slash at 8, so the break goes in at 2: "AB\nCDEFGH/IJK".
            char one = buffer.charAt(buffer.length() - 2);
            char two = buffer.charAt(Math.max(0, buffer.length() - 9));
            if (one > '\0' && one < '\u007f' && two > '\0' && two < '\u007f' && index != -1) {
                int offset = index - 6;
                if (offset >= 0) {
                    buffer.insert(offset, "\n");
                } else {
                    buffer.insert(index, "\n");
                }
            } else {
                wrapAtDigit(buffer);
            }
        }
    }

    /**
     * Replaces ';' with a line break, or wraps in the middle when there is none
     */
    private void wrapAtSemicolon(StringBuffer buffer) {
        int offset = buffer.indexOf(";");
        if (-1 != offset) {
            // The break goes four characters before the ';' when that leaves a positive index;
            // otherwise it goes right at the ';'. For example, "ABCDEFG;HIJ" becomes
            // "ABC\nDEFGHIJ".
            int phase = offset - 4;
            if (phase > 0) {
                buffer.insert(offset - 4, "\n");
            } else {
                buffer.insert(offset, "\n");// 塞入換行符號
            }
            // The search is repeated because the inserted break shifted the ';' one place to the
            // right.
            offset = buffer.indexOf(";");
            buffer.replace(offset, offset + 1, "");
        } else {
            wrapAtMiddle(buffer);
        }
    }

    /**
     * Inserts a line break before the first digit, or near the end when there is none
     */
    private void wrapAtDigit(StringBuffer buffer) {
        if (buffer.length() < 4) {
            DebugLog.info("RDTest", "symbolnameTemp<4");
            return;
        }
        // Only ASCII digits count. For example, "ABC12" becomes "ABC\n12".
        Matcher matcher = Pattern.compile("[0-9]").matcher(buffer);
        int offset = -1;
        if (matcher.find()) {
            offset = matcher.start();
        }
        if (-1 == offset) {
            // With no digit, the break lands four from the end when the length is at least 9,
            // otherwise two from the end. For example, length 9 breaks at 5 and length 6 breaks at
            // 4.
            if (buffer.length() - 2 >= 7) {
                offset = buffer.length() - 4;
            } else {
                offset = buffer.length() - 2;
            }
        }
        buffer.insert(offset, "\n");
    }

    /**
     * Inserts a line break in the middle of texts of seven or more characters
     */
    private void wrapAtMiddle(StringBuffer buffer) {
        if (buffer.length() >= 7) {
            // Integer halving puts the break before the middle character of odd lengths. For
            // example, length 7 breaks at 3.
            buffer.insert(buffer.length() / 2, "\n");
        }
    }

    /**
     * LayoutParams of a value view
     */
    private LinearLayout.LayoutParams createFieldParams() {
        // Zero width with weight 1 splits the row evenly among all value views.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    /**
     * Value TextView
     */
    private TextView createTextView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getContext().getResources().getColor(R.color.valueText));
        textView.setLines(1);
        // Starts with the empty placeholder until refreshFields or a push writes real data.
        textView.setText(R.string.emptyValue);

        ScreenAdapter.getInstance(getContext()).adaptTextViewText(13, textView);
        return textView;
    }

    /**
     * @return the names given by the parameter, one per line
     */
    private StringBuffer buildSymbolNames() {
        // Returns null rather than an empty buffer, so updateTitle falls back to the product name.
        if (parameter == null) {
            return null;
        }
        symbolNames.clear();
        if (parameter.getSymbolNames() != null) {
            symbolNames.addAll(parameter.getSymbolNames());
        }
        if (symbolNames.size() == 0) {
            return null;
        } else if (1 == symbolNames.size() && !TextUtils.isEmpty(symbolNames.get(0))) {
            return new StringBuffer(symbolNames.get(0));
        }
        StringBuffer sb = new StringBuffer();
        for (String name : symbolNames) {
            if (!TextUtils.isEmpty(name)) {
                sb.append(name).append("\n");
            }
        }
        return sb;
    }

    /**
     * @return a Name String of symbol
     */
    private StringBuffer buildNameText() {

        StringBuffer name = null;
        // Without field 47 this returns null, and the title shows the empty placeholder.
        if (true == hasField(primarySymbol, 47)) {
            String productName = primarySymbol.symbolInfo.getText(47);
            if (productName == null) {
                return null;
            }
            // The fetched product name overwrites the name taken from the SymbolObj when the item
            // was built.
            primarySymbol.name = productName;

            name = new StringBuffer(primarySymbol.name);
            switch (primarySymbol.serviceId) {
                case 109:
                case 106: {
                    wrapAtSemicolon(name);
                    if ("optiondouble".equals(mode)) {
                        // In "optiondouble" mode both product names must be present; if the second
                        // is missing, the whole title is null rather than half of it.
                        if (true != hasField(secondarySymbol, 47)) {
                            return null;
                        }

                        secondarySymbol.name = secondarySymbol.symbolInfo.getText(47);
                        if (secondarySymbol.name != null) {
                            StringBuffer name2 = new StringBuffer(secondarySymbol.name);
                            wrapAtSemicolon(name2);

                            // Each name is wrapped on its own first, so the title can use up to
                            // four lines, matching setLines(4).
                            name.append("\n").append(name2);
                        }
                    }
                }
                break;
                // Service 1 wraps at the first digit, service 6 near the slash, and every other
                // service in the middle.
                case 1:
                    wrapAtDigit(name);
                    break;
                case 6: {
                    wrapAtSlash(name);
                }
                break;
                default:
                    wrapAtMiddle(name);
                    break;
            }
        }
        return name;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        if (parent instanceof QuoteParameter) {
            parameter = (QuoteParameter) parent;
        }
        // The context is checked after the parent fragment, so when both implement QuoteParameter
        // the activity wins.
        if (context instanceof QuoteParameter) {
            parameter = (QuoteParameter) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops later builds from reading a host that has gone; they log
        // and return early instead.
        parameter = null;
    }

    /**
     * Builds the StockItems from the parameter's symbols
     */
    private void loadSymbols() {
        if (parameter == null) {
            DebugLog.warn("RDLog", " m_Parameter is "+" null");
            return;
        }
        symbols.clear();
        if (parameter.getSymbols() != null) {
            symbols.addAll(parameter.getSymbols());
        }

        if (symbols.size() == 0) {
            DebugLog.warn("RDLog", " inputData size"+" error");
            return;
        }
        // "default" and "suborder" both use just the first symbol and ignore the rest.
        if ("default".equals(mode) || "suborder".equals(this.mode)) {
            SymbolObj symbol = symbols.get(0);
            if (symbol == null) {
                return;
            }
            primarySymbol = new StockItem(symbol.getServiceId(), symbol.getSymbolId(), symbol.getSymbolName());
        } else if ("spread".equals(mode)) {
            SymbolObj symbolObj = symbols.get(0);
            String strSymbolId;
            if (1 == symbols.size()) {
                // A single spread symbol is accepted only from service 6; other services are
                // logged and no item is built.
                if (symbolObj.getServiceId() != 6) {// Spread
                    strSymbolId = String.format("input Data error : %2d/%s",
                            symbolObj.getServiceId(),
                            symbolObj.getSymbolId());
                    DebugLog.warn("RDLog", strSymbolId);
                    return;
                }

                primarySymbol = new StockItem(symbolObj.getServiceId(), symbolObj.getSymbolId(), symbolObj.getSymbolName());
            } else {
                if (2 == symbols.size()) {
                    SymbolObj symbolObj1 = symbols.get(1);
                    if (symbolObj != null && symbolObj1 != null) {
                        String nameSymbol1 = SymbolContract.stripSuffix(symbolObj.getServiceId(), symbolObj.getSymbolId());
                        String codeSymbol1 = symbolObj.getSymbolId();
                        String codeSymbol2 = symbolObj1.getSymbolId();
                        try {
                            // The combined ID is the shared prefix, the first code's rest, "/",
                            // then the second code's rest. For example, if stripSuffix gives "AB"
                            // for "AB05" and the second code is "AB06", the result is "AB05/06".
                            strSymbolId = nameSymbol1 + codeSymbol1.substring(nameSymbol1.length()) + "/" + codeSymbol2.substring(nameSymbol1.length());
                        } catch (StringIndexOutOfBoundsException e) {
                            // A code shorter than the prefix throws here, and the ID becomes the
                            // prefix alone.
                            DebugLog.logException("RDLog", e);// 容錯機制
                            strSymbolId = nameSymbol1;
                        }

                        // The spread item is always created under service 6, whatever services the
                        // two inputs had.
                        primarySymbol = new StockItem((byte) 6, strSymbolId, strSymbolId);
                    }
                    return;
                }

                // Three or more symbols in spread mode are only logged; no item is built.
                strSymbolId = "input Data size is " + symbols.size();
                DebugLog.warn("RDLog", strSymbolId);
            }
        } else {
            if ("optiondouble".equals(mode)) {
                SymbolObj symbol = symbols.get(0);
                if (symbol != null) {
                    primarySymbol = new StockItem(symbol.getServiceId(), symbol.getSymbolId(), symbol.getSymbolName());
                }
                // The second item exists only with exactly two symbols; a longer list gets just
                // the primary one.
                if (2 == symbols.size()) {
                    symbol = symbols.get(1);
                    if (symbol != null) {
                        secondarySymbol = new StockItem(symbol.getServiceId(), symbol.getSymbolId(), symbol.getSymbolName());
                    }
                }
                return;
            }
            return;
        }
    }

}
