/*
 * Shows five rows of left and right prices and values for one symbol, plus volume, tick and fill
 * summary bars, and redraws them while quote updates arrive. The symbol comes from whichever of
 * the parent fragment or host context implements SymbolSource. onDataReady, or onShow via
 * bindDataManager, registers that symbol with the quote queue, fetches its quote and indicator
 * cache, draws once and starts a background poller. Quote callbacks set a dirty flag through
 * markDirty; the poller turns it into a message at most once per 300 ms cycle, and uiHandler
 * redraws through refreshViews. A tap on any row forwards a side and a price to an
 * OrderActionListener found the same way as the symbol source.
 */
package melreRen.fragment.StockOverview.Function.BidAsk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolIndicatorCache;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.log.DebugLog;

import com.midero.wellaBex.R;

import app.model.SlotGroup;

import layout.ScreenAdapter;

import ui.TextSizer;
import java.util.ArrayList;

import melreRen.base.MBkUIFragment;
import melreRen.base.QuoteRequestQueue;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.ui.component.NewPriceView;
import melreRen.ui.component.ThreeBarView;

/**
 * Implements Runnable so the fragment itself is the body of the polling thread started in
 * onDataReady and onShow; views are found once in initViews and rewritten in place on each
 * refresh.
 */
public class FOptionBidAskFullFragment extends MBkUIFragment implements Runnable {

    /**
     * Supplies the symbol to show; it is asked only when onDataReady or onShow runs, so a new
     * symbol takes effect on the next of those calls.
     */
    public interface SymbolSource {
        SymbolObj getSymbol();
    }

    /**
     * Receives row taps: onBsTypeSelected is always called before onPriceSelected, and both only
     * when the quote's price field is non-zero.
     */
    public interface OrderActionListener {
        void onPriceSelected(double price, String priceStr);

        void onBsTypeSelected(int scrollRowIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType,
                              QuoteRequestQueue queue);
    }

    /**
     * Both references are filled in onAttach and cleared in onDetach; outside that window they are
     * null and the code that uses them skips its work.
     */
    private SymbolSource symbolSource;
    private OrderActionListener orderListener;

    /**
     * Together with serviceId this names the current subscription; null means none, which makes
     * markDirty drop every update and keeps onDataReady and onQuoteDisconnected from
     * unregistering.
     */
    private String symbolCode = null;
    private byte   serviceId  = 0;
    /**
     * Fetched from the queue after registering; while it is null, refreshViews returns without
     * touching any view.
     */
    private SymbolQuote quote = null;
    private SymbolIndicatorCache indicatorCache = null;
    /**
     * Holds the list last read from the indicator cache in refreshViews; only its newest 20
     * entries are summed.
     */
    private ArrayList<SlotGroup> records = null;
    /**
     * The poller thread, which loops while running is true and leaves after its current 300 ms
     * sleep once running reads false.
     */
    private Thread refreshThread = null;
    private boolean running = false;
    /**
     * Set from quote callbacks and cleared by the poller after it posts a refresh, so any number
     * of updates within one sleep collapse into a single redraw.
     */
    private boolean dirty   = false;

    /**
     * Kept from applyTheme because applyTextSizes needs it on every refresh.
     */
    private ScreenAdapter screenAdapter;

    private RelativeLayout summaryLayout = null;
    private RelativeLayout volumeLayout = null;
    private RelativeLayout tickLayout = null;
    private RelativeLayout fillLayout = null;
    private RelativeLayout footerLayout = null;

    private View headerRow = null;
    private View row1View = null;
    private View row2View = null;
    private View row3View = null;
    private View row4View = null;
    private View row5View = null;

    private TextView headerText1 = null;
    private TextView headerText2 = null;
    private TextView headerText3 = null;
    private TextView headerText4 = null;

    /**
     * Screen width read from an integer resource; applyTheme derives the second and third column
     * widths from it as two ninths and three ninths.
     */
    private int screenInteger;
    private int thirdColumnWidth;
    private int secondColumnWidth;
    /**
     * Full scaled bar length, taken from row1Label's layout width; each row bar gets the share of
     * this length that its value bears to maxValue.
     */
    private double barUnitWidth;
    private TextView row1Label;
    private TextView row2Label;
    private TextView row3Label;
    private TextView row4Label;
    private TextView row5Label;
    private TextView row1Bar;
    private TextView row2Bar;
    private TextView row3Bar;
    private TextView row4Bar;
    private TextView row5Bar;

    /**
     * Reused within refreshViews: first the summed quantities for the volume bar, then fields 37
     * and 38 for the fill bar.
     */
    private double bidTotalValue;
    private double askTotalValue;
    /**
     * Largest of the ten row values on the latest refresh; it starts from 0, so negative values
     * never raise it.
     */
    private double maxValue;

    // Never bound to views; only handed to TextSizer.
    private TextView bidLabel1;
    private TextView bidLabel2;
    private TextView bidLabel3;
    private TextView bidLabel4;
    private TextView bidLabel5;
    private TextView askLabel1;
    private TextView askLabel2;
    private TextView askLabel3;
    private TextView askLabel4;
    private TextView askLabel5;
    private TextView row1Value;
    private TextView row2Value;
    private TextView row3Value;
    private TextView row4Value;
    private TextView row5Value;
    private TextView row1ValueRight;
    private TextView row2ValueRight;
    private TextView row3ValueRight;
    private TextView row4ValueRight;
    private TextView row5ValueRight;

