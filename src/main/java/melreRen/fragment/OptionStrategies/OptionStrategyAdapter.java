/*
 * Builds the rows of a RecyclerView grid of BuySellButtonSet cells for one side of an option
 * chain, chosen by direction, with one row for each row title the data source gives. For each row,
 * the legs grouped under that title supply the symbols that are stored as button tags. Each
 * button's show mode and check status come from how many legs are already selected, the data
 * source's strategy mode and option type, and SpreadClassifier. The grouped and selected legs are
 * loaded once, in the constructor. Counts, titles, mode and type are read from the data source on
 * every call. A button press comes back through onSelectionChanged and goes to the listener as the
 * tagged symbol, the button's check status and this adapter's direction.
 */
package melreRen.fragment.OptionStrategies;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.midero.aBkManager.dataobj.SymbolObj;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import option.spread.SpreadClassifier;

import options.OptionLeg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolBuySellEnum;
import melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolTypeEnum;
import melreRen.ui.component.BuySellButtonSet;

//选择期权的组合单类型的适配器类
public class OptionStrategyAdapter extends RecyclerView.Adapter<OptionStrategyAdapter.ButtonRowHolder> implements BuySellButtonSet.OnBuySellRadioSetListener {

    /**
     * Everything the adapter shows comes from here; row titles double as the keys into the map
     * returned by getGroupedOrders.
     */
    public interface StrategyDataSource {

        int getRowCount() ;
        int getButtonCount();

        String getRowTitle(int row) ;

        /**
         * Called with the adapter's direction; the map is keyed by row title and each list gives
         * the symbols of that row's buttons in order.
         */
        HashMap<String, ArrayList<OptionLeg> > getGroupedOrders(int type) ;


        /**
         * The legs already chosen; the size of this list (0, 1, 2 or more) picks the branch in
         * bindButtonState.
         */
        ArrayList<OptionLeg> getOrders() ;
        /**
         * Only the value 2 changes behaviour: it enables default and derived show modes for
         * unchecked cells.
         */
        int getStrategyMode() ;
        MBkOptionDoubleToolTypeEnum getOptionType();
    }

    public interface StrategySelectionListener {
        /**
         * symbol is null for a blank cell; buySell is the button's check status and callPut the
         * adapter's direction.
         */
        void onButtonChecked(SymbolObj symbol, int buySell, int callPut) ;
    }

    private Context context;
    /**
     * Set once from the constructor; selects which grouped legs are fetched and which selected
     * legs can match a cell.
     */
    private int direction ;

    /**
     * Assigned only by reloadOrders, which runs from the constructor, so binding uses what the
     * data source returned at that time.
     */
    private HashMap<String, ArrayList<OptionLeg> > groupedOrders = null ;
    private ArrayList<OptionLeg> orders = null ;

    /**
     * Shared with the row holders to scale button padding and size.
     */
    private ScreenAdapter layoutHelper = null ;

    private StrategyDataSource dataSource = null ;

    private StrategySelectionListener listener = null ;

    /**
     * callOrPut is kept as the direction; 0 is the call side and 1 the put side, as in
     * OptionLeg.getCallPut, and it also filters which selected legs match a cell.
     */
    public OptionStrategyAdapter(Context context, int callOrPut, StrategyDataSource dataSource,
                                 StrategySelectionListener listener ) {
        super();
        this.context = context ;
        this.layoutHelper = ScreenAdapter.getInstance(context);
        this.direction = callOrPut ;

        this.dataSource = dataSource ;

        this.listener = listener ;
        // Must come after direction and dataSource are assigned, because the grouped legs are
        // requested for that direction.
        reloadOrders();
    }

    private boolean matchesOrder(OptionLeg order, SymbolObj symbol ) {
        // A selected leg on the other side never matches, even if its symbol is equal; a leg with
        // no symbol never matches.
        return order.getCallPut() == direction && null != order.getSymbol() && true == order.getSymbol().equals(symbol);
    }

    private String getTitle(int row) {
        String title = "";
        // With no data source the title is empty, and onBindViewHolder then looks up that empty
        // key.
        if (this.dataSource != null) title = this.dataSource.getRowTitle(row) ;
        return title ;
    }

    private int getButtonCount() {
        int buttonCount = 0 ;
        if (this.dataSource != null) buttonCount = this.dataSource.getButtonCount();
        return buttonCount ;
    }

