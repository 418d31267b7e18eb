/*
 * Wraps a QuoteDataManager so that screens can ask it for quote data, subscriptions and searches
 * while the service may not yet have answers. Getters call the service and, when it returns null,
 * append a PendingRequest naming the operation and its arguments; the subscribe checks do the same
 * on a false result, and several send-style calls append their entry on each call before calling
 * the service. replayPending later walks that list in insertion order, repeats each matching
 * service call and then empties the list. Most methods return null, false or nothing when the
 * service is null, and the alias methods near the end only forward to the methods above them.
 */
package melreRen.base;

import com.midero.aBkManager.symbol.OriginalSignalTickPriceVolumeData;
import com.midero.aBkManager.symbol.QuoteHistory;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.RecordBatch;
import com.midero.aBkManager.symbol.SymbolInfo;
import com.midero.aBkManager.symbol.StockRecord;
import com.midero.aBkManager.symbol.Subscription;
import com.midero.aBkManager.symbol.TickPriceVolumeData;
import com.midero.aBkManager.symbol.TimedValue;
import com.midero.aBkManager.symbol.MinData;
import com.midero.aBkManager.symbol.SymbolDataSet;
import com.midero.aBkManager.symbol.MinuteDataSeries;
import com.midero.aBkManager.symbol.TradeFlowAggregator;
import com.midero.aBkManager.symbol.DetailDataCache;
import com.midero.aBkManager.symbol.SymbolIndicatorCache;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.config.parser.SymbolFileCache;
import app.log.DebugLog;
import app.model.OffsetTable;
import app.model.ToggleState;
import app.pricing.LevelTableLoader;
import app.market2.QuoteDataManager;
import app.stock.query.CalendarData;
import catalog.Category;
import request.ListPacket;
import request.LoginAuthInfo;
import request.SymbolListPacket;

/**
 * 行情資料代理器
 * <p>
 * 代為向 Quote Service 取得資料；取不到的資料與送出的請求記錄於佇列，
 * 待服務重新連線後重送。
 */
public class QuoteRequestQueue {

    // 行情服務
    private QuoteDataManager service = null;
    // 尚待重送的通訊暫存
    private ArrayList<PendingRequest> pending = new ArrayList<>();

    /**
     * Package-private, so instances are made from within melreRen.base. A null quote makes most
     * service-backed methods fall back to their null, false or no-op return without touching the
     * queue.
     */
    QuoteRequestQueue(QuoteDataManager quote) {                 // QuoteService 主機之行情資料主機
        service = quote;
    }

    /**
     * 向行情服務，取得「即時價量資料」。
     * <p>
     * 若尚未取得，則加入重送佇列。
     * </p>
     */
    public TickPriceVolumeData getTickPriceVolume(byte market, String symbol) {
        // With no service nothing is queued either, so a miss while unbound is never retried by
        // replayPending.
        if (service == null) {
            return null;
        }
        TickPriceVolumeData data = service.getTickPriceVolumeData(market, symbol);
        // Only a null result is queued. A later replay repeats getTickPriceVolumeData but drops
        // its return value, so callers must call this getter again to receive the data.
        if (data == null) {
            pending.add(new PendingRequest(PendingRequest.GetTickPriceVolume)
                    .market(market).symbol(symbol));
        }
        return data;
    }

    /**
     * Reports whether isMarketSubscribed answers true for the market. On false the market is
     * queued as RegNews, which replay turns into isMarketAvailable followed by isMarketSubscribed
     * for the same market.
     */
    public boolean regNews(byte market) {
        if (service == null) {
            return false;
        }
        boolean result = service.isMarketSubscribed(market);
        if (result == false) {
            pending.add(new PendingRequest(PendingRequest.RegNews).market(market));
        }
        return result;
    }

    /**
     * Reports whether isSymbolSubscribed answers true. On false the pair is queued as RegSymbol,
     * which replay turns into isSymbolLoaded then isSymbolSubscribed with the same market and
     * symbol.
     */
    public boolean regSymbol(byte market, String symbol) {
        if (service == null) {
            return false;
        }
        boolean result = service.isSymbolSubscribed(market, symbol);
        if (result == false) {
            pending.add(new PendingRequest(PendingRequest.RegSymbol).market(market).symbol(symbol));
        }
        return result;
    }

    /**
     * This and the calendar request methods below pass straight to the service and report its
     * boolean, or false when unbound. Unlike the getters they queue nothing, so a false return is
     * not retried by replayPending and the caller has to ask again.
     */
    public boolean regQuoteRange(CalendarData calendar, byte market, String symbol, long sideCount, long eventTime) {
        return (service != null) && service.requestRangeData(calendar, market, symbol, sideCount, eventTime);
    }

    public boolean regQuote(CalendarData calendar, byte market, String symbol, long sideCount) {
        return (service != null) && service.requestQuote(calendar, market, symbol, sideCount);
    }

    public boolean regDetail(CalendarData calendar, byte market, String symbol, long sideCount) {
        return (service != null) && service.requestDetail(calendar, market, symbol, sideCount);
    }

