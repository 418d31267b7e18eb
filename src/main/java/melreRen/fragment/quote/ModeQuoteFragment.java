/*
 * Hosts one quote-list child page at a time in a single container and answers every data and event
 * interface those child pages declare. onDataReady picks the child from the mode that the data
 * source reports. onAttach finds the data source, callback, list provider and fluctuation provider
 * on the parent fragment or the context, and child events go to the callback, usually tagged with
 * the page index from this fragment's arguments. Quote lists are loaded and filtered through the
 * data source, or served from a local cache outside server mode. At most one speech task is held
 * at a time: the order listener starts it, symbol and price events feed it, and a state report, a
 * cancel or onDetach drops it.
 */
package melreRen.fragment.quote;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import melreRen.ui.popup.functionChangeView.CategoryItem;
import app.log.DebugLog;
import app.quote2.QuoteColumns;
import app.quote2.StockItem;
import com.midero.wellaBex.R;
import app.speech.SymbolListSpeaker;
import app.speech.TtsSpeaker;
import httpRequester.FDC.item.FDCAiFluctuationItem;

import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.base.MBkUIFragment;

/**
 * The class implements a data-side and an event-side interface for each child page type, so the
 * one instance serves whichever child onDataReady installs. Many of the methods near the end only
 * forward to a small set of core methods, which hold the actual logic.
 */