    /**
     * Show mode for a cell when no leg is selected yet, used only in strategy mode 2. Examples:
     * Straddle_Buy gives 2 on both sides; PriceDiff_Long_Call gives 1 on the put side (direction
     * 1) and falls through to 0 on the call side; Conversions_Short gives 2 for puts, 3 for calls
     * and 1 for any other direction.
     */
    private int getDefaultCheckStatus(MBkOptionDoubleToolTypeEnum option_type ){
//        根据期权交易类型以及方向，决定尚未选择任何一腿时按钮的初始显示模式
        if (null == option_type ) {
            // With no option type, every cell keeps the neutral mode 0.
            return 0;
        }

        switch (option_type) {
            case MBkOptionDoubleToolTypeEnum_PriceDiff_Long_Call:
            case MBkOptionDoubleToolTypeEnum_PriceDiff_Short_Call:
            case MBkOptionDoubleToolTypeEnum_MonthDiff_Buy_Call:
            {
                if (this.direction == 1) {// 认沽期权
                    return 1 ;
                }
                break;
            }
            case MBkOptionDoubleToolTypeEnum_PriceDiff_Long_Put:
            case MBkOptionDoubleToolTypeEnum_PriceDiff_Short_Put:
            case MBkOptionDoubleToolTypeEnum_MonthDiff_Buy_Put:
            {
                if (this.direction == 0) {// 认购期权
                    return 1;
                }
                break;
            }
            case MBkOptionDoubleToolTypeEnum_Conversions_Short: {
                if (this.direction == 1) return 2;
                else if (this.direction == 0) return 3;
                return 1;
            }
            case MBkOptionDoubleToolTypeEnum_Reversals_Long: {
                // The mirror of Conversions_Short: puts get 3, calls 2.
                if (this.direction == 1) return 3;
                else if (this.direction == 0) return 2;
                return 1;
            }
            case MBkOptionDoubleToolTypeEnum_Straddle_Buy:
            case MBkOptionDoubleToolTypeEnum_Strangle_Buy:
                return 2 ;
            case MBkOptionDoubleToolTypeEnum_Straddle_Sell:
            case MBkOptionDoubleToolTypeEnum_Strangle_Sell:
                return 3 ;
            case MBkOptionDoubleToolTypeEnum_NotAllAbove:
                break ;
            default: {
                break;
            }
        }

        // NotAllAbove, any unlisted type, and the spread cases on their own side all end here with
        // mode 0.
        return 0;
    }

    private int getRowCount() {
        int rowCount = 0 ;
        if (this.dataSource != null) rowCount = this.dataSource.getRowCount();
        return rowCount ;
    }

    private void reloadOrders() {
        if (this.dataSource != null) {
            // Grouped legs are requested for this adapter's side only; the selected legs are taken
            // as a whole and filtered later by matchesOrder.
            this.groupedOrders = this.dataSource.getGroupedOrders(this.direction) ;
            this.orders = this.dataSource.getOrders() ;
        }
        else {
            // With no data source, both collections are empty, so every cell binds through the
            // zero-leg branch and no row key is found.
            this.orders = new ArrayList<OptionLeg>() ;
            this.groupedOrders = new HashMap<String, ArrayList<OptionLeg> >() ;
        }
    }