    public boolean regSummary(CalendarData calendar, byte market, String symbol, long sideCount) {
        return (service != null) && service.requestMinuteData(calendar, market, symbol, sideCount);
    }

    public boolean regBook(CalendarData calendar, byte market, String symbol, long sideCount) {
        return (service != null) && service.requestTicks(calendar, market, symbol, sideCount);
    }

    public boolean regExtended(CalendarData calendar, byte market, String symbol, byte subType, long sideCount) {
        return (service != null) && service.requestPeriodData(calendar, market, symbol, subType, sideCount);
    }

    /**
     * Asks by session id and start time only, with no market or symbol; like its neighbours it is
     * not queued on failure.
     */
    public boolean regTimeRange(CalendarData calendar, long sessionId, long startTime) {
        return (service != null) && service.requestTimeRange(calendar, sessionId, startTime);
    }

    public boolean regRange(CalendarData calendar, byte market, String symbol, long sessionId, long startTime) {
        return (service != null) && service.requestHistory(calendar, market, symbol, sessionId, startTime);
    }

    public boolean regAggregate(CalendarData calendar, byte market, String symbol, long startTime) {
        return (service != null) && service.requestSignalData(calendar, market, symbol, startTime);
    }

    /**
     * Queued before the service call and regardless of its outcome, so each login sent while bound
     * is sent again by replayPending with the same role, appId and userName. Two calls give two
     * entries and two resends.
     */
    public void sendBigDataLogin(int role, int appId, String userName) {
        if (service == null) {
            return;
        }
        pending.add(new PendingRequest(PendingRequest.SendBigDataLogin).loginCode(role).loginMode(appId).loginToken(userName));
        service.notifyStatus(role, appId, userName);
    }

    /**
     * Queued on every bound call before setSymbolFields. The selects list is stored by reference,
     * so any change the caller makes to it before replay is what gets resent.
     */
    public void sendSymbolCategoryWithMembers(byte market, String category, ArrayList<Integer> selects) {
        if (service == null) {
            return;
        }
        pending.add(new PendingRequest(PendingRequest.SendSymCateByKeyWithMemItems).market(market).keyword(category).memberItems(selects));
        service.setSymbolFields(market, category, selects);
    }

    /**
     * Unlike the other send calls this one adds no queue entry, so a call made while the service
     * cannot answer is not replayed.
     */
    public void sendKeywordRequest(String symbol, ArrayList<ListPacket.ListEntry> results) {
        if (service == null) {
            return;
        }
        service.putListEntries(symbol, results);
    }

    /**
     * Queued on every bound call before putDataWithNames; key, fields and list are kept as given
     * and resent unchanged by replayPending.
     */
    public void sortSymbolKeywordSearch(String key, byte[] fields, ArrayList<String> list) {
        if (service == null) {
            return;
        }
        pending.add(new PendingRequest(PendingRequest.SortSymbolKeywordSearch).searchText(key).sortKey(fields).keywordList(list));
        service.putDataWithNames(key, fields, list);
    }

    /**
     * Reports isMarketAvailable for the market. On false an UnRegNews entry is queued, and replay
     * calls isMarketAvailable again for that market.
     */
    public boolean unRegNews(byte market) {
        if (service == null) {
            return false;
        }
        boolean result = service.isMarketAvailable(market);
        if (result == false) {
            pending.add(new PendingRequest(PendingRequest.UnRegNews).market(market));
        }
        return result;
    }

    /**
     * Reports isSymbolLoaded for the pair. On false an UnRegSymbol entry is queued, and replay
     * calls isSymbolLoaded again for it.
     */
    public boolean unRegSymbol(byte market, String symbol) {
        if (service == null) {
            return false;
        }
        boolean result = service.isSymbolLoaded(market, symbol);
        if (result == false) {
            pending.add(new PendingRequest(PendingRequest.UnRegSymbol).market(market).symbol(symbol));
        }
        return result;
    }

    /**
     * Empties the queue without resending anything; replayPending ends with this call after its
     * loop.
     */
    void clearPending() {
        if (pending != null) {
            pending.clear();
        }
    }

    /**
     * Calls the service's clearAll only; the pending queue is left as it is, so queued entries
     * still replay later.
     */
    public void reset() {
        if (service == null) {
            return;
        }
        service.clearAll();
    }

    /**
     * Calls the service's release only; the pending queue is not cleared here.
     */
    public void close() {
        if (service == null) {
            return;
        }
        service.release();
    }

    /**
     * This and the other plain getters below return null while unbound and never queue a retry,
     * whatever the service answers.
     */
    public String getSessionId() {
        return service == null ? null : service.getSessionId();
    }

    public String getUserId() {
        return service == null ? null : service.getLoginName();
    }

    public String getPsHostInfo() {
        return service == null ? null : service.getPsHostInfo();
    }

    public String getMarketName(int codeId, byte market) {
        return ((service == null) ? null : service.getMarketName(codeId, market));
    }

    public Map<String, String> getSettings() {
        return service.getParameters();
    }

