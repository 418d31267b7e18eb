/*
 * Supplies shared pieces for stock overview screens as ready-made callback objects: a last-tick
 * data provider and click listener, plus an original-signal host and listener. Every symbol lookup
 * in these objects is forwarded to the abstract getSymbol, so the concrete activity decides which
 * symbol they serve. It also holds overridable no-op hooks, a feature-visibility check based on
 * app settings, and a quote-field reader that goes through the controller.
 */
package wellaBex.activity.StockOverview;

import wellaBex.activity.BaseActivity;

import com.midero.wellaBex.R;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import melreRen.base.QuoteRequestQueue;
import melreRen.fragment.StockOverview.Function.LastTick.StockLastTickFragment_v2;
import melreRen.fragment.StockOverview.Function.OriginalSignal.OnOriginalSignalListener;
import melreRen.fragment.StockOverview.Function.OriginalSignal.OriginalSignalHost;
import melreRen.fragment.StockOverview.Function.Table.StockTableFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.object.symbolGroupFile.SymbolGroupItem;

import app.AppSettings;

import java.util.ArrayList;

/**
 * 個股總覽與子類別的抽象基底類別，封裝應所有子類別共用之功能。
 */
public abstract class BaseStockOverviewActivity extends BaseActivity
    implements StockTableFragment.SymbolProvider
{
    /**
     * Static, so one value is shared by every instance and every subclass, and changing it changes
     * it for all of them.
     */
    protected static String stockOverviewTitle = "個股檢視";


    /**
     * Empty by default, so subclasses fill in their own data loading.
     */
    protected void initData()
    {
    }


    /** @see StockLastTickFragment_v2.LastTickDataProvider */
    public StockLastTickFragment_v2.LastTickDataProvider lastTickProvider = new StockLastTickFragment_v2.LastTickDataProvider()
    {
        // These values are fixed. The field is public and not final, so a subclass that needs
        // other limits has to assign a new provider object.
        @Override
        public int getRowLimit() { return (-1); }

        @Override
        public int getRowHeight() { return (0); }

        @Override
        public boolean isHeaderHidden() { return (false); }

        // Asks the outer activity each time it is called, so the fragment always gets the symbol
        // the subclass returns at that moment rather than a value captured earlier.
        @Override
        public SymbolObj getSymbol() { return (BaseStockOverviewActivity.this.getSymbol()); }
    };
    /** @see StockLastTickFragment_v2.TickColumnClickListener */
    public StockLastTickFragment_v2.TickColumnClickListener lastTickListener = new StockLastTickFragment_v2.TickColumnClickListener()
    {
        // Intentionally a no-op, so tick column clicks do nothing unless the field is replaced.
        @Override
        public void onTickColumnClick(int sequence, String symbolID, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType buyOrSell, QuoteRequestQueue controller)
        {
        }
    };


    /** @see OriginalSignalHost */
    public OriginalSignalHost originalSignalProvider = new OriginalSignalHost()
    {
        @Override
        public int getBuyLimit() { return (-1); }

        @Override
        public boolean isLimitedUse() { return (false); }

        @Override
        public int getSumLimit() { return (0); }

        @Override
        public SymbolObj getSymbol() { return (BaseStockOverviewActivity.this.getSymbol()); }
    };
    /** @see OnOriginalSignalListener */
    public OnOriginalSignalListener originalSignalListener = new OnOriginalSignalListener()
    {
        // Passes the visit source on to the overridable onOriginalSignalVisit hook.
        @Override
        public void onSignalSourceSelected(VisitSource source) { BaseStockOverviewActivity.this.onOriginalSignalVisit(source); }

        @Override
        public void onSignalRefreshed()
        {
            String strURL = "https://docs.example/tutorial/MF_tutorial.html";

            // Each refresh asks showTutorial for the tutorial on the root layout, with the welcome
            // flag off and this key.
            BaseStockOverviewActivity.this.showTutorial(R.id.layout_root, /* bWelcome */ false, "MAIN_FORCE_TUTORIAL_KEY", strURL);
        }
    };


    /**
     * Called when the original signal reports the source it was visited from.
     * Sub-class may override this for specific behavior.
     */
    protected void onOriginalSignalVisit(OnOriginalSignalListener.VisitSource source) {}


    /**
     * Called when the tab list of the symbol on screen has changed.
     * Sub-class may override this for specific behavior.
     */
    protected void onTabListChanged(byte serviceId, String symbolId, ArrayList<Integer> tabIds) {}


    /** Return whether the main force feature should be visible. */
    protected boolean isMainForceVisible()
    {
        AppSettings pAppSettings = AppSettings.getInstance2(this);
        // Visible when the settings are not restricted, or when they are restricted but the named
        // item has been purchased. For example, restricted and not purchased gives false.
        return (!pAppSettings.isRestricted() || pAppSettings.isPurchased("透視主力"));
    }


    /** Get field 50 of the item's quote: -2 if no ready quote is found, -1 if the field is missing. */
    protected int getItemFieldValue(SymbolGroupItem item)
    {
        // The -2 default stays in place for a null item, a null controller, or a quote that is
        // missing or not ready.
        int nValue = -2;
        if( ((item != null) && (controller != null)) && (null != item) )
        {
            SymbolQuote data = controller.getData(item.uiGetServiceID(),
                    item.uiGetSymbolID());
            // A ready quote that lacks field 50 gives -1. A value of 37.9 gives 37, because the
            // int cast truncates.
            if( (data != null) && data.isReady() )
                nValue = data.hasField(50) ? (int)data.getValue(50) : -1;
        }

        return (nValue);
    }


    /** @see StockTableFragment.SymbolProvider#getSymbol() */
    @Override
    public abstract SymbolObj getSymbol();
}