    /**
     * Sets tag, show mode and check status together, because a reused button carries all three
     * over from its last row. The tag is read back as the symbol in onSelectionChanged. Check
     * status 1 marks a buy leg and 2 a sell leg.
     */
    private void bindButtonState(MBkOptionDoubleToolTypeEnum option_type, BuySellButtonSet button, SymbolObj symbol) {
        // symbol为null，则设定为空白单元格
        if (null == symbol) {
            // A null tag makes onSelectionChanged report a null symbol for this cell.
            button.setTag(null);
            button.setShowMode(1);
            button.setCheckStatus(0);
        }
        else {// symbol不为null
            // Read on every bind, so a mode change shows on the next rebind without reloading the
            // legs.
            int mStrategyMode = this.dataSource.getStrategyMode() ;		// 组合单交易模式

            switch (this.orders.size()) {
                case 0:
                {
                    int itemMode = 0 ;
                    // Outside mode 2, every cell shows mode 0 before the first leg is chosen.
                    if (2 == mStrategyMode) {
                        itemMode = this.getDefaultCheckStatus(option_type) ;
                    }
                    button.setTag(symbol);
                    button.setShowMode(itemMode);
                    button.setCheckStatus(0);
                }
                break ;

                case 1:
                {
                    // Exactly one leg is selected; the cell either is that leg or has its mode
                    // derived from it.
                    OptionLeg order = this.orders.get(0) ;

                    boolean thisContractSelected = this.matchesOrder(order, symbol);
                    if (true == thisContractSelected) {
                        // The selected contract shows mode 0 checked as buy (1) or sell (2); any
                        // other side leaves it unchecked.
                        if (MBkOptionDoubleToolBuySellEnum.MBkOptionDoubleToolBuySellEnum_Buy == order.getBuySell()) {
                            button.setTag(symbol);
                            button.setShowMode(0);
                            button.setCheckStatus(1);
                        } else if (MBkOptionDoubleToolBuySellEnum.MBkOptionDoubleToolBuySellEnum_Sell == order.getBuySell()) {
                            button.setTag(symbol);
                            button.setShowMode(0);
                            button.setCheckStatus(2);
                        } else {
                            button.setTag(symbol);
                            button.setShowMode(0);
                            button.setCheckStatus(0);
                        }
                    } else if (2 == mStrategyMode) {
                        // 由已选的一腿推算当前合约可显示的买卖模式
                        int showMode = 1;
                        // Asks the classifier which side this contract could take given the option
                        // type and the chosen leg's symbol key and side. Sell maps to 3, Buy to 2
                        // and AllAbove to 0. Any other result keeps 1, the mode used for blank
                        // cells.
                        MBkOptionDoubleToolBuySellEnum resultingBuySell = SpreadClassifier.getInstance().resolveBuySell(option_type,
                                order.getSymbolKey(), order.getBuySell(), symbol.getSymbolId());

                        if (MBkOptionDoubleToolBuySellEnum.MBkOptionDoubleToolBuySellEnum_Sell == resultingBuySell) {
                            showMode = 3;
                        } else if (MBkOptionDoubleToolBuySellEnum.MBkOptionDoubleToolBuySellEnum_Buy == resultingBuySell) {
                            showMode = 2;
                        } else if (MBkOptionDoubleToolBuySellEnum.MBkOptionDoubleToolBuySellEnum_AllAbove == resultingBuySell) {
                            showMode = 0;
                        }
                        button.setTag(symbol);
                        button.setShowMode(showMode);
                        button.setCheckStatus(0);
                    }
                    else {
                        // Outside mode 2, every contract other than the selected one gets mode 1.
                        button.setTag(symbol);
                        button.setShowMode(1);
                        button.setCheckStatus(0);
                    }
                }
                break ;

                case 2:
                {
                    OptionLeg selectedOrder = null ;
                    // The first selected leg matching this cell's symbol and side wins.
                    for (OptionLeg order : this.orders) {
                        if (true == this.matchesOrder(order, symbol)) {
                            selectedOrder = order ;
                            break ;
                        }
                    }

                    // A contract that is in neither leg gets mode 1, the same as a blank cell.
                    if (null == selectedOrder) {
                        button.setTag(symbol);
                        button.setShowMode(1);
                        button.setCheckStatus(0);
                    } else if (MBkOptionDoubleToolBuySellEnum.MBkOptionDoubleToolBuySellEnum_Buy == selectedOrder.getBuySell()) {
                        button.setTag(symbol);
                        button.setShowMode(0);
                        button.setCheckStatus(1);
                    } else if (MBkOptionDoubleToolBuySellEnum.MBkOptionDoubleToolBuySellEnum_Sell == selectedOrder.getBuySell()) {
                        button.setTag(symbol);
                        button.setShowMode(0);
                        button.setCheckStatus(2);
                    } else {
                        button.setTag(symbol);
                        button.setShowMode(0);
                        button.setCheckStatus(0);
                    }
                }
                break ;

                default:
                {
                    // With three or more selected legs, every filled cell is reset to mode 0 and
                    // unchecked, including the selected ones.
                    button.setTag(symbol);
                    button.setShowMode(0);
                    button.setCheckStatus(0);
                }
                break ;
            }
        }
    }



    @Override
    public void onBindViewHolder(ButtonRowHolder holder, int position) {
        // The row title is the key into the grouped legs for this position.
        String month = this.getTitle(position) ;

        // Copying keeps the reversal below from changing the list held in groupedOrders.
        ArrayList<OptionLeg> rowOrders = new ArrayList<OptionLeg>() ;
        if (this.groupedOrders.containsKey(month) && this.groupedOrders.get(month) != null) {
            rowOrders.addAll(this.groupedOrders.get(month));
            // Example: grouped legs [A, B, C] show as C, B, A on the call side and unchanged on
            // the put side.
            if (this.direction == 0) {// 认购期权
                // Call rows (left of the prices) are shown in reverse of the grouped order.
                Collections.reverse(rowOrders);
            }
        }

        // clearButtons resets only the tag and show mode; check status is left as the reused
        // holder had it.
        if (rowOrders.size() == 0) holder.clearButtons();
        else {
            // A leg whose index has no button (getButtonAt returns null) is skipped. Buttons past
            // the last leg are not touched and keep what they showed for their previous row.
            for (int index = 0; index < rowOrders.size(); index++) {
                // The first call on a holder builds its buttons, and a later change in the button
                // count rebuilds them.
                BuySellButtonSet button = holder.getButtonAt(index);

                if (null != button) {
                    bindButtonState(this.dataSource.getOptionType(), button, rowOrders.get(index).getSymbol());
                }
            }
        }
    }