    /**
     * Queued on every bound call before sendData. The version argument is kept in the entry's
     * authCode field and replay sends pattern, filter and version again in the same order.
     */
    public void authCateKeywordSearch(String pattern, byte[] filter, int version) {
        if (service == null) {
            return;
        }
        pending.add(new PendingRequest(PendingRequest.AuthCateKeywordSearch).searchText(pattern).sortKey(filter).authCode(version));
        service.sendData(pattern, filter, version);
    }

    public LoginAuthInfo getConfig() {
        return service == null ? null : service.getLoginAuthInfo();
    }

    /**
     * The groupId is kept in the entry's count field, so a miss replays getQuoteHistory with the
     * same market, symbol and group.
     */
    public QuoteHistory getBasicInfo(byte market, String symbol, int groupId) {
        if (service == null) {
            return null;
        }
        QuoteHistory history = service.getQuoteHistory(market, symbol, groupId);
        if (history == null) {
            pending.add(new PendingRequest(PendingRequest.GetBasicAN).market(market).symbol(symbol).count(groupId));
        }
        return history;
    }

    public String getVersion() {
        return service == null ? null : service.getVersion();
    }

    public Category getServerInfo(int serviceGroup) {
        return service == null ? null : service.getCategory(serviceGroup);
    }

    public String getServerName() {
        return service == null ? null : service.getServerName();
    }

    /**
     * The varargs array is stored by reference and queued on every bound call before subscribe. A
     * call with no symbols passes an empty array both now and at replay.
     */
    public void getStrikePriceList(byte market, String... symbols) {
        if (service == null) {
            return;
        }
        pending.add(new PendingRequest(PendingRequest.GetCommodityStrikePriceList).market(market).symbols(symbols));
        service.subscribe(market, symbols);
    }

    public Hashtable<String, Set<Integer>> getRegisteredSymbols() {
        return service == null ? null : service.getSubscribedFields();
    }

    /**
     * On a null SymbolInfo a GetData entry is queued; replay repeats getSymbolInfo and discards
     * the answer, so the caller must ask again.
     */
    public SymbolInfo getData(byte market, String symbol) {
        if (service == null) {
            return null;
        }
        SymbolInfo info = service.getSymbolInfo(market, symbol);
        if (info == null) {
            pending.add(new PendingRequest(PendingRequest.GetData).market(market).symbol(symbol));
        }
        return info;
    }

    public String getLocalizedText(String name) {
        return service.getDisplayName(name);
    }

    /**
     * On a null Subscription a GetDividend entry is queued, and replay repeats getSubscription for
     * the same pair.
     */
    public Subscription getDividend(byte market, String symbol) {
        if (service == null) {
            return null;
        }
        Subscription subscription = service.getSubscription(market, symbol);
        if (subscription == null) {
            pending.add(new PendingRequest(PendingRequest.GetDividend).market(market).symbol(symbol));
        }
        return subscription;
    }