    private TextView row1BarRight;
    private TextView row2BarRight;
    private TextView row3BarRight;
    private TextView row4BarRight;
    private TextView row5BarRight;

    private TextView row1LabelRight;
    private TextView row2LabelRight;
    private TextView row3LabelRight;
    private TextView row4LabelRight;
    private TextView row5LabelRight;

    private NewPriceView row1PriceLeft;
    private NewPriceView row2PriceLeft;
    private NewPriceView row3PriceLeft;
    private NewPriceView row4PriceLeft;
    private NewPriceView row5PriceLeft;

    private NewPriceView row1PriceRight;
    private NewPriceView row2PriceRight;
    private NewPriceView row3PriceRight;
    private NewPriceView row4PriceRight;
    private NewPriceView row5PriceRight;

    private TextView volumeTitle;
    private TextView bidVolume;
    private TextView askVolume;
    private TextView volumeLabel;
    private TextView tickTitle;
    private TextView tickBidCount;
    private TextView tickAskCount;
    private TextView tickLabel;
    private TextView tickSummary;
    private TextView fillTitle;
    private TextView fillText;
    private TextView fillLabel;
    private ThreeBarView volumeBar;
    private ThreeBarView tickBar;
    private ThreeBarView fillBar;

    private View divider1 = null;
    private View divider2 = null;
    private View divider3 = null;
    private View spacer1 = null;
    private View spacer2 = null;
    private View spacer3 = null;
    private View divider4 = null;
    private View divider5 = null;
    private View divider6 = null;

    /**
     * The layout must hold the header, the five row inclusions and every summary id that initViews
     * looks up.
     */
    @Override
    protected int getLayoutId() { return R.layout.fragment_foption_bid_ask_full; }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        // Header cells are searched inside headerRow, so they must be children of that included
        // layout.
        this.headerRow = view.findViewById(R.id.bid_ask_header);
        this.headerText1 = (TextView)this.headerRow.findViewById(R.id.header_text1);
        this.headerText2 = (TextView)this.headerRow.findViewById(R.id.header_text2);
        this.headerText3 = (TextView)this.headerRow.findViewById(R.id.header_text3);
        this.headerText4 = (TextView)this.headerRow.findViewById(R.id.header_text4);

        // Every row uses the same child ids, so each lookup is made inside its own row view;
        // searching the whole fragment view would return the first row's children for all five.
        this.row1View = view.findViewById(R.id.bid_ask_row1);
        this.row1Label = (TextView)this.row1View.findViewById(R.id.row_label);
        this.row1Bar = (TextView)this.row1View.findViewById(R.id.row_bar);
        this.row1Value = (TextView)this.row1View.findViewById(R.id.row_value);
        this.row1PriceLeft = (NewPriceView)this.row1View.findViewById(R.id.row_price);
        this.row1PriceRight = (NewPriceView)this.row1View.findViewById(R.id.row_price_right);
        this.row1ValueRight = (TextView)this.row1View.findViewById(R.id.row_value_right);
        this.row1BarRight = (TextView)this.row1View.findViewById(R.id.row_bar_right);
        this.row1LabelRight = (TextView)this.row1View.findViewById(R.id.row_label_right);

        this.row2View = view.findViewById(R.id.bid_ask_row2);
        this.row2PriceLeft = (NewPriceView)this.row2View.findViewById(R.id.row_price);
        this.row2Value = (TextView)this.row2View.findViewById(R.id.row_value);
        this.row2Bar = (TextView)this.row2View.findViewById(R.id.row_bar);
        this.row2Label = (TextView)this.row2View.findViewById(R.id.row_label);
        this.row2PriceRight = (NewPriceView)this.row2View.findViewById(R.id.row_price_right);
        this.row2ValueRight = (TextView)this.row2View.findViewById(R.id.row_value_right);
        this.row2BarRight = (TextView)this.row2View.findViewById(R.id.row_bar_right);
        this.row2LabelRight = (TextView)this.row2View.findViewById(R.id.row_label_right);

        this.row3View = view.findViewById(R.id.bid_ask_row3);
        this.row3PriceLeft = (NewPriceView)this.row3View.findViewById(R.id.row_price);
        this.row3Value = (TextView)this.row3View.findViewById(R.id.row_value);
        this.row3Bar = (TextView)this.row3View.findViewById(R.id.row_bar);
        this.row3Label = (TextView)this.row3View.findViewById(R.id.row_label);
        this.row3PriceRight = (NewPriceView)this.row3View.findViewById(R.id.row_price_right);
        this.row3ValueRight = (TextView)this.row3View.findViewById(R.id.row_value_right);
        this.row3BarRight = (TextView)this.row3View.findViewById(R.id.row_bar_right);
        this.row3LabelRight = (TextView)this.row3View.findViewById(R.id.row_label_right);

        this.row4View = view.findViewById(R.id.bid_ask_row4);
        this.row4PriceLeft = (NewPriceView)this.row4View.findViewById(R.id.row_price);
        this.row4Value = (TextView)this.row4View.findViewById(R.id.row_value);
        this.row4Label = (TextView)this.row4View.findViewById(R.id.row_label);
        this.row4Bar = (TextView)this.row4View.findViewById(R.id.row_bar);
        this.row4PriceRight = (NewPriceView)this.row4View.findViewById(R.id.row_price_right);
        this.row4ValueRight = (TextView)this.row4View.findViewById(R.id.row_value_right);
        this.row4BarRight = (TextView)this.row4View.findViewById(R.id.row_bar_right);
        this.row4LabelRight = (TextView)this.row4View.findViewById(R.id.row_label_right);

