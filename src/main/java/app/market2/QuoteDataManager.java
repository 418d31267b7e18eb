/*
 * Declares the data side of the host. It has per-symbol lookups keyed by a byte market type and a
 * code string, and subscribe and unsubscribe controls. Its request methods each take CalendarData
 * and return a boolean. Other methods push records, byte buffers and lists in, and the rest answer
 * session, login and connection queries. It holds no code itself, so call order and threading
 * rules come from implementations.
 */
package app.market2;

import com.midero.aBkManager.symbol.DetailDataCache;
import com.midero.aBkManager.symbol.MinData;
import com.midero.aBkManager.symbol.MinuteDataSeries;
import com.midero.aBkManager.symbol.OriginalSignalTickPriceVolumeData;
import com.midero.aBkManager.symbol.QuoteHistory;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.RecordBatch;
import com.midero.aBkManager.symbol.StockRecord;
import com.midero.aBkManager.symbol.Subscription;
import com.midero.aBkManager.symbol.SymbolDataSet;
import com.midero.aBkManager.symbol.SymbolIndicatorCache;
import com.midero.aBkManager.symbol.SymbolInfo;
import com.midero.aBkManager.symbol.TickPriceVolumeData;
import com.midero.aBkManager.symbol.TimedValue;
import com.midero.aBkManager.symbol.TradeFlowAggregator;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import catalog.Category;

import app.model.OffsetTable;
import app.model.ToggleState;

import app.pricing.LevelTableLoader;

import app.stock.query.CalendarData;

import request.ListPacket;
import request.LoginAuthInfo;
import request.SymbolListPacket;

public interface QuoteDataManager {
    /**
     * Each getter in this group selects by market type and code; the series and history getters
     * also take an int granularity.
     */
    ToggleState getToggleState(byte marketType, String code);
    QuoteSeries getQuoteSeries(byte marketType, String code, int granularity);
    SymbolDataSet getSymbolDataSet(byte marketType, String code);
    int getSymbolIndex(byte marketType, String code);
    SymbolInfo getSymbolInfo(byte marketType, String code);
    void clearMarket(byte marketType);
    MinuteDataSeries getMinuteDataSeries(byte marketType, String code);
    QuoteHistory getQuoteHistory(byte marketType, String code, int granularity);
    TickPriceVolumeData getTickPriceVolumeData(byte marketType, String code);

    MinData getMinuteDetailSeries(byte marketType, String code);
    OriginalSignalTickPriceVolumeData getOriginalSignalTickPriceVolumeData(byte marketType, String code);
    TradeFlowAggregator getTradeFlowAggregator(byte marketType, String code);
    DetailDataCache getDetailDataCache(byte marketType, String code);
    SymbolIndicatorCache getSymbolIndicatorCache(byte marketType, String code);
    LevelTableLoader getLevelTableLoader(byte marketType, String code);
    OffsetTable getOffsetTable(byte marketType, String code);

    /**
     * Hashtable synchronizes single calls only, so compound actions or iteration by callers still
     * need their own locking.
     */
    Hashtable<String, Set<Integer>> getSubscribedFields();
    /**
     * Every request method takes CalendarData first and returns a boolean whose meaning is set by
     * the implementation.
     */
    boolean requestRangeData(CalendarData calendarData, byte marketType, String code, long start, long end);
    boolean requestPeriodData(CalendarData calendarData, byte marketType, String code, byte period, long time);
    boolean requestTimeRange(CalendarData calendarData, long start, long end);
    void putTimedValues(ArrayList<TimedValue> values);
    void putListEntries(String code, ArrayList<ListPacket.ListEntry> entries);
    void release();
    boolean isConnected();
    boolean isSymbolSubscribed(byte marketType, String code);
    boolean isMarketSubscribed(byte marketType);

    Map<String, String> getParameters();
    /**
     * This is the only lookup here that pairs an int id with the market type.
     */
    String getMarketName(int id, byte marketType);
    String getDisplayName(String key);
    void setActiveAccount(String account);
    boolean isSymbolLoaded(byte marketType, String code);
    /**
     * Paged variant of getSymbolListPacket, with an extra int page argument.
     */
    SymbolListPacket getSymbolListPage(byte marketType, String code, int page);
    SymbolListPacket getSymbolListPacket(byte marketType, String code);
    void notifyStatus(int type, int status, String message);
    boolean requestHistory(CalendarData calendarData, byte marketType, String code, long start, long end);
    /**
     * This overloads, rather than clashes with, the one-argument requestDetail default in
     * NewsDetailLauncher; MarketDataHost inherits both.
     */
    boolean requestDetail(CalendarData calendarData, byte marketType, String code, long time);
    boolean requestMinuteData(CalendarData calendarData, byte marketType, String code, long time);

    void setSymbolFields(byte marketType, String code, ArrayList<Integer> fields);
    /**
     * Takes an array, while unsubscribe below is varargs and so also accepts a single code or
     * none.
     */
    void subscribe(byte marketType, String[] codes);
    void putRecordBatches(byte marketType, ArrayList<RecordBatch> batches);
    /**
     * Differs from putData only by the extra list of names.
     */
    void putDataWithNames(String key, byte[] data, ArrayList<String> names);
    void unsubscribe(byte marketType, String... codes);
    void putData(String key, byte[] data);

    void clearAll();
    void setActiveSymbol(String code);
    /**
     * Adding, removing and updating take the StockRecord object itself, not a market type and
     * code.
     */
    void removeStockRecord(StockRecord record);
    void addStockRecord(StockRecord record);
    Subscription getSubscription(byte marketType, String code);
    void updateStockRecord(StockRecord record);

    String getVersion();
    String getSessionId();
    String getLoginName();

    Category getCategory(int id);

    LoginAuthInfo getLoginAuthInfo();

    boolean requestQuote(CalendarData calendarData, byte marketType, String code, long time);
    boolean isMarketAvailable(byte marketType);
    /**
     * Unlike putData, this passes an explicit length along with the buffer.
     */
    void sendData(String key, byte[] data, int length);
    boolean requestTicks(CalendarData calendarData, byte marketType, String code, long time);
    String getSymbolName(String code);
    String getPsHostInfo();
    String getServerName();
    boolean requestSignalData(CalendarData calendarData, byte marketType, String code, long time);
}