    /**
     * Walks the queue by index in insertion order and, for each entry, repeats the service call
     * named by its operation with the stored arguments, ignoring every result. An operation with
     * no case is skipped. Because the loop calls the service directly rather than this class's
     * getters, a replayed call that misses again is not queued anew, and clearPending then drops
     * all entries. Example: two misses for the same symbol give two entries and two identical
     * calls.
     */
    void replayPending() {
        if (service == null) {
            return;
        }
        if (pending != null) {
            for (int n = 0; n < pending.size(); n++) {
                PendingRequest r = pending.get(n);
                // Logs each resend with the count of entries after this one; with three queued,
                // the first logs 2 and the last logs 0.
                DebugLog.debug("RDLog", String.format(Locale.getDefault(), "重送 Quote Service: %s, 佇列剩餘: %d", r.operation, pending.size() - (n + 1)));
                switch (r.operation) {
                    // Replays getHistory's miss with its stored count.
                    case PendingRequest.GetHistory:
                        service.getQuoteSeries(r.market, r.symbol, r.count);
                        break;
                    case PendingRequest.RegSymbol:
                        // 先取消註冊再重新註冊
                        service.isSymbolLoaded(r.market, r.symbol);
                        service.isSymbolSubscribed(r.market, r.symbol);
                        break;
                    case PendingRequest.UnRegSymbol:
                        service.isSymbolLoaded(r.market, r.symbol);
                        break;
                    case PendingRequest.UnRegNews:
                        service.isMarketAvailable(r.market);
                        break;
                    case PendingRequest.RegNews:
                        // 先取消註冊再重新註冊
                        service.isMarketAvailable(r.market);
                        service.isMarketSubscribed(r.market);
                        break;
                    // Replays sortSymbolKeywordSearch with the same key, fields and list.
                    case PendingRequest.SortSymbolKeywordSearch:
                        service.putDataWithNames(r.searchText, r.sortKey, r.keywordList);
                        break;
                    case PendingRequest.SymbolKeywordSearch_1_param:
                        service.setActiveSymbol(r.searchText);
                        break;
                    case PendingRequest.SymbolKeywordSearch_2_params:
                        service.putData(r.searchText, r.sortKey);
                        break;
                    case PendingRequest.GetData:
                        service.getSymbolInfo(r.market, r.symbol);
                        break;
                    case PendingRequest.GetTickPriceVolume:
                        service.getTickPriceVolumeData(r.market, r.symbol);
                        break;
                    case PendingRequest.GetHeadlineOld:
                        service.putTimedValues(r.signalList);
                        break;
                    // Both headline operations replay the same putRecordBatches call with the
                    // entry's market and headlines fields.
                    case PendingRequest.GetHeadlineUSA:
                    case PendingRequest.GetHeadlineWI:
                        service.putRecordBatches(r.market, r.headlines);
                        break;
                    case PendingRequest.AuthCateKeywordSearch:
                        service.sendData(r.searchText, r.sortKey, r.authCode);
                        break;
                    case PendingRequest.GetCommodityStrikePriceList:
                        service.subscribe(r.market, r.symbols);
                        break;
                    // The three table operations repeat the call their request method made: a
                    // story updates the record, the WI table removes it and the USA table adds it.
                    case PendingRequest.GetStory:
                        service.updateStockRecord(r.table);
                        break;
                    case PendingRequest.GetHeadlineTableWI:
                        service.removeStockRecord(r.table);
                        break;
                    case PendingRequest.GetHeadlineTableUSA:
                        service.addStockRecord(r.table);
                        break;
                    // Keyword and memberItems hold the category and selects of
                    // sendSymbolCategoryWithMembers.
                    case PendingRequest.SendSymCateByKeyWithMemItems:
                        service.setSymbolFields(r.market, r.keyword, r.memberItems);
                        break;
                    // The count field here holds the groupId that getBasicInfo stored.
                    case PendingRequest.GetBasicAN:
                        service.getQuoteHistory(r.market, r.symbol, r.count);
                        break;
                    case PendingRequest.GetDividend:
                        service.getSubscription(r.market, r.symbol);
                        break;
                    // loginCode, loginMode and loginToken hold the role, appId and userName of
                    // sendBigDataLogin.
                    case PendingRequest.SendBigDataLogin:
                        service.notifyStatus(r.loginCode, r.loginMode, r.loginToken);
                        break;
                    case PendingRequest.GetTick:
                        service.getSymbolIndicatorCache(r.market, r.symbol);
                        break;
                    case PendingRequest.GetSpecialHistory:
                        service.getDetailDataCache(r.market, r.symbol);
                        break;
                    // OriginalSignal is queued by getOriginalSignalDetail; the other signal getters
                    // queue their own operations.
                    case PendingRequest.OriginalSignal:
                        service.getSymbolDataSet(r.market, r.symbol);
                        break;
                    case PendingRequest.OriginalSignalSeries:
                        service.getMinuteDataSeries(r.market, r.symbol);
                        break;
                    case PendingRequest.OriginalSignalTick:
                        service.getOriginalSignalTickPriceVolumeData(r.market, r.symbol);
                        break;
                    case PendingRequest.SignalQuote:
                        service.getTradeFlowAggregator(r.market, r.symbol);
                        break;
                    case PendingRequest.GetSectionTime:
                        service.getOffsetTable(r.market, r.symbol);
                        break;
                    case PendingRequest.GetHeadlineTableSearch:
                        service.setActiveAccount(r.searchText);
                        break;
                    // The two keyword operations differ only in matchMode, which the
                    // three-argument form adds.
                    case PendingRequest.GetSymbolCateByKeyword_2_params:
                        service.getSymbolListPacket(r.market, r.keyword);
                        break;
                    case PendingRequest.GetSymbolCateByKeyword_3_params:
                        service.getSymbolListPage(r.market, r.keyword, r.matchMode);
                        break;
                    case PendingRequest.GetJPriceData:
                        service.getLevelTableLoader(r.market, r.symbol);
                        break;
                    // Replays getMainContractList by clearing the market again.
                    case PendingRequest.GetMainContractList:
                        service.clearMarket(r.market);
                        break;
                    // Replays getMultipleContractList by unsubscribing the stored symbols again.
                    case PendingRequest.GetMultipleContractList:
                        service.unsubscribe(r.market, r.symbols);
                        break;
                    case PendingRequest.GetMarketStatus:
                        service.getToggleState(r.market, r.symbol);
                        break;
                    case PendingRequest.GetRegCount:
                        service.getSymbolIndex(r.market, r.symbol);
                        break;
                    case PendingRequest.GetMin:
                        service.getMinuteDetailSeries(r.market, r.symbol);
                        break;
                }
            }
            // Runs only after the whole loop, so every entry is removed even when its replayed
            // call missed again.
            clearPending();
        }
    }                  // 重試仍滯留於佇列之通訊

    /**
     * Picks the operation from the market code: 54 queues GetHeadlineWI, 46 and 53 queue
     * GetHeadlineUSA. Any other market returns before queueing or calling the service, so its
     * headlines are not sent.
     */
    public void requestHeadlines(byte market, ArrayList<RecordBatch> headlines) {
        if (service == null) {
            return;
        }
        PendingRequest request = null;
        switch (market) {
            case 54: {
                request = new PendingRequest(PendingRequest.GetHeadlineWI);
                break;
            }
            case 46:
            case 53:
                request = new PendingRequest(PendingRequest.GetHeadlineUSA);
                break;
            default:
                return;
        }
        // The headlines list is kept by reference for the resend, then queued before
        // putRecordBatches is called.
        request.headlines = headlines;
        pending.add(request);
        service.putRecordBatches(market, headlines);
    }