        this.row5View = view.findViewById(R.id.bid_ask_row5);
        this.row5PriceLeft = (NewPriceView)this.row5View.findViewById(R.id.row_price);
        this.row5Value = (TextView)this.row5View.findViewById(R.id.row_value);
        this.row5Bar = (TextView)this.row5View.findViewById(R.id.row_bar);
        this.row5Label = (TextView)this.row5View.findViewById(R.id.row_label);
        this.row5PriceRight = (NewPriceView)this.row5View.findViewById(R.id.row_price_right);
        this.row5ValueRight = (TextView)this.row5View.findViewById(R.id.row_value_right);
        this.row5BarRight = (TextView)this.row5View.findViewById(R.id.row_bar_right);
        this.row5LabelRight = (TextView)this.row5View.findViewById(R.id.row_label_right);

        // The summary section views have distinct ids and are looked up directly in the fragment
        // view.
        this.volumeTitle = (TextView)view.findViewById(R.id.volume_title);
        this.bidVolume = (TextView)view.findViewById(R.id.bid_volume);
        this.volumeBar = (ThreeBarView)view.findViewById(R.id.volume_bar);
        this.askVolume = (TextView)view.findViewById(R.id.ask_volume);
        this.volumeLabel = (TextView)view.findViewById(R.id.volume_label);
        this.tickTitle = (TextView)view.findViewById(R.id.tick_title);
        this.tickBidCount = (TextView)view.findViewById(R.id.tick_bid_count);
        this.tickBar = (ThreeBarView)view.findViewById(R.id.tick_bar);
        this.tickAskCount = (TextView)view.findViewById(R.id.tick_ask_count);
        this.tickLabel = (TextView)view.findViewById(R.id.tick_label);
        this.tickSummary = (TextView)view.findViewById(R.id.tick_summary);
        this.fillTitle = (TextView)view.findViewById(R.id.fill_title);
        this.fillBar = (ThreeBarView)view.findViewById(R.id.fill_bar);
        this.fillText = (TextView)view.findViewById(R.id.fill_text);
        this.fillLabel = (TextView)view.findViewById(R.id.fill_label);
        this.summaryLayout = (RelativeLayout)view.findViewById(R.id.summary_layout);
        this.volumeLayout = (RelativeLayout)view.findViewById(R.id.volume_layout);
        this.tickLayout = (RelativeLayout)view.findViewById(R.id.tick_layout);
        this.fillLayout = (RelativeLayout)view.findViewById(R.id.fill_layout);
        this.footerLayout = (RelativeLayout)view.findViewById(R.id.footer_layout);