public class ModeQuoteFragment extends MBkUIFragment
        implements MetroQuoteUsVersionWithoutTendencyFragment.QuoteSource,
        MetroQuoteUsVersionWithoutTendencyFragment.QuoteListener,
        StockGridQuoteFragment.GridDataSource,
        StockGridQuoteFragment.GridActionListener,
        BuySellQuoteFragment.QuoteHost,
        BuySellQuoteFragment.QuoteActions,
        BoxGridQuoteFragment.QuoteEventListener,
        BoxGridQuoteFragment.QuoteDataProvider,
        WindMetroQuoteFragment.QuoteActionListener,
        WindMetroQuoteFragment.QuoteDataProvider,
        MetroQuoteFragmentInHomePage.QuoteDataSource,
        MetroQuoteFragmentInHomePage.FragmentCallback,
        AiMetroQuoteFragment.AiMetroQuoteDataProvider,
        AiMetroQuoteFragment.AiMetroQuoteListener,
        GlobalGridQuoteFragment.GridDataSource,
        GlobalGridQuoteFragment.QuoteGridListener,
        GlobalMetroQuoteFragment.QuoteFragmentListener,
        GlobalMetroQuoteFragment.QuoteDataProvider,
        LastPriceQuoteFragment.QuoteDataProvider,
        LastPriceQuoteFragment.QuoteListener,
        iWOWStockGridQuoteFragment.GridActionListener,
        iWOWStockGridQuoteFragment.GridDataProvider,
        MetroQuoteUsVersionFragment.DataProvider,
        MetroQuoteUsVersionFragment.FragmentListener,
        TendencyMetroQuoteFragment.DataProvider,
        TendencyMetroQuoteFragment.Listener {

    /**
     * Set in onAttach and cleared in onDetach. Most readers check it for null first and then
     * answer false, 0, -1 or null. setQuotes, getRowCount, setSortState and the cache-miss path of
     * getQuotes(int) and getQuoteItems read it directly, so they must run between onAttach and
     * onDetach.
     */
    private QuoteDataSource dataSource;
    /**
     * Target for events forwarded from the child pages. It is set in onAttach and nulled in
     * onDetach, and most forwarding methods return quietly while it is null.
     */
    private QuoteCallback callback;
    /**
     * Supplies the symbol records for isDataReady, getSymbolRecords and getItems(int), which read
     * it directly, so onAttach must have found a provider first.
     */
    private ListProvider listProvider;
    /**
     * Read by getFluctuationItems with this page's index, and that method requires onAttach to
     * have set it.
     */
    private FluctuationProvider fluctuationProvider;

    /**
     * One slot per child page type. onDataReady fills the slot for the current mode and
     * clearStaleFragments nulls the others, so after each onDataReady only the installed child's
     * slot is non-null.
     */
    private StockGridQuoteFragment stockGridFragment;
    private WindMetroQuoteFragment windMetroFragment;
    private BuySellQuoteFragment buySellFragment;
    private BoxGridQuoteFragment boxGridFragment;
    private MetroQuoteUsVersionWithoutTendencyFragment metroFragment;
    private MetroQuoteFragmentInHomePage homeMetroFragment;
    private AiMetroQuoteFragment aiMetroFragment;
    private GlobalMetroQuoteFragment globalMetroFragment;
    private GlobalGridQuoteFragment globalGridFragment;
    private LastPriceQuoteFragment lastPriceFragment;
    private iWOWStockGridQuoteFragment iwowGridFragment;
    private MetroQuoteUsVersionFragment metroVersionFragment;
    private TendencyMetroQuoteFragment tendencyMetroFragment;

    /**
     * Several modes share one child page: WindGrid and BoxGridDouble both get the box grid, and
     * IWOWGrid and IWOWGridDouble both get the iWOW grid. GridDouble has no branch of its own in
     * onDataReady, so it falls through to the plain stock grid. isSummaryMode treats GridDouble,
     * BoxGridDouble, IWOWGridDouble and WindGrid as its true cases.
     */
    public enum E_QuoteMode {
        Grid, GridDouble, Metro, MetroInHome, BuySell, LastPrice,
        WindGrid, BoxGridDouble, WindMetro, AiMetro, GlobalMetro,
        GlobalGrid, IWOWGrid, IWOWGridDouble, TendencyMetro, TendencyMetroStraight
    }

    /**
     * Only newInstanceWithType stores DataType. Without arguments or without that key the result
     * is 0, and getMode returns this value unchanged.
     */
    private int getDataType() {
        if (null == getArguments()) {
            return 0;
        }
        return getArguments().getInt("DataType", 0);
    }

    /**
     * Defaults to 0 when no arguments exist. Most forwarded events and every data-source quote
     * load use this value to tell the host which page they come from.
     */
    private int getPageIndex() {
        if (null == getArguments()) {
            return 0;
        }
        return getArguments().getInt("PageIndex", 0);
    }

    /**
     * Controls the speech task and is handed out by getOrderListener. Each of its three methods
     * does nothing, or answers false, unless a data source is set and reports itself attached.
     */
    private OrderListener orderListener = new OrderListener() {
        // Answers true only while a task is held and reports itself running, so a held task that
        // has already stopped answers false.
        @Override
        public boolean hasActiveTask() {
            if (null == dataSource) return false;
            if (true != dataSource.isAttached()) return false;
            if (null == activeTask) return false;
            return activeTask.isRunning();
        }

        // After stopping and dropping the task, it sends state 0 to notifyModeChange itself. With
        // no task held it returns before that, so no notification is sent.
        @Override
        public void cancelActiveTask() {
            if (null == dataSource) return;
            if (true != dataSource.isAttached()) return;
            if (null == activeTask) return;
            activeTask.stop();
            activeTask = null;
            if (callback != null) {
                callback.notifyModeChange(0);
            }
        }

        // Builds a speech task over the quote list of the child that the current mode shows, using
        // the list provider captured when that child was created. If that provider is null the
        // method returns early, so any task already running keeps going. Only after the new task
        // is built is the old one stopped.
        @Override
        public void onPriceSelected(double price, int groupId) {
            if (null == dataSource) return;
            if (true != dataSource.isAttached()) return;

            SymbolListSpeaker task;

            // The mapping follows onDataReady: e.g. BoxGridDouble reads boxGridListener and
            // TendencyMetro reads metroVersionListener. Modes without a branch here, such as Grid,
            // GridDouble, BuySell, LastPrice, MetroInHome, GlobalGrid and TendencyMetroStraight,
            // fall to stockGridListener.
            if (E_QuoteMode.Metro == quoteMode) {
                if (metroListener == null) return;
                task = new SymbolListSpeaker(getActivity(), price, groupId,
                        metroListener.getQuotes(), taskStateListener);
            } else if (E_QuoteMode.WindGrid == quoteMode ||
                    E_QuoteMode.BoxGridDouble == quoteMode) {
                if (boxGridListener == null) return;
                task = new SymbolListSpeaker(getActivity(), price, groupId,
                        boxGridListener.getItems(), taskStateListener);
            } else if (E_QuoteMode.WindMetro == quoteMode) {
                if (windMetroListener == null) return;
                task = new SymbolListSpeaker(getActivity(), price, groupId,
                        windMetroListener.getQuoteList(), taskStateListener);
            } else if (E_QuoteMode.AiMetro == quoteMode) {
                if (aiMetroListener == null) return;
                task = new SymbolListSpeaker(getActivity(), price, groupId,
                        aiMetroListener.getQuoteItems(), taskStateListener);
            } else if (E_QuoteMode.GlobalMetro == quoteMode) {
                if (globalMetroListener == null) return;
                task = new SymbolListSpeaker(getActivity(), price, groupId,
                        globalMetroListener.getDefaultItems(), taskStateListener);
            } else if (E_QuoteMode.IWOWGrid == quoteMode || E_QuoteMode.IWOWGridDouble == quoteMode) {
                if (iwowListener == null) return;
                task = new SymbolListSpeaker(getActivity(), price, groupId,
                        iwowListener.getItems(), taskStateListener);
            } else if (E_QuoteMode.TendencyMetro == quoteMode) {
                if (metroVersionListener == null) return;
                task = new SymbolListSpeaker(getActivity(), price, groupId,
                        metroVersionListener.getQuotes(), taskStateListener);
            } else {
                // The listener fields are not reset when clearStaleFragments drops a child, so
                // this provider can still come from a stock grid shown in an earlier mode.
                if (stockGridListener == null) return;
                task = new SymbolListSpeaker(getActivity(), price, groupId,
                        stockGridListener.getQuotes(), taskStateListener);
            }
            // The new task replaces activeTask after any task already held there is stopped.
            if (null != activeTask) {
                activeTask.stop();
            }
            // From here the task lives until taskStateListener, cancelActiveTask or onDetach sets
            // activeTask back to null.
            activeTask = task;
            activeTask.start();
        }
    };

    /**
     * Refreshed from the data source on each onDataReady and Grid otherwise. onPriceSelected reads
     * this copy, so a mode change on the data source only reaches the speech path after the next
     * onDataReady.
     */
    private E_QuoteMode quoteMode = E_QuoteMode.Grid;
    /**
     * Set by applyTheme. The column-count, spacing and padding methods scale through it, so they
     * require applyTheme to have run.
     */
    private ScreenAdapter layoutMetrics = null;
    /**
     * Local quote list outside server mode. setQuotes fills it and clearCache empties it. While it
     * is non-null, getQuotes(int), getQuoteItems and the non-server path of getQuotes() return it
     * instead of loading.
     */
    private ArrayList<StockItem> cachedQuotes = null;
    /**
     * Sort state kept locally outside server mode. Every cache-miss load nulls it, so a fresh load
     * from the data source drops any sort set before it.
     */
    private StockGridQuoteFragment.SortState pendingCallback = null;
    /**
     * Result of getQuotes()'s first non-server load, reused by later calls while cachedQuotes is
     * null. Only clearCache resets it.
     */
    private ArrayList<StockItem> pendingQuotes = null;
    private SymbolListSpeaker activeTask = null;

    /**
     * Any state report drops the task, whatever the state, and passes the state to
     * notifyModeChange. After the first report hasActiveTask answers false.
     */
    private TtsSpeaker.StateListener taskStateListener = new TtsSpeaker.StateListener() {
        @Override
        public void onStateChanged(int state) {
            activeTask = null;
            if (callback != null) {
                callback.notifyModeChange(state);
            }
        }
    };

    /**
     * Each provider is captured when its child is created; the iWOW provider is captured again
     * whenever that child is re-added. onPriceSelected chooses among these by mode.
     */
    private iWOWStockGridQuoteFragment.ItemListProvider iwowListener = null;
    private StockGridQuoteFragment.QuoteListProvider stockGridListener = null;
    private BoxGridQuoteFragment.QuoteListSupplier boxGridListener = null;
    private MetroQuoteUsVersionWithoutTendencyFragment.QuoteListProvider metroListener = null;
    private MetroQuoteUsVersionFragment.QuoteListProvider metroVersionListener = null;
    private MetroQuoteFragmentInHomePage.ExtraCallback homeMetroListener = null;
    private WindMetroQuoteFragment.QuoteListSource windMetroListener = null;
    private AiMetroQuoteFragment.AiMetroQuoteItemSource aiMetroListener = null;
    private GlobalMetroQuoteFragment.QuoteItemSource globalMetroListener = null;

    /**
     * Same as page 0 without a DataType argument, so getMode answers 0.
     */
    public static ModeQuoteFragment newInstance() {
        return newInstanceAtPage(0);
    }

    public static ModeQuoteFragment newInstanceAtPage(int pageIndex) {
        ModeQuoteFragment fragment = new ModeQuoteFragment();
        Bundle args = new Bundle();
        args.putInt("PageIndex", pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both values go into the arguments bundle. getPageIndex and getDataType read them back, and
     * getDataType answers 0 when DataType is absent.
     */
    public static ModeQuoteFragment newInstanceWithType(int pageIndex, int dataType) {
        ModeQuoteFragment fragment = new ModeQuoteFragment();
        Bundle args = new Bundle();
        args.putInt("PageIndex", pageIndex);
        args.putInt("DataType", dataType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The layout has to contain quote_container, because every child transaction in onDataReady
     * replaces that container.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mode_quote;
    }

    /**
     * Chooses the child for the reported mode, or Grid without a data source. A child is created,
     * its provider captured and a replace transaction committed only when its slot is empty, so a
     * repeat call in the same mode reuses the same child without a transaction. Every replace
     * targets the same container, so installing a new child also removes the previous one from it.
     */
    @Override
    protected void onDataReady() {
        if (null != dataSource) {
            quoteMode = dataSource.getQuoteMode();
        } else {
            quoteMode = E_QuoteMode.Grid;
            DebugLog.debug("RDLog", "default");
        }

        MBkUIFragment activeFragment = null;

        if (E_QuoteMode.Metro == quoteMode) {
            if (null == metroFragment) {
                metroFragment = new MetroQuoteUsVersionWithoutTendencyFragment();
                metroListener = metroFragment.getQuoteListProvider();
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.quote_container, metroFragment, metroFragment.toString())
                        .commit();
            }
            activeFragment = metroFragment;
        } else if (E_QuoteMode.BuySell == quoteMode) {
            if (null == buySellFragment) {
                buySellFragment = new BuySellQuoteFragment();
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.quote_container, buySellFragment, buySellFragment.toString())
                        .commit();
            }
            activeFragment = buySellFragment;
        } else if (E_QuoteMode.MetroInHome == quoteMode) {
            if (null == homeMetroFragment) {
                homeMetroFragment = new MetroQuoteFragmentInHomePage();
                homeMetroListener = homeMetroFragment.getExtraCallback();
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.quote_container, homeMetroFragment, homeMetroFragment.toString())
                        .commit();
            }
            activeFragment = homeMetroFragment;
        } else if (E_QuoteMode.WindGrid == quoteMode ||
                E_QuoteMode.BoxGridDouble == quoteMode) {
            if (null == boxGridFragment) {
                boxGridFragment = new BoxGridQuoteFragment();
                boxGridListener = boxGridFragment.getListSupplier();
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.quote_container, boxGridFragment, boxGridFragment.toString())
                        .commit();
            }
            activeFragment = boxGridFragment;
        } else if (E_QuoteMode.WindMetro == quoteMode) {
            if (null == windMetroFragment) {
                windMetroFragment = new WindMetroQuoteFragment();
                windMetroListener = windMetroFragment.getQuoteListProvider();
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.quote_container, windMetroFragment, windMetroFragment.toString())
                        .commit();
            }
            activeFragment = windMetroFragment;
        } else if (E_QuoteMode.AiMetro == quoteMode) {
            if (null == aiMetroFragment) {
                aiMetroFragment = new AiMetroQuoteFragment();
                aiMetroListener = aiMetroFragment.getItemSource();
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.quote_container, aiMetroFragment, aiMetroFragment.toString())
                        .commit();
            }
            activeFragment = aiMetroFragment;
        } else if (E_QuoteMode.GlobalMetro == quoteMode) {
            if (null == globalMetroFragment) {
                globalMetroFragment = new GlobalMetroQuoteFragment();
                globalMetroListener = globalMetroFragment.getItemSource();
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.quote_container, globalMetroFragment, globalMetroFragment.toString())
                        .commit();
            }
            activeFragment = globalMetroFragment;
        } else if (E_QuoteMode.GlobalGrid == quoteMode) {
            // The global grid is built through its newInstance factory and captures no list
            // provider. Speech in GlobalGrid mode therefore reads stockGridListener.
            if (null == globalGridFragment) {
                globalGridFragment = GlobalGridQuoteFragment.newInstance(0);
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.quote_container, globalGridFragment, globalGridFragment.toString())
                        .commit();
            }
            activeFragment = globalGridFragment;
        } else if (E_QuoteMode.LastPrice == quoteMode) {
            if (null == lastPriceFragment) {
                lastPriceFragment = new LastPriceQuoteFragment();
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.quote_container, lastPriceFragment, lastPriceFragment.toString())
                        .commit();
            }
            activeFragment = lastPriceFragment;
        } else if (E_QuoteMode.Grid == quoteMode) {
            if (null == stockGridFragment) {
                stockGridFragment = new StockGridQuoteFragment();
                stockGridListener = stockGridFragment.getQuoteListProvider();
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.quote_container, stockGridFragment, stockGridFragment.toString())
                        .commit();
            }
            activeFragment = stockGridFragment;
        } else if (E_QuoteMode.IWOWGrid == quoteMode ||
                E_QuoteMode.IWOWGridDouble == quoteMode) {
            // Unlike the other branches, the iWOW instance is kept when it already exists and is
            // only re-added, with its provider re-read, when it is not currently added.
            if (null == iwowGridFragment) {
                iwowGridFragment = new iWOWStockGridQuoteFragment();
            }
            if (!iwowGridFragment.isAdded()) {
                iwowListener = iwowGridFragment.getItemListProvider();
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.quote_container, iwowGridFragment, iwowGridFragment.toString())
                        .commit();
            }
            activeFragment = iwowGridFragment;
        } else if (E_QuoteMode.TendencyMetro == quoteMode) {
            if (null == metroVersionFragment) {
                metroVersionFragment = new MetroQuoteUsVersionFragment();
                metroVersionListener = metroVersionFragment.getQuoteListProvider();
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.quote_container, metroVersionFragment, metroVersionFragment.toString())
                        .commit();
            }
            activeFragment = metroVersionFragment;
        } else if (E_QuoteMode.TendencyMetroStraight == quoteMode) {
            if (null == tendencyMetroFragment) {
                tendencyMetroFragment = new TendencyMetroQuoteFragment();
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.quote_container, tendencyMetroFragment, tendencyMetroFragment.toString())
                        .commit();
            }
            activeFragment = tendencyMetroFragment;
        } else {
            // Handles every mode without a branch of its own, such as GridDouble, in the same way
            // as the Grid branch.
            if (null == stockGridFragment) {
                stockGridFragment = new StockGridQuoteFragment();
                stockGridListener = stockGridFragment.getQuoteListProvider();
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.quote_container, stockGridFragment, stockGridFragment.toString())
                        .commit();
            }
            activeFragment = stockGridFragment;
        }

        // Runs after the selection so the slot just filled survives. E.g. going from Metro to Grid
        // keeps stockGridFragment and nulls metroFragment.
        clearStaleFragments(activeFragment);
    }

    // Drops the references to every child fragment except the active one.
    private void clearStaleFragments(Fragment activeFragment) {
        // A null argument leaves every slot untouched. onDataReady always passes the child it just
        // chose, which is never null.
        if (activeFragment == null) return;
        if (!(activeFragment instanceof StockGridQuoteFragment)) stockGridFragment = null;
        if (!(activeFragment instanceof WindMetroQuoteFragment)) windMetroFragment = null;
        if (!(activeFragment instanceof BuySellQuoteFragment)) buySellFragment = null;
        if (!(activeFragment instanceof BoxGridQuoteFragment)) boxGridFragment = null;
        if (!(activeFragment instanceof MetroQuoteUsVersionWithoutTendencyFragment)) metroFragment = null;
        if (!(activeFragment instanceof MetroQuoteFragmentInHomePage)) homeMetroFragment = null;
        if (!(activeFragment instanceof AiMetroQuoteFragment)) aiMetroFragment = null;
        if (!(activeFragment instanceof GlobalMetroQuoteFragment)) globalMetroFragment = null;
        if (!(activeFragment instanceof GlobalGridQuoteFragment)) globalGridFragment = null;
        if (!(activeFragment instanceof iWOWStockGridQuoteFragment)) iwowGridFragment = null;
        if (!(activeFragment instanceof LastPriceQuoteFragment)) lastPriceFragment = null;
        if (!(activeFragment instanceof MetroQuoteUsVersionFragment)) metroVersionFragment = null;
        if (!(activeFragment instanceof TendencyMetroQuoteFragment)) tendencyMetroFragment = null;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
    }

    /**
     * No child is added here. onDataReady installs the child once the data source can report a
     * mode.
     */
    @Override
    protected void initChildFragments(FragmentManager fm, View root) {
    }

    @Override
    protected void setupListeners(View root) {
    }

    /**
     * Depends only on the list provider's selection, not on the data source or the cache.
     */
    @Override
    public boolean isDataReady() {
        return listProvider.hasListSelection();
    }

    @Override
    public ArrayList<SymbolRecord> getSymbolRecords() {
        return listProvider.getListItems();
    }

    /**
     * notifyOrder's first argument is this fragment's own page index. The child's pageIndex and
     * groupIndex follow it unchanged.
     */
    @Override
    public void onItemAction(StockItem item, int pageIndex,
                            int groupIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType orderType) {
        if (callback == null) return;
        callback.notifyOrder(getPageIndex(), item, pageIndex, groupIndex, orderType);
    }

    @Override
    public void onItemActionRequested(WindMetroQuoteFragment fragment, byte event,
                                 String value, int index) {
        if (callback == null) return;
        callback.notifyEvent(getPageIndex(), event, value, index);
    }

    @Override
    public void onExtraClicked(WindMetroQuoteFragment fragment) {
        if (callback == null) return;
        callback.notifyPageLoad(getPageIndex());
    }

    @Override
    public void onSettingsClicked(WindMetroQuoteFragment fragment) {
        if (callback == null) return;
        callback.notifyRequest(getPageIndex());
    }

    /**
     * A StockItem is built from type, value and session. This page's index fills both index slots
     * of notifyOrder, and subId fills the group slot.
     */
    @Override
    public void onColumnActionRequested(WindMetroQuoteFragment fragment, byte type,
                                 String value, String session, int side,
                                 int subId, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType action) {
        if (callback == null) return;
        StockItem item = new StockItem(type, value, session);
        callback.notifyOrder(getPageIndex(), item, getPageIndex(), subId, action);
    }

    /**
     * Here side, not this page's index, fills notifyOrder's page-index slot. A new StockItem is
     * built from event, value and type.
     */
    @Override
    public void onOrderRequested(AiMetroQuoteFragment fragment, byte event,
                               String value, String type, int side,
                               int subId, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType action) {
        if (callback == null) return;
        callback.notifyOrder(getPageIndex(), new StockItem(event, value, type), side, subId, action);
    }

    @Override
    public void onFooterClicked(AiMetroQuoteFragment fragment) {
        if (callback == null) return;
        callback.notifyRequest(getPageIndex());
    }

    @Override
    public void onRefreshClicked(AiMetroQuoteFragment fragment) {
        if (callback == null) return;
        callback.notifyPageLoad(getPageIndex());
    }

    @Override
    public void onActionSelected(AiMetroQuoteFragment fragment, byte event,
                               String value, int eventData) {
        if (callback == null) return;
        callback.notifyEvent(getPageIndex(), event, value, eventData);
    }

    /**
     * This page's index is sent twice, and the child's pageIndex argument fills the group slot of
     * notifyOrder.
     */
    @Override
    public void onPriceClick(byte exchangeId, String symbol, String name,
                                boolean isBuy, int pageIndex,
                                T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType orderType) {
        if (callback == null) return;
        StockItem item = new StockItem(exchangeId, symbol, name);
        callback.notifyOrder(getPageIndex(), item, getPageIndex(), pageIndex, orderType);
    }

    /**
     * onItemsChanged, onItemsLoaded, onListLoaded and onQuotesChanged also arrive here. The list
     * goes to the callback under this page's index.
     */
    @Override
    public void onQuotesLoaded(ArrayList<StockItem> list) {
        if (callback == null) return;
        callback.notifyQuoteList(getPageIndex(), list);
    }

    @Override
    public void onEmptyButtonClick() {
        if (callback == null) return;
        callback.notifyRequest(getPageIndex());
    }

    /**
     * The index argument is ignored in favour of the arguments' page index. When the cache is
     * empty, each call loads and filters afresh and clears the local sort state. Unlike
     * getQuotes(), it does not remember the loaded list in pendingQuotes.
     */
    @Override
    public ArrayList<StockItem> getQuotes(int index) {
        ArrayList<StockItem> quotes;
        if ((null == cachedQuotes)) {
            pendingCallback = null;
            quotes = filterQuotes(dataSource.loadQuotes(getPageIndex()));
        } else {
            quotes = cachedQuotes;
        }
        return quotes;
    }

    @Override
    public void onItemAction(MetroQuoteUsVersionFragment fragment, byte event,
                             String value, int subEvent) {
        if (callback == null) return;
        callback.notifyEvent(getPageIndex(), event, value, subEvent);
    }

    @Override
    public void onListUpdated(MetroQuoteUsVersionWithoutTendencyFragment fragment, ArrayList<StockItem> items) {
        if (callback == null) return;
        callback.notifyQuoteList(getPageIndex(), items);
    }

    /**
     * Same logic as getQuotes(int). getItems and getQuoteList both return this result.
     */
    @Override
    public ArrayList<StockItem> getQuoteItems() {
        ArrayList<StockItem> quotes;
        if ((null == cachedQuotes)) {
            pendingCallback = null;
            quotes = filterQuotes(dataSource.loadQuotes(getPageIndex()));
        } else {
            quotes = cachedQuotes;
        }
        return quotes;
    }

    @Override
    public void onEmptyAction(GlobalMetroQuoteFragment fragment) {
    }

    @Override
    public void onItemOperate(GlobalMetroQuoteFragment fragment, byte event, String value, int subEvent) {
        if (callback == null) return;
        callback.notifyEvent(getPageIndex(), event, value, subEvent);
    }

    @Override
    public void onItemAction(GlobalMetroQuoteFragment fragment, byte type,
                             String item1, String item2, int pos,
                             int subPos, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType action) {
        if (callback == null) return;
        StockItem stockItem = new StockItem(type, item1, item2);
        callback.notifyOrder(getPageIndex(), stockItem, pos, subPos, action);
    }

    @Override
    public void onAddClicked(MetroQuoteUsVersionFragment fragment) {
        if (callback == null) return;
        callback.notifyPageLoad(getPageIndex());
    }

    @Override
    public void onEditClicked(MetroQuoteUsVersionFragment fragment) {
        if (callback == null) return;
        callback.notifyRequest(getPageIndex());
    }

    @Override
    public void onAddStock(MetroQuoteFragmentInHomePage fragment) {
    }

    /**
     * pageIndex is ignored, so every page gets the same list as getSymbolRecords.
     */
    @Override
    public ArrayList<SymbolRecord> getItems(int pageIndex) {
        return listProvider.getListItems();
    }

    @Override
    public void onQuotesLoaded(MetroQuoteFragmentInHomePage fragment, ArrayList<StockItem> items) {
    }

    @Override
    public void onQuoteAction(MetroQuoteFragmentInHomePage fragment, byte event,
                                 String value, int itemPos) {
        if (callback == null) return;
        callback.notifyEvent(getPageIndex(), event, value, itemPos);
    }

    /**
     * hasFooter, isFooterVisible and isHeaderVisible return this same value.
     */
    @Override
    public boolean isVisibleToUser() {
        if (null == dataSource) return false;
        return dataSource.isPageLoadedFor(getPageIndex());
    }

    /**
     * Returns the cache itself, so changes made by the caller show up in later getter results.
     */
    public ArrayList<StockItem> getCachedQuotes() {
        return cachedQuotes;
    }

    /**
     * Resets all three pieces of local state together, so the next getter call goes back to the
     * data source. State held by the data source in server mode is not touched.
     */
    public void clearCache() {
        cachedQuotes = null;
        pendingCallback = null;
        pendingQuotes = null;
    }

    @Override
    public void onQuoteListRefresh(MetroQuoteUsVersionFragment fragment, ArrayList<StockItem> items) {
        if (callback == null) return;
        callback.notifyQuoteList(getPageIndex(), items);
    }

    @Override
    public void onEditClick(MetroQuoteFragmentInHomePage fragment) {
    }

    @Override
    public void onCloseRequest(GlobalMetroQuoteFragment fragment) {
    }

    /**
     * Forwards without a null check, so it requires callback to be set, i.e. a call between
     * onAttach and onDetach. The same holds for onColumnScroll, openChart, onFlagClicked,
     * onQuoteCellTapped, onQuoteSelected and onTradeRow.
     */
    @Override
    public void onSortRequested(int type, int mode, int column, int order, StockItem item) {
        callback.notifyQuoteInsert(type, mode, column, order, item);
    }

    @Override
    public void onColumnScroll(int type, int mode, int column, int order, StockItem stockItem) {
        callback.notifyQuoteShift(type, mode, column, order, stockItem);
    }

    /**
     * Uses the two-argument notifyItemChange, which carries the child's position but not this
     * page's index.
     */
    @Override
    public void onItemTapped(int position, StockItem item) {
        if (callback == null) return;
        callback.notifyItemChange(position, item);
    }

    /**
     * Only dataSource, callback and the speech task are cleared here. listProvider and fluctuationProvider keep
     * their last values until the next onAttach replaces them.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Stopping here matters because every task path checks dataSource first; once it is nulled
        // below, nothing else could reach the task.
        if (null != activeTask) {
            activeTask.stop();
            activeTask = null;
        }
        dataSource = null;
        callback = null;
    }

    /**
     * onReady, onItemsReady, onDataLoaded, onPageShown and onQuotesLoaded() all end here.
     */
    @Override
    public void onLoaded() {
        if (callback == null) return;
        callback.notifyFinish();
    }

    /**
     * In server mode the list goes to the data source and the local cache stays as it was.
     * Otherwise it becomes the cache that the quote getters return while it is non-null.
     */
    @Override
    public void setQuotes(ArrayList<StockItem> quotes) {
        if (true == dataSource.isServerMode()) {
            dataSource.setQuotes(quotes);
        } else {
            cachedQuotes = quotes;
        }
    }

    /**
     * Converts the screen width into scaled units and divides by 140, truncating, with a floor of
     * 3. E.g. 1080 px at scaled density 3.0 gives 360, and 360/140 = 2.57 truncates to 2, which is
     * raised to 3. 1440 px at 2.0 gives 720, which yields 5. getDefaultColumn returns this value.
     */
    @Override
    public int getColumnCount() {
        int w = (int) (getContext().getResources().getDisplayMetrics().widthPixels /
                layoutMetrics.getScaledDensity());
        int ret = (int) ((float) w / 140.f);
        if (ret < 3)
            ret = 3;
        return ret;
    }

    @Override
    public int getColumnSpacing() {
        return 4;
    }

    /**
     * Uses the same scaled value as the left and right padding in getPadding. getVerticalSpacing
     * does the same vertically.
     */
    @Override
    public int getHorizontalSpacing() {
        return layoutMetrics.scaleX(7.0);
    }

    @Override
    public int getVerticalSpacing() {
        return layoutMetrics.scaleY(7.0);
    }

    @Override
    public void onPageChanged(int pageIndex) {
    }

    /**
     * Passes the child's page index as it is, without this fragment's own index.
     */
    @Override
    public void onColumnPage(int pageIndex) {
        if (callback == null) return;
        callback.notifyPageIndex(pageIndex);
    }

    /**
     * With no data source this answers true, whereas the other state queries answer false.
     * isEmptyState, isEmptyAllowed, shouldShowEmptyView, isEmptyViewAllowed, isEmptyVisible,
     * isEmpty and shouldShowEmpty all return it.
     */
    @Override
    public boolean isReady() {
        if (null == dataSource) return true;
        return dataSource.isReady();
    }

    @Override
    public void onToggleClicked() {
        if (callback == null) return;
        callback.notifyRefresh();
    }

    @Override
    public void onBackRequested(MetroQuoteUsVersionWithoutTendencyFragment fragment) {
        if (callback == null) return;
        callback.notifyPageLoad(getPageIndex());
    }

    /**
     * Uses the four-argument notifyItemChange, which puts this page's index first.
     * onItemSelected(StockItem, int, type) and placeOrderForItem forward here.
     */
    @Override
    public void placeOrderForRow(StockItem item, int position, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType action) {
        if (callback == null) return;
        callback.notifyItemChange(getPageIndex(), item, position, action);
    }

    @Override
    public void refreshData() {
    }

    @Override
    protected void onQuoteDisconnected() {
    }

    /**
     * The third argument becomes notifyEvent's last value. onSymbolClick, onItemClicked,
     * onItemActionClicked and openPage all forward here.
     */
    @Override
    public void openDetailPage(byte exchangeId, String symbol, int targetPage) {
        if (callback == null) return;
        callback.notifyEvent(getPageIndex(), exchangeId, symbol, targetPage);
    }

    @Override
    public void openChart(String symbol, String name) {
        callback.notifyStockChange(symbol, name);
    }

    @Override
    public void onQuotesRendered(WindMetroQuoteFragment fragment, ArrayList<StockItem> items) {
        if (callback == null) return;
        callback.notifyQuoteList(getPageIndex(), items);
    }

    @Override
    public void onFlagClicked(int type, int mode, StockItem stockItem) {
        callback.notifyQuoteReplace(type, mode, stockItem);
    }

    @Override
    public void onMoreRequested(MetroQuoteUsVersionWithoutTendencyFragment fragment) {
        if (callback == null) return;
        callback.notifyRequest(getPageIndex());
    }

    /**
     * There are four cases, checked in order. Server mode always loads fresh. Otherwise a
     * remembered first load is reused while no cache is set, an empty cache triggers one load that
     * is remembered, and a set cache wins. E.g. the first call loads L and stores it, a second
     * call returns L without loading, and after setQuotes(M) calls return M. A null load leaves
     * nothing remembered, so the next call loads again.
     */
    @Override
    public ArrayList<StockItem> getQuotes() {
        if (null == dataSource) return null;
        ArrayList<StockItem> result;
        if (true == dataSource.isServerMode()) {
            result = filterQuotes(dataSource.loadQuotes(getPageIndex()));
        } else if (null != pendingQuotes && null == cachedQuotes) {
            result = pendingQuotes;
        } else if (null == cachedQuotes) {
            pendingCallback = null;
            result = filterQuotes(dataSource.loadQuotes(getPageIndex()));
            pendingQuotes = result;
        } else {
            result = cachedQuotes;
        }
        return result;
    }

    /**
     * Many yes/no queries from the children return this value, among them isHighlighted,
     * isTradeAllowed, shouldAnimate and isFlashEnabled. isLocked returns its negation.
     */
    public boolean isEnabled() {
        if (null == dataSource) return false;
        return dataSource.isEnabled();
    }

    @Override
    public void onQuoteCellTapped(int type, int mode, int column, StockItem stockItem) {
        callback.notifyQuoteMove(type, mode, column, stockItem);
    }

    /**
     * Acts only on a running task while an attached data source is set, and moves the given symbol
     * forward in that task. onUnsubscribe, onQuoteRemoved, onStockRemoved, onItemRemoved,
     * onSymbolSelected and the two-argument onItemSelected and onSymbolUpdated all arrive here,
     * whatever their names.
     */
    @Override
    public void onSymbolChanged(byte exchangeId, String symbol) {
        if (null == dataSource) return;
        if (true != dataSource.isAttached()) return;
        if (null == activeTask) return;
        if (true != activeTask.isRunning()) return;
        activeTask.promoteSymbol(exchangeId, symbol);
    }

    @Override
    public boolean isToggleVisible() {
        if (null == dataSource) return false;
        return dataSource.isFiltering();
    }

    /**
     * Returns the same instance every time. It reads the fragment's current fields, so it always
     * acts on the present mode and task.
     */
    public OrderListener getOrderListener() {
        return orderListener;
    }

    @Override
    public void onQuoteSelected(int type, int mode, StockItem stockItem) {
        callback.notifyQuoteUpdate(type, mode, stockItem);
    }

    /**
     * A new Rect is built on each call, with one scaled value on the left and right and another on
     * the top and bottom. getGridPadding returns this.
     */
    @Override
    public Rect getPadding() {
        return new Rect(
                layoutMetrics.scaleX(7.0),
                layoutMetrics.scaleY(7.0),
                layoutMetrics.scaleX(7.0),
                layoutMetrics.scaleY(7.0));
    }

    @Override
    public void addToPortfolio(byte exchangeId, String symbol, String name) {
        if (callback == null) return;
        callback.notifyStatus(getPageIndex(), exchangeId, symbol, name);
    }

    /**
     * Without a data source this answers null, and the level is passed through unchanged.
     * queryItems, getFunctionItems, getActions, getActionItems, getActionList and getPopupItems
     * all route here.
     */
    @Override
    public ArrayList<CategoryItem> getAlerts(byte exchangeId, String symbol, int level) {
        if (null == dataSource) return null;
        return dataSource.getPriceFluctuations(exchangeId, symbol, level);
    }

    @Override
    public boolean isActive() {
        if (null == dataSource) return false;
        return dataSource.isPageReady(getPageIndex());
    }

    @Override
    public int getDisplayMode() {
        if (null == dataSource) return 0;
        return dataSource.getStatus();
    }

    // Without compact layout only the allowed, non-null items are kept.
    private ArrayList<StockItem> filterQuotes(ArrayList<StockItem> quotes) {
        if (null == dataSource) return quotes;
        if (null == quotes) return quotes;

        // In compact layout the input reference comes back unfiltered, nulls included.
        if (true == dataSource.isCompactLayout()) return quotes;

        // A new list is built, so the input list is not modified. E.g. [A allowed, null, B not
        // allowed] gives [A], and an empty input gives an empty list.
        ArrayList<StockItem> filtered = new ArrayList<>();
        for (int i = 0; i < quotes.size(); i++) {
            StockItem item = quotes.get(i);
            if (null == item) continue;
            if (true == item.isAllowed())
                filtered.add(item);
        }
        return filtered;
    }

    /**
     * Reads the data source directly, so it requires an attached data source.
     */
    @Override
    public int getRowCount() {
        return dataSource.getRowCount();
    }

    @Override
    public ArrayList<FDCAiFluctuationItem> getFluctuationItems() {
        return fluctuationProvider.getFluctuationItems(getPageIndex());
    }

    /**
     * Works like getColumnCount() but divides by 180, has a floor of 2 and uses the passed
     * context. E.g. 1080 px at 3.0 gives 360, and 360/180 = 2; 1440 px at 2.0 gives 720, which
     * yields 4.
     */
    @Override
    public int getColumnCount(Context context) {
        int w = (int) (context.getResources().getDisplayMetrics().widthPixels /
                layoutMetrics.getScaledDensity());
        int ret = (int) ((float) w / 180.f);
        if (ret < 2)
            ret = 2;
        return ret;
    }

    /**
     * Answers the data source's hasFlag for the byte. isCustomNameEnabled, isSymbolVisible,
     * isTypeHidden, isNameHidden, isFeatureEnabled and isAccountService return the same value, so
     * for all of them true means the flag is set.
     */
    @Override
    public boolean isFieldHidden(byte flag) {
        if (null == dataSource) return false;
        return dataSource.hasFlag(flag);
    }

    /**
     * Only stores the adapter for the layout methods; nothing is redrawn here.
     */
    @Override
    protected void applyTheme(View layoutView, ScreenAdapter adapter) {
        layoutMetrics = adapter;
    }

    @Override
    public boolean isAnimationEnabled() {
        return true;
    }

    /**
     * Replaces the symbol list of a running speech task and is otherwise ignored. setSortedQuotes,
     * onItemsRisen, setSortedItems and onListChanged forward here.
     */
    @Override
    public void onItemsReplaced(ArrayList<StockItem> items) {
        if (null == dataSource) return;
        if (true != dataSource.isAttached()) return;
        if (null == activeTask) return;
        if (true != activeTask.isRunning()) return;
        activeTask.setSymbols(items);
    }

    /**
     * Passes updated price fields to a running speech task, under the same guards as
     * onSymbolChanged. The many price and status events near the end of the class forward here.
     */
    @Override
    public void onStatusChanged(byte exchangeId, String symbol, ArrayList<Integer> prices) {
        if (null == dataSource) return;
        if (true != dataSource.isAttached()) return;
        if (null == activeTask) return;
        if (true != activeTask.isRunning()) return;
        activeTask.onPriceUpdate(exchangeId, symbol, prices);
    }

    /**
     * Answers -1 when no data source is set, and the data source's requested index otherwise.
     */
    @Override
    public int getScrollColumn() {
        if (null == dataSource) return -1;
        return dataSource.getRequestedIndex();
    }

    @Override
    public void placeOrder(byte exchangeId, String symbol, String name, int priceField,
                              T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType action, String value) {
        if (callback == null) return;
        callback.notifyDetailOrder(getPageIndex(), exchangeId, symbol, name, priceField, action, value);
    }

    /**
     * Mirrors setSortState: in server mode it reads the data source's state, otherwise the local
     * one. The local one is also returned when no data source is set.
     */
    @Override
    public StockGridQuoteFragment.SortState getSortState() {
        StockGridQuoteFragment.SortState ret;
        if (null == dataSource) {
            ret = pendingCallback;
        } else if (true == dataSource.isServerMode()) {
            ret = dataSource.getCallback();
        } else {
            ret = pendingCallback;
        }
        return ret;
    }

    @Override
    public boolean isBarVisible() {
        if (null == dataSource) return false;
        return dataSource.isScrollable();
    }

    @Override
    public boolean isLoading() {
        if (null == dataSource) return false;
        return dataSource.isLoading();
    }

    /**
     * Returns the DataType argument, which is 0 unless newInstanceWithType set it.
     */
    @Override
    public int getMode() {
        return getDataType();
    }

    @Override
    public void onBuyClick(TendencyMetroQuoteFragment fragment) {
        if (callback == null) return;
        callback.notifyRequest(getPageIndex());
    }

    @Override
    public void onMoreClick(TendencyMetroQuoteFragment fragment) {
        if (callback == null) return;
        callback.notifyPageLoad(getPageIndex());
    }

    /**
     * This page's index fills both the index and the target slots of notifyEvent.
     */
    @Override
    public void onQuoteClick(TendencyMetroQuoteFragment fragment, byte exchangeId, String symbol, boolean flag) {
        if (callback == null) return;
        callback.notifyEvent(getPageIndex(), exchangeId, symbol, getPageIndex());
    }

    /**
     * Asks the data source for its current mode instead of reading quoteMode, so it can differ
     * from the installed child until the next onDataReady. isTwoRowMode and useDualColumns return
     * this.
     */
    @Override
    public boolean isSummaryMode() {
        if (null == dataSource) return false;
        E_QuoteMode state = dataSource.getQuoteMode();
        switch (state) {
            case GridDouble:
            case BoxGridDouble:
            case IWOWGridDouble:
            case WindGrid:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onTradeRow(int type, int mode, int column, StockItem stockItem) {
        callback.notifyQuoteChange(type, mode, column, stockItem);
    }

    @Override
    public void onAllQuotesUpdated(TendencyMetroQuoteFragment fragment, ArrayList<StockItem> items) {
        if (callback == null) return;
        callback.notifyQuoteList(getPageIndex(), items);
    }

    @Override
    public void onItemSelected(MetroQuoteUsVersionWithoutTendencyFragment fragment,
                                     byte exchangeId, String symbol, int state) {
    }

    public boolean hasData() {
        if (null == dataSource) return false;
        return dataSource.hasPendingData(getPageIndex());
    }

    @Override
    public void onLockedItemClick(iWOWStockGridQuoteFragment fragment, byte type, String value) {
    }

    /**
     * The parent fragment is checked before the context, so when both implement a role the context
     * wins. The four roles are looked up independently, and a role that neither implements keeps
     * its previous value, which for dataSource and callback is null after onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof QuoteDataSource)
            dataSource = (QuoteDataSource) parentFragment;
        if (parentFragment instanceof QuoteCallback)
            callback = (QuoteCallback) parentFragment;

        if (context instanceof QuoteDataSource)
            dataSource = (QuoteDataSource) context;
        if (context instanceof QuoteCallback)
            callback = (QuoteCallback) context;

        if (parentFragment instanceof FluctuationProvider)
            fluctuationProvider = (FluctuationProvider) parentFragment;
        if (context instanceof FluctuationProvider)
            fluctuationProvider = (FluctuationProvider) context;

        if (parentFragment instanceof ListProvider)
            listProvider = (ListProvider) parentFragment;
        if (context instanceof ListProvider)
            listProvider = (ListProvider) context;
    }

    @Override
    public QuoteColumns getColumnDefs() {
        if (null == dataSource) return null;
        return dataSource.getDisplayConfig();
    }

    /**
     * In server mode the sort state goes to the data source, otherwise to pendingCallback, which
     * the next cache miss clears again. It reads the data source directly, so it requires one to
     * be attached.
     */
    @Override
    public void setSortState(StockGridQuoteFragment.SortState gridCallback) {
        if (true == dataSource.isServerMode()) {
            dataSource.setCallback(gridCallback);
        } else {
            pendingCallback = gridCallback;
        }
    }

    /**
     * Returns the compact-layout flag. isDjiHidden, isCompact, isPriceHidden and isFreePackage
     * return the same value.
     */
    @Override
    public boolean isLargeFont() {
        if (null == dataSource) return false;
        return dataSource.isCompactLayout();
    }

    /**
     * isQuoteUpdateEnabled returns this connection state, and it is false without a data source.
     */
    @Override
    public boolean isRealtime() {
        if (null == dataSource) return false;
        return dataSource.isConnected();
    }

    /**
     * This is handed out by getOrderListener for hosts that start, query or cancel the speech
     * task.
     */
    // Child-page interfaces answered from the methods above.

    @Override
    public ArrayList<StockItem> getItems() {
        return getQuoteItems();
    }

    @Override
    public boolean isEmptyState() {
        return isReady();
    }

    @Override
    public boolean isWarningVisible() {
        return isEnabled();
    }

    @Override
    public boolean hasFooter() {
        return isVisibleToUser();
    }

    @Override
    public int getEmptyIconRes() {
        return 0;
    }

    @Override
    public ArrayList<CategoryItem> queryItems(byte serviceCode, String symbolCode, int decPoint) {
        return getAlerts(serviceCode, symbolCode, decPoint);
    }

    @Override
    public boolean isEmptyAllowed() {
        return isReady();
    }

    @Override
    public boolean isHighlighted() {
        return isEnabled();
    }

    @Override
    public boolean isRefreshing() {
        return isLoading();
    }

    @Override
    public int getEmptyIcon() {
        return 0;
    }

    @Override
    public void onPriceUpdate(byte svcId, String symbol, ArrayList<Integer> dirtyFields) {
        onStatusChanged(svcId, symbol, dirtyFields);
    }

    @Override
    public void setSortedQuotes(ArrayList<StockItem> sortedQuotes) {
        onItemsReplaced(sortedQuotes);
    }

    @Override
    public void onUnsubscribe(byte svcId, String symbol) {
        onSymbolChanged(svcId, symbol);
    }

    @Override
    public boolean isWarningColorEnabled() {
        return isEnabled();
    }

    @Override
    public boolean shouldShowEmptyView() {
        return isReady();
    }

    @Override
    public int getEmptyImageResource() {
        return 0;
    }

    @Override
    public boolean isEmptyViewAllowed() {
        return isReady();
    }

    @Override
    public void onReady() {
        onLoaded();
    }

    @Override
    public void onItemsChanged(ArrayList<StockItem> items) {
        onQuotesLoaded(items);
    }

    @Override
    public void onItemSelected(StockItem item, int col, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type) {
        placeOrderForRow(item, col, type);
    }

    @Override
    public void onSymbolClick(byte serviceId, String symbolId, int mode) {
        openDetailPage(serviceId, symbolId, mode);
    }

    @Override
    public void onItemsLoaded(ArrayList<StockItem> items) {
        onQuotesLoaded(items);
    }

    @Override
    public void onItemClicked(byte serviceID, String symbol, int index) {
        openDetailPage(serviceID, symbol, index);
    }

    @Override
    public void onItemSelected(byte serviceID, String symbol) {
        onSymbolChanged(serviceID, symbol);
    }

    @Override
    public void onItemsRisen(ArrayList<StockItem> items) {
        onItemsReplaced(items);
    }

    @Override
    public void onPendingIndexes(byte serviceID, String symbol, ArrayList<Integer> indexes) {
        onStatusChanged(serviceID, symbol, indexes);
    }

    @Override
    public void onRefreshRequested() {
        onEmptyButtonClick();
    }

    @Override
    public boolean isScrolling() {
        return isBarVisible();
    }

    @Override
    public void onListLoaded(ArrayList<StockItem> aList) {
        onQuotesLoaded(aList);
    }

    @Override
    public void onRefreshStarted() {
        onToggleClicked();
    }

    @Override
    public void onQuoteRemoved(byte aSid, String aSy) {
        onSymbolChanged(aSid, aSy);
    }

    @Override
    public void onQuoteChanged(byte aSid, String aSy, ArrayList<Integer> aFi) {
        onStatusChanged(aSid, aSy, aFi);
    }

    @Override
    public ArrayList<CategoryItem> getFunctionItems(byte exchangeId, String symbol,int status) {
        return getAlerts(exchangeId, symbol, status);
    }

    @Override
    public Rect getGridPadding() {
        return getPadding();
    }

    @Override
    public int getEmptyImageRes() {
        return 0;
    }

    @Override
    public boolean isHighlightEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isCustomNameEnabled(byte aSid) {
        return isFieldHidden(aSid);
    }

    @Override
    public boolean canShowBadge() {
        return isEnabled();
    }

    @Override
    public ArrayList<CategoryItem> getActions(byte S, String E, int dec) {
        return getAlerts(S, E, dec);
    }

    @Override
    public boolean isDjiHidden() {
        return isLargeFont();
    }

    @Override
    public boolean isSymbolVisible(byte S) {
        return isFieldHidden(S);
    }

    @Override
    public boolean isFooterVisible() {
        return hasFooter();
    }

    @Override
    public int getDefaultColumn() {
        return getColumnCount();
    }

    @Override
    public boolean isEmptyVisible() {
        return isReady();
    }

    @Override
    public void onItemAction(int selected, StockItem item) {
        onItemTapped(selected, item);
    }

    @Override
    public void onGridColumnAction(StockItem item, int selected, int column, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType) {
        onItemAction(item, selected, column, bsType);
    }

    @Override
    public void onRefresh() {
        onToggleClicked();
    }

    @Override
    public void onStockChanged(byte serviceId, String symbolId, ArrayList<Integer> fields) {
        onStatusChanged(serviceId, symbolId, fields);
    }

    @Override
    public void onStockRemoved(byte serviceId, String symbolId) {
        onSymbolChanged(serviceId, symbolId);
    }

    @Override
    public boolean isEmpty() {
        return isReady();
    }

    @Override
    public ArrayList<CategoryItem> getActionItems(byte type, String symbolCode, int decimal) {
        return getAlerts(type, symbolCode, decimal);
    }

    @Override
    public boolean isTypeHidden(byte type) {
        return isFieldHidden(type);
    }

    @Override
    public boolean isCompact() {
        return isLargeFont();
    }

    @Override
    public boolean isSelectable() {
        return isEnabled();
    }

    @Override
    public boolean isMarked() {
        return isEnabled();
    }

    @Override
    public void onStateChanged(byte type, String symbol, ArrayList<Integer> states) {
        onStatusChanged(type, symbol, states);
    }

    @Override
    public void onSymbolUpdated(byte type, String symbol) {
        onSymbolChanged(type, symbol);
    }

    @Override
    public void onItemsReady() {
        onLoaded();
    }

    @Override
    public boolean shouldAnimate() {
        return isEnabled();
    }

    @Override
    public boolean isTradeAllowed() {
        return isEnabled();
    }

    @Override
    public void onRowClicked(int row, int col, StockItem item) {
        onQuoteSelected(row, col, item);
    }

    @Override
    public void onMoreClicked() {
        onToggleClicked();
    }

    @Override
    public void onAddClicked() {
        onEmptyButtonClick();
    }

    @Override
    public void onDataLoaded() {
        onLoaded();
    }

    @Override
    public void onItemsUpdated(byte nServiceID, String sSymbolCode, ArrayList<Integer> statusList) {
        onStatusChanged(nServiceID, sSymbolCode, statusList);
    }

    @Override
    public void onItemRemoved(byte nServiceID, String sSymbolCode) {
        onSymbolChanged(nServiceID, sSymbolCode);
    }

    @Override
    public ArrayList<CategoryItem> getActionList(byte nServiceID, String sSymbolCode, int nRights) {
        return getAlerts(nServiceID, sSymbolCode, nRights);
    }

    /**
     * The only forwarder that inverts isEnabled, so it answers true when no data source is set.
     */
    @Override
    public boolean isLocked() {
        return !isEnabled();
    }

    @Override
    public boolean isHeaderVisible() {
        return hasFooter();
    }

    @Override
    public boolean isMiniTendencyEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isTradeEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isNameHidden(byte nServiceID) {
        return isFieldHidden(nServiceID);
    }

    @Override
    public int getIconRes() {
        return 0;
    }

    /**
     * Through isAnimationEnabled this is always true, as is isRefreshable.
     */
    @Override
    public boolean isRefreshEnabled() {
        return isAnimationEnabled();
    }

    @Override
    public boolean isPriceHighlightEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isFlashEnabled() {
        return isEnabled();
    }

    @Override
    public ArrayList<StockItem> getQuoteList() {
        return getQuoteItems();
    }

    @Override
    public int getFilterIconResId() {
        return 0;
    }

    @Override
    public void onFilterClicked() {
        onEmptyButtonClick();
    }

    /**
     * The action and price arguments land in onItemAction's pageIndex and groupIndex slots in that
     * order.
     */
    @Override
    public void onQuoteOrderRequested(StockItem item, int action, int price, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType cmd) {
        onItemAction(item, action, price, cmd);
    }

    @Override
    public void onQuotesChanged(ArrayList<StockItem> quotes) {
        onQuotesLoaded(quotes);
    }

    @Override
    public void onItemActionClicked(byte serviceId, String symbolId, int action) {
        openDetailPage(serviceId, symbolId, action);
    }

    @Override
    public void onPageShown() {
        onLoaded();
    }

    @Override
    public void trackSymbolClick(int type, int mode, StockItem stockItem) {
        onQuoteSelected(type, mode, stockItem);
    }

    @Override
    public void trackCellClick(int type, int mode, int column, StockItem stockItem) {
        onQuoteCellTapped(type, mode, column, stockItem);
    }

    @Override
    public void placeOrderForItem(StockItem stockItem, int priceField, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType action) {
        placeOrderForRow(stockItem, priceField, action);
    }

    @Override
    public void trackHeaderClick(int type, int mode, int column, int order, StockItem stockItem) {
        onColumnScroll(type, mode, column, order, stockItem);
    }

    @Override
    public void onEmptyRefreshClick() {
        onToggleClicked();
    }

    @Override
    public void trackMarkerClick(int type, int mode, StockItem stockItem) {
        onFlagClicked(type, mode, stockItem);
    }

    @Override
    public void trackSortClick(int type, int mode, int column, int order, StockItem stockItem) {
        onSortRequested(type, mode, column, order, stockItem);
    }

    @Override
    public void openQuoteDetail(String symbol, String name) {
        openChart(symbol, name);
    }

    @Override
    public void openPage(byte exchangeId, String symbol, int action) {
        openDetailPage(exchangeId, symbol, action);
    }

    @Override
    public void onIndexSelected(int pageIndex) {
        onColumnPage(pageIndex);
    }

    @Override
    public void startLoading() {
        refreshData();
    }

    @Override
    public void setSortedItems(ArrayList<StockItem> arrayList) {
        onItemsReplaced(arrayList);
    }

    @Override
    public void trackDualCellClick(int type, int mode, int column, StockItem stockItem) {
        onTradeRow(type, mode, column, stockItem);
    }

    @Override
    public void onSymbolUpdated(byte exchangeId, String symbol, ArrayList<Integer> fields) {
        onStatusChanged(exchangeId, symbol, fields);
    }

    @Override
    public void onSymbolSelected(byte exchangeId, String symbol) {
        onSymbolChanged(exchangeId, symbol);
    }

    @Override
    public QuoteColumns getColumns() {
        return getColumnDefs();
    }

    @Override
    public boolean isLockIconEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isPriceHidden() {
        return isLargeFont();
    }

    @Override
    public boolean isRefreshable() {
        return isAnimationEnabled();
    }

    @Override
    public boolean isThreeBarEnabled() {
        return isBarVisible();
    }

    @Override
    public boolean isTwoRowMode() {
        return isSummaryMode();
    }

    @Override
    public boolean shouldAnimateChanges() {
        return isEnabled();
    }

    @Override
    public boolean shouldShowEmpty() {
        return isReady();
    }

    @Override
    public boolean useDualColumns() {
        return isSummaryMode();
    }

    @Override
    public boolean isQuickTradeEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isFeatureEnabled(byte serviceId) {
        return isFieldHidden(serviceId);
    }

    @Override
    public int getDefaultIcon() {
        return 0;
    }

    @Override
    public ArrayList<CategoryItem> getPopupItems(byte serviceId, String symbolId, int action) {
        return getAlerts(serviceId, symbolId, action);
    }

    @Override
    public void onItemSelected(int colIndex, StockItem quote) {
        onItemTapped(colIndex, quote);
    }

    @Override
    public void onColumnAction(StockItem quote, int action, int hisType, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType) {
        onItemAction(quote, action, hisType, bsType);
    }

    @Override
    public void onQuoteUpdated(byte serviceId, String symbolId, ArrayList<Integer> mask) {
        onStatusChanged(serviceId, symbolId, mask);
    }

    @Override
    public void onListChanged(ArrayList<StockItem> quoteList) {
        onItemsReplaced(quoteList);
    }

    @Override
    public boolean isQuoteUpdateEnabled() {
        return isRealtime();
    }

    // The tendency grid's blink fades the whole cell (TendencyMetroQuoteFragment.bindQuoteRow calls fadeOut(itemView))
    // and leaves it transparent, so it stays off.
    @Override
    public boolean isQuoteAnimationEnabled() {
        return false;
    }

    @Override
    public boolean isSuspendColorEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isFreePackage() {
        return isLargeFont();
    }

    @Override
    public boolean isAccountService(byte serviceId) {
        return isFieldHidden(serviceId);
    }

    @Override
    public boolean canShowPortfolio() {
        return isEnabled();
    }

    @Override
    public void onQuotesLoaded() {
        onLoaded();
    }

    @Override
    public void onHeightChanged(int height) {
        onPageChanged(height);
    }

    /**
     * Control surface for the speech task returned by getOrderListener. hasActiveTask and
     * cancelActiveTask act on the single task held, and onPriceSelected replaces it.
     */
    public interface OrderListener {
        boolean hasActiveTask();

        void cancelActiveTask();

        void onPriceSelected(double price, int index);
    }

    /**
     * Host-side source of mode, quote lists, sort state and display flags. Each getter here is
     * read through a same-named or renamed method of the fragment.
     */
    public interface QuoteDataSource {
        boolean isAttached();

        boolean isReady();

        boolean isEnabled();

        boolean isPageReady(int index);

        boolean isPageLoadedFor(int index);

        boolean hasFlag(byte flag);

        boolean isServerMode();

        int getStatus();

        int getRowCount();

        boolean isFiltering();

        boolean hasPendingData(int index);

        boolean isScrollable();

        boolean isLoading();

        boolean isConnected();

        boolean isCompactLayout();

        int getRequestedIndex();

        /**
         * Called with this page's index whenever a quote getter misses the cache, and always in
         * server mode for getQuotes(). filterQuotes runs on the result before it is returned.
         */
        ArrayList<StockItem> loadQuotes(int index);

        ArrayList<CategoryItem> getPriceFluctuations(byte exchangeId, String symbol, int level);

        /**
         * These two hold the grid sort state only in server mode; outside it the fragment keeps
         * the state in pendingCallback.
         */
        void setCallback(StockGridQuoteFragment.SortState gridCallback);

        StockGridQuoteFragment.SortState getCallback();

        void setQuotes(ArrayList<StockItem> quotes);

        QuoteColumns getDisplayConfig();

        /**
         * Read by onDataReady to pick the child and by isSummaryMode to answer directly.
         */
        E_QuoteMode getQuoteMode();
    }

    /**
     * Host-side receiver of child events. Methods with an index parameter get this fragment's page
     * index there.
     */
    public interface QuoteCallback {
        /**
         * Receives the speech task's reported state from taskStateListener, or 0 from
         * cancelActiveTask.
         */
        void notifyModeChange(int errorCode);

        void notifyFinish();

        void notifyRequest(int index);

        void notifyStatus(int index, byte exchangeId, String symbol, String name);

        void notifyPageLoad(int index);

        void notifyOrder(int index, StockItem item, int pageIndex,
                         int groupIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType orderType);

        void notifyQuoteList(int index, ArrayList<StockItem> items);

        /**
         * The two notifyItemChange overloads differ: this one gets only the child's position and
         * item, the other gets this page's index first plus an order type.
         */
        void notifyItemChange(int position, StockItem item);

        void notifyEvent(int index, byte exchangeId, String symbol, int targetPage);

        void notifyPageIndex(int pageIndex);

        void notifyItemChange(int index, StockItem item, int position,
                              T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type);

        void notifyStockChange(String symbol, String name);

        void notifyQuoteInsert(int type, int mode, int column, int order, StockItem item);

        void notifyQuoteShift(int type, int mode, int column, int order, StockItem stockItem);

        void notifyQuoteUpdate(int type, int mode, StockItem stockItem);

        void notifyQuoteReplace(int type, int mode, StockItem stockItem);

        void notifyQuoteMove(int type, int mode, int column, StockItem stockItem);

        void notifyRefresh();

        void notifyDetailOrder(int index, byte exchangeId, String symbol, String name, int priceField,
                               T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType action, String value);

        void notifyQuoteChange(int type, int mode, int column, StockItem stockItem);
    }

    public interface FluctuationProvider {
        ArrayList<FDCAiFluctuationItem> getFluctuationItems(int index);
    }

    /**
     * hasListSelection decides isDataReady, and getListItems feeds getSymbolRecords and
     * getItems(int).
     */
    public interface ListProvider {
        ArrayList<SymbolRecord> getListItems();

        boolean hasListSelection();
    }
}