    // The US headline table goes out as request 71 (its index comes back as 72, which the US lists
    // read), the WI table as 85 (its level), a story as 34 (its number and date; reply 35).
    public void requestHeadlineTableUSA(StockRecord table) {
        if (service == null) {
            return;
        }
        // Each call queues the table before addStockRecord, so replay adds the same record object
        // again.
        PendingRequest request = new PendingRequest(PendingRequest.GetHeadlineTableUSA);
        request.table = table;
        pending.add(request);
        service.addStockRecord(table);
    }

    public void requestHeadlineTableWI(StockRecord table) {
        if (service == null) {
            return;
        }
        // Each call queues the table before removeStockRecord, and replay removes the same record
        // object again.
        PendingRequest request = new PendingRequest(PendingRequest.GetHeadlineTableWI);
        request.table = table;
        pending.add(request);
        service.removeStockRecord(table);
    }

    public QuoteSeries getHistory(byte market, String symbol, int count) {
        if (service == null) {
            return null;
        }
        // On a null series the count is queued with the pair, so replay asks getQuoteSeries for
        // the same number of entries.
        QuoteSeries series = service.getQuoteSeries(market, symbol, count);
        if (series == null) {
            pending.add(new PendingRequest(PendingRequest.GetHistory).market(market).symbol(symbol).count(count));
        }
        return series;
    }

    public String getDisplayName(String symbol) {
        return service == null ? null : service.getSymbolName(symbol);
    }

    public LevelTableLoader getJPriceData(byte market, String symbol) {
        if (service == null) {
            return null;
        }
        // On a null loader a GetJPriceData entry is queued and replay repeats getLevelTableLoader.
        LevelTableLoader data = service.getLevelTableLoader(market, symbol);
        if (data == null) {
            pending.add(new PendingRequest(PendingRequest.GetJPriceData).market(market).symbol(symbol));
        }
        return data;
    }

    public void getMainContractList(byte market) {
        if (service == null) {
            return;
        }
        // Queued on every bound call before clearMarket, so replay clears the same market again.
        pending.add(new PendingRequest(PendingRequest.GetMainContractList).market(market));
        service.clearMarket(market);
    }

    public ToggleState getMarketStatus(byte market, String symbol) {
        if (service == null) {
            return null;
        }
        // On a null state a GetMarketStatus entry is queued; replay repeats getToggleState.
        ToggleState state = service.getToggleState(market, symbol);
        if (state == null) {
            pending.add(new PendingRequest(PendingRequest.GetMarketStatus).market(market).symbol(symbol));
        }
        return state;
    }

    public MinData getMinuteData(byte market, String symbol) {
        if (service == null) {
            return null;
        }
        // The data comes from getMinuteDetailSeries; a miss is queued as GetMin, which replays
        // that same call.
        MinData data = service.getMinuteDetailSeries(market, symbol);
        if (data == null) {
            pending.add(new PendingRequest(PendingRequest.GetMin).market(market).symbol(symbol));
        }
        return data;
    }

    public void getMultipleContractList(byte market, String[] spreadSymbols) {
        if (service == null) {
            return;
        }
        // Queued on every bound call before unsubscribe; the spreadSymbols array is stored by
        // reference for the resend.
        pending.add(new PendingRequest(PendingRequest.GetMultipleContractList).market(market).symbols(spreadSymbols));
        service.unsubscribe(market, spreadSymbols);
    }

    public MinuteDataSeries getOriginalSignal(byte market, String symbol) {
        if (service == null) {
            return null;
        }
        // A miss is queued as OriginalSignalSeries, which replays getMinuteDataSeries.
        MinuteDataSeries series = service.getMinuteDataSeries(market, symbol);
        if (series == null) {
            pending.add(new PendingRequest(PendingRequest.OriginalSignalSeries).market(market).symbol(symbol));
        }
        return series;
    }

    public SymbolDataSet getOriginalSignalDetail(byte market, String symbol) {
        if (service == null) {
            return null;
        }
        SymbolDataSet dataSet = service.getSymbolDataSet(market, symbol);
        if (dataSet == null) {
            // The series, tick and quote getters queue their own operations, so each miss
            // adds a separate entry that replays the call that missed.
            pending.add(new PendingRequest(PendingRequest.OriginalSignal).market(market).symbol(symbol));
        }
        return dataSet;
    }

    public OriginalSignalTickPriceVolumeData getOriginalSignalTickData(byte market, String symbol) {
        if (service == null) {
            return null;
        }
        // A miss is queued as OriginalSignalTick, which replays
        // getOriginalSignalTickPriceVolumeData.
        OriginalSignalTickPriceVolumeData data = service.getOriginalSignalTickPriceVolumeData(market, symbol);
        if (data == null) {
            pending.add(new PendingRequest(PendingRequest.OriginalSignalTick).market(market).symbol(symbol));
        }
        return data;
    }