        this.divider1 = view.findViewById(R.id.divider1);
        this.divider2 = view.findViewById(R.id.divider2);
        this.divider3 = view.findViewById(R.id.divider3);
        this.spacer1 = view.findViewById(R.id.spacer1);
        this.spacer2 = view.findViewById(R.id.spacer2);
        this.spacer3 = view.findViewById(R.id.spacer3);
        this.divider4 = view.findViewById(R.id.divider4);
        this.divider5 = view.findViewById(R.id.divider5);
        this.divider6 = view.findViewById(R.id.divider6);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View view) { }

    @Override
    protected void setupListeners(View view) {
        // All five rows share one listener, and the listener never reads which row was tapped, so
        // every row produces the same action.
        this.row1View.setOnClickListener(this.rowClickListener);
        this.row2View.setOnClickListener(this.rowClickListener);
        this.row3View.setOnClickListener(this.rowClickListener);
        this.row4View.setOnClickListener(this.rowClickListener);
        this.row5View.setOnClickListener(this.rowClickListener);
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter adapter) {
        this.screenAdapter = adapter;
        // Must run after initViews, since it reads row1Label's layout params; the scaled width
        // becomes the full length of every row bar on both sides.
        this.barUnitWidth = adapter.scaleX(this.row1Label.getLayoutParams().width);
        // getActivity() is dereferenced here, so this has to run while the fragment is attached.
        this.screenInteger = this.getActivity().getResources().getInteger(R.integer.screen_width);
        // Integer division comes first: a width of 720 gives 720 / 9 = 80, hence 160 and 240; a
        // width of 100 gives 11, hence 22 and 33, dropping the remainder.
        this.secondColumnWidth = this.screenInteger / 9 * 2;
        this.thirdColumnWidth = this.screenInteger / 9 * 3;
        adapter.adaptView(this.headerRow);
        adapter.adaptView(this.row1View);
        adapter.adaptView(this.row2View);
        adapter.adaptView(this.row3View);
        adapter.adaptView(this.row4View);
        adapter.adaptView(this.row5View);
        adapter.adaptTextView(this.headerText1);
        adapter.adaptTextView(this.headerText2);
        adapter.adaptTextView(this.headerText3);
        adapter.adaptTextView(this.headerText4);
        // Spacer heights are scaled directly on their layout params instead of through the adapter
        // helpers used for the other views.
        this.spacer1.getLayoutParams().height = screenAdapter.scaleY(this.spacer1.getLayoutParams().height);
        this.spacer2.getLayoutParams().height = screenAdapter.scaleY(this.spacer2.getLayoutParams().height);
        this.spacer3.getLayoutParams().height = screenAdapter.scaleY(this.spacer3.getLayoutParams().height);
        adapter.adaptView(this.row1PriceLeft);
        adapter.adaptView(this.row2PriceLeft);
        adapter.adaptView(this.row3PriceLeft);
        adapter.adaptView(this.row4PriceLeft);
        adapter.adaptView(this.row5PriceLeft);
        // Every price view on both sides gets 14.0 for its main views, 9.0 for its detail views
        // and the same alignment argument 0; applyTextSizes later passes the same 14.0 and 9.0.
        this.row1PriceLeft.styleMainViews(adapter, 14.0);
        this.row2PriceLeft.styleMainViews(adapter, 14.0);
        this.row3PriceLeft.styleMainViews(adapter, 14.0);
        this.row4PriceLeft.styleMainViews(adapter, 14.0);
        this.row5PriceLeft.styleMainViews(adapter, 14.0);
        this.row1PriceLeft.styleDetailViews(adapter, 9.0);
        this.row2PriceLeft.styleDetailViews(adapter, 9.0);
        this.row3PriceLeft.styleDetailViews(adapter, 9.0);
        this.row4PriceLeft.styleDetailViews(adapter, 9.0);
        this.row5PriceLeft.styleDetailViews(adapter, 9.0);
        this.row1PriceLeft.setGravityByAlign(0);
        this.row2PriceLeft.setGravityByAlign(0);
        this.row3PriceLeft.setGravityByAlign(0);
        this.row4PriceLeft.setGravityByAlign(0);
        this.row5PriceLeft.setGravityByAlign(0);
        adapter.adaptTextView(this.row1Value);
        adapter.adaptTextView(this.row2Value);
        adapter.adaptTextView(this.row3Value);
        adapter.adaptTextView(this.row4Value);
        adapter.adaptTextView(this.row5Value);
        // Labels and bars are only resized here; refreshViews overwrites the bar widths whenever
        // maxValue is above zero.
        adapter.adaptSize(this.row1Label);
        adapter.adaptSize(this.row1Bar);
        adapter.adaptSize(this.row2Label);
        adapter.adaptSize(this.row2Bar);
        adapter.adaptSize(this.row3Label);
        adapter.adaptSize(this.row3Bar);
        adapter.adaptSize(this.row4Label);
        adapter.adaptSize(this.row4Bar);
        adapter.adaptSize(this.row5Label);
        adapter.adaptSize(this.row5Bar);
        adapter.adaptView(this.row1PriceRight);
        adapter.adaptView(this.row2PriceRight);
        adapter.adaptView(this.row3PriceRight);
        adapter.adaptView(this.row4PriceRight);
        adapter.adaptView(this.row5PriceRight);
        this.row1PriceRight.styleMainViews(adapter, 14.0);
        this.row2PriceRight.styleMainViews(adapter, 14.0);
        this.row3PriceRight.styleMainViews(adapter, 14.0);
        this.row4PriceRight.styleMainViews(adapter, 14.0);
        this.row5PriceRight.styleMainViews(adapter, 14.0);
        this.row1PriceRight.styleDetailViews(adapter, 9.0);
        this.row2PriceRight.styleDetailViews(adapter, 9.0);
        this.row3PriceRight.styleDetailViews(adapter, 9.0);
        this.row4PriceRight.styleDetailViews(adapter, 9.0);
        this.row5PriceRight.styleDetailViews(adapter, 9.0);
        this.row1PriceRight.setGravityByAlign(0);
        this.row2PriceRight.setGravityByAlign(0);
        this.row3PriceRight.setGravityByAlign(0);
        this.row4PriceRight.setGravityByAlign(0);
        this.row5PriceRight.setGravityByAlign(0);
        adapter.adaptTextView(this.row1ValueRight);
        adapter.adaptTextView(this.row2ValueRight);
        adapter.adaptTextView(this.row3ValueRight);
        adapter.adaptTextView(this.row4ValueRight);
        adapter.adaptTextView(this.row5ValueRight);
        adapter.adaptSize(this.row1LabelRight);
        adapter.adaptSize(this.row1BarRight);
        adapter.adaptSize(this.row2LabelRight);
        adapter.adaptSize(this.row2BarRight);
        adapter.adaptSize(this.row3LabelRight);
        adapter.adaptSize(this.row3BarRight);
        adapter.adaptSize(this.row4LabelRight);
        adapter.adaptSize(this.row4BarRight);
        adapter.adaptSize(this.row5LabelRight);
        adapter.adaptSize(this.row5BarRight);
        adapter.adaptTextView(this.volumeTitle);
        adapter.adaptTextView(this.bidVolume);
        adapter.adaptTextView(this.askVolume);
        adapter.adaptTextView(this.volumeLabel);
        adapter.adaptSize(this.volumeBar);
        adapter.adaptView(this.tickLayout);
        adapter.adaptTextView(this.tickTitle);
        adapter.adaptTextView(this.tickBidCount);
        adapter.adaptTextView(this.tickAskCount);
        adapter.adaptTextView(this.tickLabel);
        adapter.adaptSize(this.tickBar);
        adapter.adaptView(this.fillLayout);
        adapter.adaptTextView(this.tickSummary);
        adapter.adaptTextView(this.fillLabel);
        adapter.adaptTextView(this.fillTitle);
        adapter.adaptTextView(this.fillText);
        adapter.adaptSize(this.fillBar);
        adapter.adaptView(this.footerLayout);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is checked first and the host context second, so when both implement
        // an interface the context's implementation wins.
        Fragment parent = this.getParentFragment();
        if (parent instanceof SymbolSource)      this.symbolSource = (SymbolSource)parent;
        if (parent instanceof OrderActionListener) this.orderListener = (OrderActionListener)parent;
        if (context instanceof SymbolSource)      this.symbolSource = (SymbolSource)context;
        if (context instanceof OrderActionListener) this.orderListener = (OrderActionListener)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener gone, row taps after detaching are only recorded by the analytics
        // helper and reach no host.
        this.symbolSource = null;
        this.orderListener = null;
    }

    @Override
    public void onDataReady() {
        // The old symbol is unregistered before a new one is chosen, so a repeated call does not
        // add a second registration for the old symbol.
        if (this.symbolCode != null) {
            this.quoteQueue.unregister(this.serviceId, this.symbolCode);
        }
        // State is reset before the symbol is looked up, so either early return below leaves no
        // symbol, no quote, no cache and running false.
        this.running = false;
        this.symbolCode = null;
        this.serviceId = 0;
        this.quote = null;
        this.indicatorCache = null;
        if (this.symbolSource == null) {
            return;
        } else {
            SymbolObj symbolObj = this.symbolSource.getSymbol();
            if (symbolObj == null) {
                return;
            } else {
                this.serviceId = symbolObj.getServiceId();
                this.symbolCode = symbolObj.getSymbolId();
                // The quote and indicator cache are fetched only after registering the same
                // service id and code with the queue.
                this.quoteQueue.register(this.serviceId, this.symbolCode);
                this.quote = this.quoteQueue.getQuote(this.serviceId, this.symbolCode);
                this.indicatorCache = this.quoteQueue.getIndicatorCache(this.serviceId, this.symbolCode);
                // Draws once on the calling thread instead of waiting for the first update, then
                // starts a new poller for later changes.
                this.refreshViews();
                this.running = true;
                this.refreshThread = new Thread(this);
                this.refreshThread.start();
            }
        }
    }

    /**
     * Performs the same lookup, registration, first draw and poller start as onDataReady, but does
     * not unregister an earlier symbol and does not clear running first.
     */
    protected void onShow() {
        this.serviceId = 0;
        this.symbolCode = null;
        this.quote = null;
        this.indicatorCache = null;
        if (this.symbolSource == null) {
            return;
        } else {
            SymbolObj symbolObj = this.symbolSource.getSymbol();
            if (symbolObj == null) {
                return;
            } else {
                this.serviceId = symbolObj.getServiceId();
                this.symbolCode = symbolObj.getSymbolId();
                this.quoteQueue.register(this.serviceId, this.symbolCode);
                this.quote = this.quoteQueue.getQuote(this.serviceId, this.symbolCode);
                this.indicatorCache = this.quoteQueue.getIndicatorCache(this.serviceId, this.symbolCode);
                this.refreshViews();
                this.running = true;
                this.refreshThread = new Thread(this);
                this.refreshThread.start();
            }
        }
    }

    // The page's hook for the bound quote service, run from the base class's own.
    @Override
    public void bindDataManager(app.market2.QuoteDataManager quoteDataManager, app.market2.NewsDetailLauncher launcher) {
        super.bindDataManager(quoteDataManager, launcher);
        // Each bind therefore re-reads the symbol from symbolSource and starts a new poller
        // through onShow.
        onShow();
    }

    @Override
    protected void onQuoteDisconnected() {
        // Unregisters but keeps symbolCode and serviceId, so markDirty still matches updates; with
        // running false, the poller leaves its loop and no longer posts them.
        if (this.symbolCode != null) {
            this.quoteQueue.unregister(this.serviceId, this.symbolCode);
        }
        this.running = false;
    }

    @Override
    public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> updatedDomains) {
        // All four update callbacks feed the same flag; the lists of updated domains are not
        // inspected, so any update to the shown symbol leads to a full redraw.
        this.markDirty(serviceId, symbolId);
    }

    @Override
    public void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> updatedDomains) {
        this.markDirty(serviceId, symbolId);
    }

    @Override
    public void onTradeUpdated(byte serviceId, String symbolId) {
        this.markDirty(serviceId, symbolId);
    }

    @Override
    public void onTickUpdated(byte serviceId, String symbolId) {
        this.markDirty(serviceId, symbolId);
    }

    public void markDirty(byte serviceId, String symbolId) {
        // Matches both service id and symbol code; a null symbolCode never equals the received id,
        // so updates arriving before a symbol is chosen are dropped.
        if (this.serviceId == serviceId && symbolId.equals(this.symbolCode)) {
            this.dirty = true;
        }
    }

    // Polls every 300 ms and posts a refresh to the UI thread when new data has arrived.
    @Override
    public void run() {
        // running and dirty are read once per cycle, so a redraw can lag an update by up to one
        // 300 ms sleep.
        while(this.running) {
            if (this.dirty) {
                Message msg = new Message();
                // This code has to match the one tested in uiHandler; the message carries no data
                // because refreshViews reads the current quote itself.
                msg.what = 324;
                this.uiHandler.sendMessage(msg);
                this.dirty = false;
            }

            try {
                Thread.sleep(300L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 324) {
                refreshViews();
            } else {
                // Any other message code gets the default Handler handling.
                super.handleMessage(msg);
            }

        }
    };

    /**
     * Redraws every section from the current quote and indicator cache; called directly after
     * subscribing and from uiHandler for later updates.
     */
    private void refreshViews() {
        if (this.quote == null) {
            return;
        }
        // Each row reads four consecutive quote fields: left price, left value, right price and
        // right value, starting at 12 for row 1 and stepping by 4, so row 5 uses 28 to 31.
        this.row1PriceLeft.bindQuoteDefault(this.quote, 12);
        this.row1Value.setText(this.quote.getDisplayText(13));
        this.row1PriceRight.bindQuoteDefault(this.quote, 14);
        this.row1ValueRight.setText(this.quote.getDisplayText(15));
        this.row2PriceLeft.bindQuoteDefault(this.quote, 16);
        this.row2Value.setText(this.quote.getDisplayText(17));
        this.row2PriceRight.bindQuoteDefault(this.quote, 18);
        this.row2ValueRight.setText(this.quote.getDisplayText(19));
        this.row3PriceLeft.bindQuoteDefault(this.quote, 20);
        this.row3Value.setText(this.quote.getDisplayText(21));
        this.row3PriceRight.bindQuoteDefault(this.quote, 22);
        this.row3ValueRight.setText(this.quote.getDisplayText(23));
        this.row4PriceLeft.bindQuoteDefault(this.quote, 24);
        this.row4Value.setText(this.quote.getDisplayText(25));
        this.row4PriceRight.bindQuoteDefault(this.quote, 26);
        this.row4ValueRight.setText(this.quote.getDisplayText(27));
        this.row5PriceLeft.bindQuoteDefault(this.quote, 28);
        this.row5Value.setText(this.quote.getDisplayText(29));
        this.row5PriceRight.bindQuoteDefault(this.quote, 30);
        this.row5ValueRight.setText(this.quote.getDisplayText(31));
        // Both sides share one scale: maxValue is the largest of the ten value fields, so the
        // largest quantity on either side fills the whole bar length.
        this.maxValue = 0.0D;
        this.maxValue = Math.max(this.maxValue, this.quote.getValue(13));
        this.maxValue = Math.max(this.maxValue, this.quote.getValue(17));
        this.maxValue = Math.max(this.maxValue, this.quote.getValue(21));
        this.maxValue = Math.max(this.maxValue, this.quote.getValue(25));
        this.maxValue = Math.max(this.maxValue, this.quote.getValue(29));
        this.maxValue = Math.max(this.maxValue, this.quote.getValue(15));
        this.maxValue = Math.max(this.maxValue, this.quote.getValue(19));
        this.maxValue = Math.max(this.maxValue, this.quote.getValue(23));
        this.maxValue = Math.max(this.maxValue, this.quote.getValue(27));
        this.maxValue = Math.max(this.maxValue, this.quote.getValue(31));
        if (this.maxValue > 0.0D) {
            // Example: with barUnitWidth 120, a value of 50 and maxValue 200, the width is
            // (int)(50 / 200 * 120) = 30; the row holding the maximum gets the full 120.
            this.row1Bar.setWidth((int)(this.quote.getValue(13) / this.maxValue * this.barUnitWidth));
            this.row2Bar.setWidth((int)(this.quote.getValue(17) / this.maxValue * this.barUnitWidth));
            this.row3Bar.setWidth((int)(this.quote.getValue(21) / this.maxValue * this.barUnitWidth));
            this.row4Bar.setWidth((int)(this.quote.getValue(25) / this.maxValue * this.barUnitWidth));
            this.row5Bar.setWidth((int)(this.quote.getValue(29) / this.maxValue * this.barUnitWidth));
            this.row1BarRight.setWidth((int)(this.quote.getValue(15) / this.maxValue * this.barUnitWidth));
            this.row2BarRight.setWidth((int)(this.quote.getValue(19) / this.maxValue * this.barUnitWidth));
            this.row3BarRight.setWidth((int)(this.quote.getValue(23) / this.maxValue * this.barUnitWidth));
            this.row4BarRight.setWidth((int)(this.quote.getValue(27) / this.maxValue * this.barUnitWidth));
            this.row5BarRight.setWidth((int)(this.quote.getValue(31) / this.maxValue * this.barUnitWidth));
            // Bars are only switched on here, never off; the cast means a value such as 0.5 does
            // not turn a bar on, and a bar whose value falls to zero keeps its visibility with
            // width 0.
            if ((int)this.quote.getValue(13) > 0) {
                this.row1Bar.setVisibility(View.VISIBLE);
            }

            if ((int)this.quote.getValue(15) > 0) {
                this.row1BarRight.setVisibility(View.VISIBLE);
            }

            if ((int)this.quote.getValue(17) > 0) {
                this.row2Bar.setVisibility(View.VISIBLE);
            }

            if ((int)this.quote.getValue(19) > 0) {
                this.row2BarRight.setVisibility(View.VISIBLE);
            }

            if ((int)this.quote.getValue(21) > 0) {
                this.row3Bar.setVisibility(View.VISIBLE);
            }

            if ((int)this.quote.getValue(23) > 0) {
                this.row3BarRight.setVisibility(View.VISIBLE);
            }

            if ((int)this.quote.getValue(25) > 0) {
                this.row4Bar.setVisibility(View.VISIBLE);
            }

            if ((int)this.quote.getValue(27) > 0) {
                this.row4BarRight.setVisibility(View.VISIBLE);
            }

            if ((int)this.quote.getValue(29) > 0) {
                this.row5Bar.setVisibility(View.VISIBLE);
            }

            if ((int)this.quote.getValue(31) > 0) {
                this.row5BarRight.setVisibility(View.VISIBLE);
            }
        } else {
            // When no value is above zero, all ten bars are hidden and their widths are left as
            // they were.
            this.row1Bar.setVisibility(View.GONE);
            this.row2Bar.setVisibility(View.GONE);
            this.row3Bar.setVisibility(View.GONE);
            this.row4Bar.setVisibility(View.GONE);
            this.row5Bar.setVisibility(View.GONE);
            this.row1BarRight.setVisibility(View.GONE);
            this.row2BarRight.setVisibility(View.GONE);
            this.row3BarRight.setVisibility(View.GONE);
            this.row4BarRight.setVisibility(View.GONE);
            this.row5BarRight.setVisibility(View.GONE);
        }

        // The bid total adds the five left row values and five more fields, 121 to 137 in steps of
        // 4; the ask total adds the five right row values and 123 to 139 in steps of 4.
        this.bidTotalValue = this.quote.getValue(13) +
                this.quote.getValue(17) +
                this.quote.getValue(21) +
                this.quote.getValue(25) +
                this.quote.getValue(29) +
                this.quote.getValue(121) +
                this.quote.getValue(125) +
                this.quote.getValue(129) +
                this.quote.getValue(133) +
                this.quote.getValue(137);
        this.askTotalValue = this.quote.getValue(15) +
                this.quote.getValue(19) +
                this.quote.getValue(23) +
                this.quote.getValue(27) +
                this.quote.getValue(31) +
                this.quote.getValue(123) +
                this.quote.getValue(127) +
                this.quote.getValue(131) +
                this.quote.getValue(135) +
                this.quote.getValue(139);
        // Totals are truncated to int for display, and any total below 1 shows a dash instead of
        // 0.
        if ((int)this.bidTotalValue == 0) {
            this.bidVolume.setText("-");
        } else {
            this.bidVolume.setText((int)this.bidTotalValue + "");
        }

        if ((int)this.askTotalValue == 0) {
            this.askVolume.setText("-");
        } else {
            this.askVolume.setText((int)this.askTotalValue + "");
        }

        // Each side's share of the combined total: bid 300 and ask 100 give ratios 0.75 and 0.25.
        this.volumeBar.setRatios((float)(this.bidTotalValue / (this.bidTotalValue + this.askTotalValue)), (float)(this.askTotalValue / (this.bidTotalValue + this.askTotalValue)));
        this.volumeBar.invalidate();
        // The tick section is left as it was when the cache returns no record list.
        this.records = this.indicatorCache.getRecords();
        if (this.records != null) {
            int totalCount = this.records.size();
            int endIndex = this.records.size() - 1;
            // Walks backwards from the newest record: with 35 records it reads indices 34 down to
            // 15; with 5 records it reads all of them, 4 down to 0.
            int lastCount = totalCount > 20 ? 20 : totalCount;
            int tickBidSum = 0;
            int tickAskSum = 0;
            int tickNeutralSum = 0;

            // Sum the volumes of the latest 20 ticks by side.
            for(int i = 0; i < lastCount; ++i) {
                SlotGroup rec = this.records.get(endIndex - i);
                // Sort key 2 adds to the bid sum, key 1 to the ask sum, and any other key to a
                // neutral sum that only enlarges the ratio denominator below.
                if (this.indicatorCache.getSortKey(rec) == 2) {
                    tickBidSum += (int)this.indicatorCache.getValue(rec, 2);
                } else if (this.indicatorCache.getSortKey(rec) == 1) {
                    tickAskSum += (int)this.indicatorCache.getValue(rec, 2);
                } else {
                    tickNeutralSum += (int)this.indicatorCache.getValue(rec, 2);
                }
            }

            if (tickBidSum == 0) {
                this.tickBidCount.setText("-");
            } else {
                this.tickBidCount.setText(tickBidSum + "");
            }

            if (tickAskSum == 0) {
                this.tickAskCount.setText("-");
            } else {
                this.tickAskCount.setText(tickAskSum + "");
            }

            // Neutral volume counts toward the total, so bid 40, ask 40 and neutral 20 give ratios
            // 0.4 and 0.4; with a zero total the bar keeps its previous ratios.
            int totalSum = tickBidSum + tickAskSum + tickNeutralSum;
            if (totalSum > 0) {
                this.tickBar.setRatios((float)tickBidSum / (float)totalSum, (float)tickAskSum / (float)totalSum);
            }

            this.tickBar.invalidate();
        }

        // The two totals are overwritten with fields 37 and 38 for the fill bar, since the volume
        // section that used the sums has already been drawn.
        this.bidTotalValue = this.quote.getValue(37);
        this.askTotalValue = this.quote.getValue(38);
        this.fillTitle.setText(this.quote.getDisplayText(37));
        this.fillText.setText(this.quote.getDisplayText(38));
        // The denominator also adds field 39: values 60, 30 and 10 give ratios 0.6 and 0.3, so the
        // two shares do not have to sum to 1.
        this.fillBar.setRatios((float)(this.bidTotalValue / (this.bidTotalValue + this.askTotalValue + this.quote.getValue(39))), (float)(this.askTotalValue / (this.bidTotalValue + this.askTotalValue + this.quote.getValue(39))));
        this.fillBar.invalidate();
        // Runs on every refresh, after all texts for this pass have been set.
        this.applyTextSizes();
    }

    private void applyTextSizes() {
        TextSizer.applyTextSize(this.screenAdapter, this.bidLabel1, this.screenAdapter.scaleX(50.0), 14.0, 10.0);
        TextSizer.applyTextSize(this.screenAdapter, this.bidLabel2, this.screenAdapter.scaleX(50.0), 14.0, 10.0);
        TextSizer.applyTextSize(this.screenAdapter, this.bidLabel3, this.screenAdapter.scaleX(50.0), 14.0, 10.0);
        TextSizer.applyTextSize(this.screenAdapter, this.bidLabel4, this.screenAdapter.scaleX(50.0), 14.0, 10.0);
        TextSizer.applyTextSize(this.screenAdapter, this.bidLabel5, this.screenAdapter.scaleX(50.0), 14.0, 10.0);
        TextSizer.applyTextSize(this.screenAdapter, this.askLabel1, this.screenAdapter.scaleX(50.0), 14.0, 10.0);
        TextSizer.applyTextSize(this.screenAdapter, this.askLabel2, this.screenAdapter.scaleX(50.0), 14.0, 10.0);
        TextSizer.applyTextSize(this.screenAdapter, this.askLabel3, this.screenAdapter.scaleX(50.0), 14.0, 10.0);
        TextSizer.applyTextSize(this.screenAdapter, this.askLabel4, this.screenAdapter.scaleX(50.0), 14.0, 10.0);
        TextSizer.applyTextSize(this.screenAdapter, this.askLabel5, this.screenAdapter.scaleX(50.0), 14.0, 10.0);
        // Each value text is sized against the second column width; left values use 14.0 and 10.0,
        // right values 14.0 and 12.0, except row 1's right value, which gets 16.0 and 12.0.
        TextSizer.applyTextSize(this.screenAdapter, this.row1Value, this.secondColumnWidth, 14.0, 10.0);
        TextSizer.applyTextSize(this.screenAdapter, this.row2Value, this.secondColumnWidth, 14.0, 10.0);
        TextSizer.applyTextSize(this.screenAdapter, this.row3Value, this.secondColumnWidth, 14.0, 10.0);
        TextSizer.applyTextSize(this.screenAdapter, this.row4Value, this.secondColumnWidth, 14.0, 10.0);
        TextSizer.applyTextSize(this.screenAdapter, this.row5Value, this.secondColumnWidth, 14.0, 10.0);
        TextSizer.applyTextSize(this.screenAdapter, this.row1ValueRight, this.secondColumnWidth, 16.0, 12.0);
        TextSizer.applyTextSize(this.screenAdapter, this.row2ValueRight, this.secondColumnWidth, 14.0, 12.0);
        TextSizer.applyTextSize(this.screenAdapter, this.row3ValueRight, this.secondColumnWidth, 14.0, 12.0);
        TextSizer.applyTextSize(this.screenAdapter, this.row4ValueRight, this.secondColumnWidth, 14.0, 12.0);
        TextSizer.applyTextSize(this.screenAdapter, this.row5ValueRight, this.secondColumnWidth, 14.0, 12.0);
        // Price views on both sides are given the third column width, with the same 14.0 and 9.0
        // used when they were styled in applyTheme.
        this.row1PriceLeft.applyBarRangeIfEmpty(this.screenAdapter, 14.0, 9.0, this.thirdColumnWidth);
        this.row2PriceLeft.applyBarRangeIfEmpty(this.screenAdapter, 14.0, 9.0, this.thirdColumnWidth);
        this.row3PriceLeft.applyBarRangeIfEmpty(this.screenAdapter, 14.0, 9.0, this.thirdColumnWidth);
        this.row4PriceLeft.applyBarRangeIfEmpty(this.screenAdapter, 14.0, 9.0, this.thirdColumnWidth);
        this.row5PriceLeft.applyBarRangeIfEmpty(this.screenAdapter, 14.0, 9.0, this.thirdColumnWidth);
        this.row1PriceRight.applyBarRangeIfEmpty(this.screenAdapter, 14.0, 9.0, this.thirdColumnWidth);
        this.row2PriceRight.applyBarRangeIfEmpty(this.screenAdapter, 14.0, 9.0, this.thirdColumnWidth);
        this.row3PriceRight.applyBarRangeIfEmpty(this.screenAdapter, 14.0, 9.0, this.thirdColumnWidth);
        this.row4PriceRight.applyBarRangeIfEmpty(this.screenAdapter, 14.0, 9.0, this.thirdColumnWidth);
        this.row5PriceRight.applyBarRangeIfEmpty(this.screenAdapter, 14.0, 9.0, this.thirdColumnWidth);
    }

    /**
     * The tap is recorded through the analytics helper on both exit paths, including when no
     * listener is attached.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (orderListener == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // The side is fixed to SELL, and the row index passed is 0 whichever row was tapped.
            T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL;
            v.getId();

            if (quote != null) {
                try {
                    // Field 0 supplies both the numeric price and its display string; a price of
                    // exactly 0 forwards nothing, but the tap is still recorded.
                    double dPrice = quote.getValue(0);
                    String sPrice = quote.getDisplayText(0);
                    if (dPrice != 0) {
                        orderListener.onBsTypeSelected(0, bsType, quoteQueue);
                        orderListener.onPriceSelected(dPrice, sPrice);
                    }
                } catch (NumberFormatException e) {
                    DebugLog.error("RDLOG", "[BidAskFragment][onClick]e=" + e.getMessage());
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
}