    //    每一行买卖按钮对应的ViewHolder
    class ButtonRowHolder extends RecyclerView.ViewHolder {

        private LinearLayout rowLayout = null ;
        /**
         * Mirrors the children of rowLayout in order, so an index here is the button's position in
         * the row.
         */
        private ArrayList<BuySellButtonSet> buttons = new ArrayList<BuySellButtonSet>() ;

        public ButtonRowHolder(LinearLayout layout) {
            super(layout) ;
            // The row wraps its content and lays the buttons out left to right.
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            this.rowLayout = layout ;
        }

        /**
         * Discards every button and creates the number the data source now reports, each wired
         * back to the adapter.
         */
        private void rebuildButtons() {
            // The cached list is cleared with the views, so it holds only the rebuilt buttons.
            this.rowLayout.removeAllViews();
            this.buttons.clear();
            // A count of zero leaves the row empty, and getButtonAt then returns null for every
            // index.
            int buttonCount = OptionStrategyAdapter.this.getButtonCount() ;
            if (buttonCount > 0) {
                for (int index = 0; index < buttonCount; index++) {
                    BuySellButtonSet button = new BuySellButtonSet(OptionStrategyAdapter.this.context);

                    button.setPadding(OptionStrategyAdapter.this.layoutHelper.scaleX(0.5),
                            OptionStrategyAdapter.this.layoutHelper.scaleY(0.5),
                            OptionStrategyAdapter.this.layoutHelper.scaleX(0.5),
                            OptionStrategyAdapter.this.layoutHelper.scaleX(0.5));
                    OptionStrategyAdapter.this.layoutHelper.adaptView(button);
                    // Button width and height come from integer resources scaled by the screen
                    // helper, so every cell in every row is the same size.
                    button.setLayoutParams(new LinearLayout.LayoutParams(
                            OptionStrategyAdapter.this.layoutHelper.scaleX(OptionStrategyAdapter.this.context.getResources().getInteger(R.integer.buttonWidth)),
                            OptionStrategyAdapter.this.layoutHelper.scaleY(OptionStrategyAdapter.this.context.getResources().getInteger(R.integer.buttonHeight)))
                    );

                    // Every button reports to the adapter, which turns the press into a listener
                    // call.
                    button.setOnBuySellRadioSetListener(OptionStrategyAdapter.this);

                    this.buttons.add(button);
                    this.rowLayout.addView(button);
                }
            }
            else {
                this.rowLayout.removeAllViews();
            }

            this.rowLayout.invalidate();
        }

        public BuySellButtonSet getButtonAt(int index) {
            // Rebuilding whenever the cached count differs from the data source keeps the row in
            // step with getButtonCount.
            if (this.buttons.size() != OptionStrategyAdapter.this.getButtonCount())
                this.rebuildButtons() ;

            // An index past the built buttons gives null rather than an exception.
            return (index < this.buttons.size()) ? this.buttons.get(index) : null ;
        }

        public void clearButtons() {
            // Works on the buttons already built and never triggers a rebuild, so a holder with no
            // buttons is left as it is.
            Iterator<BuySellButtonSet> it = this.buttons.iterator() ;
            while (it.hasNext()) {
                BuySellButtonSet button = it.next() ;
                button.setTag(null);
                button.setShowMode(1);
            }
        }

    }

    @Override
    public ButtonRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The row starts empty; its buttons are created on the first getButtonAt during binding.
        LinearLayout layout = new LinearLayout(this.context) ;
        return new ButtonRowHolder(layout) ;
    }

//	BuySellButtonSet相关的回调内容
    @Override
    public void onSelectionChanged(BuySellButtonSet button, boolean selectionOccurred) {
        if (null != this.listener) {
            // Reported whether or not selectionOccurred is set; nothing is sent when there is no
            // listener.
            SymbolObj symbol = null;

            if (null != button.getTag()) symbol = (SymbolObj) button.getTag();
            // Sends the button's current check status, so an unchecked result is reported as 0.
            this.listener.onButtonChecked(symbol, button.getCheckedStatus(), this.direction);
        }
    }


    @Override
    public int getItemCount() {
        // Zero rows when there is no data source.
        return getRowCount();
    }

    @Override
    public long getItemId(int position) {
        // The adapter position serves as the id.
        return position ;
    }

}