    public TradeFlowAggregator getSignalQuote(byte market, String symbol) {
        if (service == null) {
            return null;
        }
        // A miss is queued as SignalQuote, which replays getTradeFlowAggregator.
        TradeFlowAggregator quote = service.getTradeFlowAggregator(market, symbol);
        if (quote == null) {
            pending.add(new PendingRequest(PendingRequest.SignalQuote).market(market).symbol(symbol));
        }
        return quote;
    }

    public OffsetTable getSectionTime(byte market, String symbol) {
        if (service == null) {
            return null;
        }
        // A miss is queued as GetSectionTime, which replays getOffsetTable.
        OffsetTable section = service.getOffsetTable(market, symbol);
        if (section == null) {
            pending.add(new PendingRequest(PendingRequest.GetSectionTime).market(market).symbol(symbol));
        }
        return section;
    }

    public DetailDataCache getSpecialHistory(byte market, String symbol) {
        if (service == null) {
            return null;
        }
        // A miss is queued as GetSpecialHistory, which replays getDetailDataCache.
        DetailDataCache history = service.getDetailDataCache(market, symbol);
        if (history == null) {
            pending.add(new PendingRequest(PendingRequest.GetSpecialHistory).market(market).symbol(symbol));
        }
        return history;
    }

    public void requestStory(StockRecord table) {
        if (service == null) {
            return;
        }
        // Queued on every bound call before updateStockRecord, so replay updates the same record
        // object again.
        PendingRequest request = new PendingRequest(PendingRequest.GetStory);
        request.table = table;
        pending.add(request);
        service.updateStockRecord(table);
    }

    public SymbolListPacket getSymbolCategoryByKeyword(byte market, String text) {
        if (service == null) {
            return null;
        }
        // The search text goes into the entry's keyword field; a miss replays getSymbolListPacket
        // with it.
        SymbolListPacket packet = service.getSymbolListPacket(market, text);
        if (packet == null) {
            pending.add(new PendingRequest(PendingRequest.GetSymbolCateByKeyword_2_params).market(market).keyword(text));
        }
        return packet;
    }

    public SymbolListPacket getSymbolCategoryByKeywordWithLimit(byte market, String text, int mode) {
        if (service == null) {
            return null;
        }
        // The mode is kept in matchMode so the replay of getSymbolListPage uses the same text and
        // mode.
        SymbolListPacket packet = service.getSymbolListPage(market, text, mode);
        if (packet == null) {
            pending.add(new PendingRequest(PendingRequest.GetSymbolCateByKeyword_3_params).market(market).keyword(text).matchMode(mode));
        }
        return packet;
    }

    public SymbolIndicatorCache getTick(byte market, String symbol) {
        if (service == null) {
            return null;
        }
        // A miss is queued as GetTick, which replays getSymbolIndicatorCache.
        SymbolIndicatorCache indicator = service.getSymbolIndicatorCache(market, symbol);
        if (indicator == null) {
            pending.add(new PendingRequest(PendingRequest.GetTick).market(market).symbol(symbol));
        }
        return indicator;
    }

    //====================================================================================
    //  The names the screens call (quoteRepository, NewsTracker, quoteQueue, quoteManager,
    //  quoteServiceHelper, controller): each hands on to the request above that does the same.
    //====================================================================================

    /** Registers the symbol for quote updates; see regSymbol. */
    public boolean subscribe(byte market, String symbol) {
        // Returns regSymbol's answer unchanged, including its queueing on false; the other
        // register-style aliases below behave the same.
        return regSymbol(market, symbol);
    }

    /** Ends the symbol's quote updates; see unRegSymbol. */
    public boolean unsubscribe(byte market, String symbol) {
        // Returns unRegSymbol's answer unchanged, including its queueing on false; the other
        // release-style aliases below behave the same.
        return unRegSymbol(market, symbol);
    }

    public boolean subscribeSymbol(byte market, String symbol) {
        return regSymbol(market, symbol);
    }

    public boolean unsubscribeSymbol(byte market, String symbol) {
        return unRegSymbol(market, symbol);
    }

    public boolean registerSymbol(byte market, String symbol) {
        return regSymbol(market, symbol);
    }

    public boolean unregisterSymbol(byte market, String symbol) {
        return unRegSymbol(market, symbol);
    }

    public boolean unregSymbol(byte market, String symbol) {
        return unRegSymbol(market, symbol);
    }

    public boolean register(byte market, String symbol) {
        return regSymbol(market, symbol);
    }

    public boolean unregister(byte market, String symbol) {
        return unRegSymbol(market, symbol);
    }

    /** Registers the symbol whose chart data the caller reads next. */
    public boolean requestData(byte market, String symbol) {
        return regSymbol(market, symbol);
    }

    public boolean releaseData(byte market, String symbol) {
        return unRegSymbol(market, symbol);
    }

    public boolean requestTick(byte market, String symbol) {
        return regSymbol(market, symbol);
    }

    public boolean releaseTick(byte market, String symbol) {
        return unRegSymbol(market, symbol);
    }

    /** The symbol whose calendar events come in with its quote updates. */
    public boolean startCalendarUpdates(byte market, String symbol) {
        return regSymbol(market, symbol);
    }

    public boolean stopCalendarUpdates(byte market, String symbol) {
        return unRegSymbol(market, symbol);
    }

    /** Makes the symbol the one followed: it is registered for quote updates. */
    public boolean setSymbol(byte market, String symbol) {
        return regSymbol(market, symbol);
    }

    /** Fills the calendar with the symbol's events between the two dates; see regQuoteRange. */
    public boolean loadCalendar(CalendarData calendar, byte market, String symbol, long startDate, long endDate) {
        // Passes startDate and endDate straight through as regQuoteRange's fourth and fifth
        // arguments; nothing is queued when it returns false.
        return regQuoteRange(calendar, market, symbol, startDate, endDate);
    }

    /** Asks for the option group (strike price list) of the given symbols. */
    public void requestOptionGroup(byte market, String... symbols) {
        getStrikePriceList(market, symbols);
    }

    /**
     * This and the four getters after it return getData's SymbolInfo and queue GetData on a miss.
     */
    public SymbolInfo getQuote(byte market, String symbol) {
        return getData(market, symbol);
    }

    public SymbolInfo getSymbolQuote(byte market, String symbol) {
        return getData(market, symbol);
    }

    public SymbolInfo getSymbol(byte market, String symbol) {
        return getData(market, symbol);
    }

    public SymbolInfo getSymbolInfo(byte market, String symbol) {
        return getData(market, symbol);
    }

    public SymbolInfo find(byte market, String symbol) {
        return getData(market, symbol);
    }

    /**
     * This and the four getters after it return getMarketStatus's result and queue GetMarketStatus
     * on a miss.
     */
    public ToggleState getQuoteInfo(byte market, String symbol) {
        return getMarketStatus(market, symbol);
    }

    public ToggleState getDetail(byte market, String symbol) {
        return getMarketStatus(market, symbol);
    }

    public ToggleState getBatchItem(byte market, String symbol) {
        return getMarketStatus(market, symbol);
    }

    public ToggleState getToggleState(byte market, String symbol) {
        return getMarketStatus(market, symbol);
    }

    public ToggleState findToggleState(byte market, String symbol) {
        return getMarketStatus(market, symbol);
    }

    /**
     * Both OffsetTable getters return getSectionTime's result and queue GetSectionTime on a miss.
     */
    public OffsetTable getOffsetTable(byte market, String symbol) {
        return getSectionTime(market, symbol);
    }

    public OffsetTable getTendencyData(byte market, String symbol) {
        return getSectionTime(market, symbol);
    }

    /**
     * Both indicator getters return getTick's result and queue GetTick on a miss.
     */
    public SymbolIndicatorCache getIndicatorCache(byte market, String symbol) {
        return getTick(market, symbol);
    }

    public SymbolIndicatorCache getTickData(byte market, String symbol) {
        return getTick(market, symbol);
    }

    /**
     * Returns getOriginalSignal's series, so a miss is queued as OriginalSignalSeries.
     */
    public MinuteDataSeries getMinuteSeries(byte market, String symbol) {
        return getOriginalSignal(market, symbol);
    }

    public MinData getMinData(byte market, String symbol) {
        return getMinuteData(market, symbol);
    }

    /**
     * Both category getters return getServerInfo's result, null when unbound, without queueing.
     */
    public Category getCategory(int serviceGroup) {
        return getServerInfo(serviceGroup);
    }

    public Category findCategory(int serviceGroup) {
        return getServerInfo(serviceGroup);
    }

    /** Sorted keyword search; see sortSymbolKeywordSearch. */
    public void search(String key, byte[] fields, ArrayList<String> list) {
        sortSymbolKeywordSearch(key, fields, list);
    }

    /** The connection's description (hosts, user, connected time). */
    public String getRichLineInfo() {
        // Returns the value of getSessionId, so null while no service is bound.
        return getSessionId();
    }

    /** The registered markets and symbols. */
    public String getBottomText() {
        // Returns the value of getUserId, the service's login name, or null while unbound.
        return getUserId();
    }

    /** The cache file of a symbol-file section (sectionID, status). */
    public String getSymbolFilePath(int sectionId, byte status) {
        // These symbol-file helpers use the SymbolFileCache singleton rather than the quote
        // service, so they work with or without a bound service and queue nothing.
        return SymbolFileCache.getInstance().getFilePath(sectionId, status);
    }

    /** The cache file of a symbol-file key ("02_05": section 2, status 5). */
    public String buildFilePath(String key) {
        return SymbolFileCache.getInstance().getFilePathByKey(key);
    }

    /** The last update time of each symbol-file section, by key. */
    public Map<String, String> getSymbolFileUpdateTimes() {
        return SymbolFileCache.getInstance().getUpdateTimes();
    }

    /** Forgets the symbol files' update times, so the next login fetches every section again. */
    public void removeSymbolFiles() {
        SymbolFileCache.getInstance().clearCache();
    }

    /**
     * 行情「重試」模式，所保存的通訊資料物件
     */
    private static class PendingRequest {
        /**
         * Operation names stored in operation and matched by the switch in replayPending; each
         * value equals its constant's name, so the resend log shows that name.
         */
        static final String SendBigDataLogin = "SendBigDataLogin";
        static final String UnRegNews = "UnRegNews";
        static final String RegNews = "RegNews";
        static final String RegSymbol = "RegSymbol";
        static final String UnRegSymbol = "UnRegSymbol";
        static final String GetTick = "GetTick";
        static final String GetMin = "GetMin";
        static final String GetHistory = "GetHistory";
        static final String GetData = "GetData";
        static final String GetTickPriceVolume = "GetTickPriceVolume";
        static final String GetJPriceData = "GetJPriceData";
        static final String SymbolKeywordSearch_1_param = "SymbolKeywordSearch_1_param";
        static final String SymbolKeywordSearch_2_params = "SymbolKeywordSearch_2_params";
        static final String SortSymbolKeywordSearch = "SortSymbolKeywordSearch";
        static final String GetStory = "GetStory";
        static final String GetHeadlineUSA = "GetHeadlineUSA";
        static final String GetHeadlineWI = "GetHeadlineWI";
        static final String GetHeadlineOld = "GetHeadlineOld";
        static final String AuthCateKeywordSearch = "AuthCateKeywordSearch";
        static final String GetCommodityStrikePriceList = "GetCommodityStrikePriceList";
        static final String GetMarketStatus = "GetMarketStatus";
        static final String GetHeadlineTableUSA = "GetHeadlineTableUSA";
        static final String GetHeadlineTableWI = "GetHeadlineTableWI";
        static final String GetHeadlineTableSearch = "GetHeadlineTableSearch";
        static final String SendSymCateByKeyWithMemItems = "SendSymCateByKeyWithMemItems";
        static final String GetBasicAN = "GetBasicAN";
        static final String GetDividend = "GetDividend";
        static final String GetSymbolCateByKeyword_2_params = "GetSymbolCateByKeyword_2_params";
        static final String GetSymbolCateByKeyword_3_params = "GetSymbolCateByKeyword_3_params";
        static final String GetSpecialHistory = "GetSpecialHistory";
        static final String GetSectionTime = "GetSectionTime";
        static final String GetMainContractList = "GetMainContractList";
        static final String GetMultipleContractList = "GetMultipleContractList";
        static final String OriginalSignal = "OriginalSignal";
        static final String OriginalSignalSeries = "OriginalSignalSeries";
        static final String OriginalSignalTick = "OriginalSignalTick";
        static final String SignalQuote = "SignalQuote";
        static final String GetRegCount = "GetRegCount";
        /**
         * Selects the replay case. Only the fields the operation's call needs are set; the rest
         * keep their defaults of 0 or null.
         */
        String operation;
        byte market;
        String symbol;
        /**
         * Holds the count for GetHistory and the groupId for GetBasicAN.
         */
        int count;
        ArrayList<RecordBatch> headlines;
        ArrayList<TimedValue> signalList;
        String searchText;
        byte[] sortKey;
        String[] symbols;
        ArrayList<String> keywordList;
        StockRecord table;
        String keyword;
        /**
         * Holds the version passed to authCateKeywordSearch.
         */
        int authCode;
        ArrayList<Integer> memberItems;
        int matchMode;
        /**
         * Holds the appId passed to sendBigDataLogin.
         */
        int loginMode;
        /**
         * Holds the userName passed to sendBigDataLogin.
         */
        String loginToken;
        /**
         * Holds the role passed to sendBigDataLogin.
         */
        int loginCode;

        /**
         * Sets only the operation; the chained setters below each assign one field and return
         * this, so a request is built in one expression.
         */
        PendingRequest(String op) {
            this.operation = op;
        }

        PendingRequest market(byte market) {
            this.market = market;
            return this;
        }

        PendingRequest symbol(String symbol) {
            this.symbol = symbol;
            return this;
        }

        PendingRequest count(int count) {
            this.count = count;
            return this;
        }

        PendingRequest searchText(String searchText) {
            this.searchText = searchText;
            return this;
        }

        PendingRequest sortKey(byte[] sortKey) {
            this.sortKey = sortKey;
            return this;
        }

        PendingRequest keywordList(ArrayList<String> keywordList) {
            this.keywordList = keywordList;
            return this;
        }

        PendingRequest keyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        PendingRequest matchMode(int matchMode) {
            this.matchMode = matchMode;
            return this;
        }

        PendingRequest authCode(int authCode) {
            this.authCode = authCode;
            return this;
        }

        PendingRequest memberItems(ArrayList<Integer> memberItems) {
            this.memberItems = memberItems;
            return this;
        }

        PendingRequest symbols(String[] symbols) {
            this.symbols = symbols;
            return this;
        }

        PendingRequest loginCode(int loginCode) {
            this.loginCode = loginCode;
            return this;
        }

        PendingRequest loginMode(int loginMode) {
            this.loginMode = loginMode;
            return this;
        }

        PendingRequest loginToken(String loginToken) {
            this.loginToken = loginToken;
            return this;
        }
    }
}
