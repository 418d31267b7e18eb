/*
 * Exposes static entry points over one shared QuoteClient held in instance. initialize creates and
 * starts it, and shutdown stops and discards it. Most other methods forward to it and return null,
 * false, 0 or an empty string while it is absent. The calendar-style query methods go straight to
 * CompressedPacketCodec, whose initialize and release are called alongside the client's, and the
 * file-path and cache methods go straight to SymbolFileCache without touching instance. getQuote
 * and getSubscriptions read the separate DraroVik cache and return null unless DraroVik.init has
 * run.
 */
package app.market;

import android.content.Context;

import com.midero.aBkManager.symbol.DetailDataCache;
import com.midero.aBkManager.symbol.ListItem;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.MinData;
import com.midero.aBkManager.symbol.MinuteDataSeries;
import com.midero.aBkManager.symbol.OriginalSignalTickPriceVolumeData;
import com.midero.aBkManager.symbol.QuoteHistory;
import com.midero.aBkManager.symbol.RecordBatch;
import com.midero.aBkManager.symbol.StockRecord;
import com.midero.aBkManager.symbol.Subscription;
import com.midero.aBkManager.symbol.SymbolContract;
import com.midero.aBkManager.symbol.SymbolDataSet;
import com.midero.aBkManager.symbol.SymbolIndicatorCache;
import com.midero.aBkManager.symbol.SymbolInfo;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.aBkManager.symbol.TickPriceVolumeData;
import com.midero.aBkManager.symbol.TimedValue;
import com.midero.aBkManager.symbol.TradeFlowAggregator;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import netutil.DataListener;
import app.stock.query.CalendarData;
import app.stock.query.CompressedPacketCodec;
import app.model.OffsetTable;
import app.model.Slot;
import app.model.ToggleState;
import app.config.parser.SymbolFileCache;
import app.config.parser.SymbolManager;
import app.pricing.LevelTableLoader;
import request.ListPacket;
import request.LoginAuthInfo;
import request.Packet;

public class QuoteManager {
  /**
   * Null before initialize and after shutdown; clear leaves it set.
   */
  private static QuoteClient instance;

  /**
   * Returns 0 rather than failing when there is no client, so a zero count can mean either no data
   * or no client.
   */
  public static int getCount(byte wMarketNo, String strCode) {
    if (instance != null)
      return instance.getSymbolCount(wMarketNo, strCode);
    else
      return 0;
  }

  public static boolean isReady() {
    if (instance != null) {
      return instance.isReady();
    } else
      return false;
  }

  public static OffsetTable getQuote(byte marketCode, String symbolCode) {
    OffsetTable uiSlots = null;

    // Returns null for a null code or when DraroVik is not initialized; otherwise it always yields
    // a table, created empty on the first request.
    if (symbolCode == null)
      return null;

    String underlyingFuture = SymbolContract.stripSuffix(marketCode, symbolCode);

    DraroVik cache = DraroVik.getInstance();
    if (cache != null) {
      // The stripped code goes in DraroVik's symbolCode position and the full code in its
      // underlyingFuture position, so the cache key is market_strippedCode. With market (byte)
      // 0x80 and a stripped code "ABC", the key is "-128_ABC", shared by every full code that
      // strips to "ABC".
      uiSlots = cache.getOrCreateQuote(marketCode, underlyingFuture, symbolCode);
    }

    return uiSlots;
  }

  public static DetailDataCache getMarketInfo(byte wMarketNo, String strCode) {
    if (instance != null) {
      // This is the one lookup that folds the market code first, so 0x80 and 0x45 reach the same
      // entry as 0x01; the other getters pass the code on unchanged.
      wMarketNo = MarketCodes.toStandardCode(wMarketNo);
      return instance.getSymbolInfo(wMarketNo, strCode);
    } else
      return null;
  }

  /**
   * submitRequest and subscribe both take a StockRecord but go to different client methods:
   * sendStockRecord and sendQuoteUpdate.
   */
  public static void submitRequest(StockRecord arg) {
    if (instance != null)
      instance.sendStockRecord(arg);
  }

  /**
   * Unlike getMarketInfo, this passes the market code to getSymbolDetail without conversion.
   */
  public static SymbolIndicatorCache getSymbolInfo(byte wMarketNo, String strCode) {
    if (instance != null)
      return instance.getSymbolDetail(wMarketNo, strCode);
    else {
      return null;
    }
  }

  public static TickPriceVolumeData getTickData(byte wMarketNo, String strCode) {
    if (instance != null)
      return instance.getTickData(wMarketNo, strCode);
    else
      return null;
  }

  public static boolean initialize(Context context, String userID, String strHost, int nPort, int nMaxForwards, String sessionID, boolean useCompress, String deviceID, String model, String osVer) {
    // Only the first call builds the client. Later calls ignore every argument and still return
    // true, so the result does not show whether these connection parameters were applied.
    if (instance == null) {
      instance = new QuoteClient();
      instance.init(context, userID, strHost, nPort, nMaxForwards, sessionID, useCompress, deviceID, model, osVer);
      // The codec is initialized after the client's init returns and only once, matching the
      // single release in shutdown.
      CompressedPacketCodec.initialize();
    }
    return true;
  }

  public static boolean isIndexSymbol(byte marketCode, String symbolCode) {
    byte finalMarketCode = SymbolManager.getInstance().getOriginalService(marketCode);
    // 101 is compared with the service code that SymbolManager reports for the given market; 101
    // is also the standard code toStandardCode gives for 0x8C and 0x58. Otherwise a leading '#' in
    // the code decides, and a null code gives false.
    if (101 == finalMarketCode)
      return true;

    if (symbolCode != null)
      return symbolCode.startsWith("#");

    return false;
  }

  /**
   * Releases the client's resources but keeps instance, so later calls still reach the same
   * client, unlike shutdown, which discards it.
   */
  public static void clear() {
    if (instance != null)
      instance.releaseResources();
  }

  /**
   * Reports false, meaning not idle, when there is no client.
   */
  public static boolean isNetworkIdle() {
    if (instance != null)
      return instance.isNetworkIdle();
    else
      return false;
  }

  /**
   * Subscribes a whole market code on the client; this is separate from DraroVik's per-id
   * subscription sets that getSubscriptions returns.
   */
  public static boolean addSubscription(byte wMarketNo) {
    if (instance != null)
      return instance.addSubscription(wMarketNo);
    else
      return false;
  }

  /**
   * A false result can mean that the client declined the request or that there is no client at
   * all; stopSymbol behaves the same way.
   */
  public static boolean refreshSymbol(byte wMarketNo, String strCode) {
    if (instance != null)
      return instance.refreshSymbol(wMarketNo, strCode);
    else
      return false;
  }

  /**
   * Does not check instance; like the query methods after it, it returns whatever
   * CompressedPacketCodec reports, and that codec is set up by initialize and released by
   * shutdown.
   */
  public static boolean queryDateRange(CalendarData config, byte marketGroup, String product, long from, long to) {
    return CompressedPacketCodec.queryDateRange(config, marketGroup, product, from, to);
  }

  public static boolean queryPledgeRecords(CalendarData config, byte marketGroup, String product, long value) {
    return CompressedPacketCodec.queryPledgeRecords(config, marketGroup, product, value);
  }

  public static boolean queryMeetingSchedule(CalendarData config, byte marketGroup, String product, long value) {
    return CompressedPacketCodec.queryMeetingSchedule(config, marketGroup, product, value);
  }

  public static boolean queryDividendDates(CalendarData config, byte marketGroup, String product, long value) {
    return CompressedPacketCodec.queryDividendDates(config, marketGroup, product, value);
  }

  public static boolean queryBuybackRecords(CalendarData config, byte marketGroup, String product, long value) {
    return CompressedPacketCodec.queryBuybackRecords(config, marketGroup, product, value);
  }

  public static boolean queryNewsItems(CalendarData config, byte marketGroup, String product, byte field, long value) {
    return CompressedPacketCodec.queryNewsItems(config, marketGroup, product, field, value);
  }

  /**
   * The only query without a market and product; it passes just the two bounds.
   */
  public static boolean queryLotteryResults(CalendarData config, long lowerBound, long upperBound) {
    return CompressedPacketCodec.queryLotteryResults(config, lowerBound, upperBound);
  }

  public static boolean queryMonthlyRevenue(CalendarData config, byte marketGroup, String product, long mask, long expected) {
    return CompressedPacketCodec.queryMonthlyRevenue(config, marketGroup, product, mask, expected);
  }

  public static boolean queryListingChanges(CalendarData config, byte marketGroup, String product, long value) {
    return CompressedPacketCodec.queryListingChanges(config, marketGroup, product, value);
  }

  /**
   * The market code is an int here, while most other forwarders take a byte.
   */
  public static void sendQueryRequest(int marketCode, int size, String symbol) {
    if (instance != null)
      instance.sendQueryRequest(marketCode, size, symbol);
  }

  public static void connectToHost(int mode, int connType) {
    if (instance != null)
      instance.connectToHost(mode, connType);
  }

  /**
   * A flag passed before initialize is not kept anywhere, so it does not reach a client created
   * later; the same holds for setStatusListener.
   */
  public static void setSymbolManagerReady(boolean ready) {
    if (instance != null)
      instance.setSymbolManagerReady(ready);
  }

  public static void setStatusListener(DataListener listener) {
    if (instance != null)
      instance.setStatusListener(listener);
  }

  /**
   * Hands an incoming packet to the client's onResult; packets that arrive before initialize or
   * after shutdown are dropped.
   */
  public static void updateMarket(Packet packet) {
    if (instance != null)
      instance.onResult(packet);
  }

  public static void sendGroupRequest(String strCode, ArrayList<ListPacket.ListEntry> codes) {
    if (instance != null)
      instance.sendGroupRequest(strCode, codes);
  }

  public static void sendTaggedPacket(String strCode, byte[] buffer, int offset) {
    if (instance != null)
      instance.sendTaggedPacket(strCode, buffer, offset);
  }

  public static void sendDataPacket(String strCode, byte[] buffer, ArrayList<String> strCodes) {
    if (instance != null)
      instance.sendDataPacket(strCode, buffer, strCodes);
  }

  /**
   * Reports 0 both for an empty queue and when there is no client.
   */
  public static int getSize() {
    int queueSize = 0;
    if (instance != null)
      queueSize = instance.getQueueSize();
    return queueSize;
  }

  public static void sendRecordRequest(byte wMarketNo, String strCode) {
    if (instance != null)
      instance.sendRecordRequest(wMarketNo, strCode);
  }

  /**
   * The offset goes unchanged to getSymbolIndex; null means there is no client.
   */
  public static QuoteHistory getDepth(byte wMarketNo, String strCode, int offset) {
    if (instance != null)
      return instance.getSymbolIndex(wMarketNo, strCode, offset);
    else {
      return null;
    }
  }

  public static void sendRecordRequestSized(byte wMarketNo, String strCode, int nCounts) {
    if (instance != null)
      instance.sendRecordRequestSized(wMarketNo, strCode, nCounts);
  }

  /**
   * Accepts any number of codes, including none, and passes the varargs array to sendMultiRequest.
   */
  public static void requestSymbols(byte wMarketNo, String... strCodes) {
    if (instance != null)
      instance.sendMultiRequest(wMarketNo, strCodes);
  }

  public static void sendCodeListRequest(byte wMarketNo, String strCode, ArrayList<Integer> wIndex) {
    if (instance != null)
      instance.sendCodeListRequest(wMarketNo, strCode, wIndex);
  }

  public static SymbolInfo getTradeRecord(byte wMarketNo, String strCode) {
    if (instance != null)
      return instance.getSymbolStock(wMarketNo, strCode);
    else {
      return null;
    }
  }

  public static void sendTextPacket(String text) {
    if (instance != null)
      instance.sendTextPacket(text);
  }

  public static Subscription getSymbolKeyInfo(byte wMarketNo, String strCode) {
    if (instance != null)
      return instance.getSymbolExtra(wMarketNo, strCode);
    else {
      return null;
    }
  }

  public static void sendBinaryPacket(String strCode, byte[] bytes) {
    if (instance != null)
      instance.sendBinaryPacket(strCode, bytes);
  }

  public static void sendDetailRequest(byte wMarketCode, ArrayList<RecordBatch> quoteDatas) {
    if (instance != null)
      instance.sendDetailRequest(wMarketCode, quoteDatas);
  }

  /**
   * Formats one field for display; slot must not be null, and an unset slot shows "-".
   */
  public static String formatTickValue(Slot slot) {
    String valueStr = "-";
    if (slot.isSet) {
      int width = slot.width;
      // The string flag 0x100 is tested before the date flag 0x40, so a slot with both bits set
      // shows its text.
      if ((width & 0x100) != 0)// if it's a string
        valueStr = slot.text;
      else if ((width & 0x40) != 0)// turn result to yyyy/mm/dd
      {
        // The number is split by integer division as yyyymmdd: 12345678 gives year 1234, month 56
        // and day 78, printed as "1234/56/78".
        int yyyymmdd = (int) slot.value;
        int year = yyyymmdd / 10000;
        int month = (yyyymmdd / 100) % 100;
        int day = yyyymmdd % 100;
        valueStr = String.format(Locale.TAIWAN, "%04d/%02d/%02d", year, month, day);
      } else {
        // When kind is 0 or negative, the fraction is dropped by an int cast, so 12.9 prints as
        // "12" and -12.9 as "-12".
        if (slot.kind > 0) {
          // kind holds the number of decimal places
          String formatString = String.format(Locale.TAIWAN, "%%.0%df", slot.kind);
          // This second format call has no Locale argument, so it uses the default locale.
          valueStr = String.format(formatString, slot.value);
        } else
          valueStr = String.format(Locale.TAIWAN, "%d", (int) slot.value);
      }
    }
    return valueStr;
  }

  public static void sendBatchRequest(ArrayList<TimedValue> signalList) {
    if (instance != null)
      instance.sendBatchRequest(signalList);
  }

  /**
   * uninit runs before the reference is cleared, and the codec is released only when a client
   * existed, so a second shutdown does nothing.
   */
  public static void shutdown() {
    if (instance != null) {
      instance.uninit();
      instance = null;

      CompressedPacketCodec.release();
    }
  }

  public static void sendSingleRequest(String market) {
    if (instance != null)
      instance.sendSingleRequest(market);
  }

  /**
   * Market-level counterpart of addSubscription; returns false when there is no client.
   */
  public static boolean removeSubscription(byte wMarketNo) {
    if (instance != null)
      return instance.removeSubscription(wMarketNo);
    else
      return false;
  }

  /**
   * subscribe and unsubscribe send an update or a cancel for the record through the client;
   * neither touches DraroVik.
   */
  public static void subscribe(StockRecord arg) {
    if (instance != null)
      instance.sendQuoteUpdate(arg);
  }

  public static boolean stopSymbol(byte wMarketNo, String strCode) {
    if (instance != null)
      return instance.stopSymbol(wMarketNo, strCode);
    else
      return false;
  }

  public static void unsubscribe(StockRecord arg) {
    if (instance != null)
      instance.sendQuoteCancel(arg);
  }

  /**
   * Clears SymbolFileCache directly, whether or not a client exists.
   */
  public static void resetCache() {
    SymbolFileCache.getInstance().clearCache();
  }

  public static QuoteSeries getIndicator(byte wMarketNo, String strCode, int wType) {
    if (instance != null)
      return instance.getSymbolSnapshot(wMarketNo, strCode, wType);
    else {
      return null;
    }
  }

  /**
   * Served by SymbolFileCache alone, so it does not depend on initialize; getFilePathByKey and
   * getUpdateTimes work the same way.
   */
  public static String getFilePath(int listType, byte seg) {
    return SymbolFileCache.getInstance().getFilePath(listType, seg);
  }

  public static Packet getPendingPacket() {

    if (instance != null)
      return instance.getPendingPacket();
    else
      return null;
  }

  /**
   * Returns DraroVik's own table rather than a copy, so ids added or removed by toggleSubscription
   * show up in it; returns null before DraroVik.init.
   */
  public static Hashtable<String, Set<Integer>> getSubscriptions() {
    DraroVik cache = DraroVik.getInstance();
    if (cache != null) {
      return cache.getSubscriptions();
    }
    return null;
  }

  public static LevelTableLoader getChartData(byte wMarketNo, String strCode) {
    if (instance != null)
      return instance.getSymbolChart(wMarketNo, strCode);
    else {
      return null;
    }
  }

  public static String getFilePathByKey(String key) {
    return SymbolFileCache.getInstance().getFilePathByKey(key);
  }

  public static Map<String, String> getUpdateTimes() {
    return SymbolFileCache.getInstance().getUpdateTimes();
  }

  /**
   * Returns null rather than an empty list when there is no client, so callers must check before
   * iterating.
   */
  public static ArrayList<Byte> getMarketCodes() {
    if (instance != null)
      return instance.getSubscribedTypes();
    else {
      return null;
    }
  }

  public static boolean isDataReady() {
    if (instance != null)
      return instance.isDataReady();
    else
      return false;
  }

  public static ArrayList<String> getSymbolNames(byte wMarketNo) {
    if (instance != null)
      return instance.getSymbolNames(wMarketNo);
    else {
      return null;
    }
  }

  /**
   * Returns the client's session info, or null when there is no client.
   */
  public static LoginAuthInfo getMarketStatus() {
    if (instance != null)
      return instance.getSessionInfo();
    else {
      return null;
    }
  }

  /**
   * Returns an empty string rather than null when there is no client, as getAccount does.
   */
  public static String getProductCode() {
    if (instance != null)
      return instance.getProductCode();
    else
      return "";
  }

  public static void sendMainContractRequest(byte wMarketNo) {
    if (instance != null)
      instance.sendMainContractRequest(wMarketNo);
  }

  public static String getAccount() {
    if (instance != null)
      return instance.getAccount();
    else
      return "";
  }

  public static ToggleState getSymbolMeta(byte wMarketNo, String strCode) {
    if (instance != null)
      return instance.getSymbolProfile(wMarketNo, strCode);
    else {
      return null;
    }
  }

  public static MinData getPriceLevel(byte wMarketNo, String strCode) {
    if (instance != null)
      return instance.getSymbolStatus(wMarketNo, strCode);
    else {
      return null;
    }
  }

  public static void sendSymbolsRequest(byte wMarketNo, String[] strCodes) {
    if (instance != null)
      instance.sendSymbolsRequest(wMarketNo, strCodes);
  }

  public static SymbolDataSet getBidData(byte wMarketNo, String strCode) {
    if (instance != null)
      return instance.getSymbolOrder(wMarketNo, strCode);
    else {
      return null;
    }
  }

  public static MinuteDataSeries getAskData(byte wMarketNo, String strCode) {
    if (instance != null)
      return instance.getSymbolDeal(wMarketNo, strCode);
    else {
      return null;
    }
  }

  public static OriginalSignalTickPriceVolumeData getOriginalTickData(byte wMarketNo, String strCode) {
    if (instance != null)
      return instance.getOriginalSignal(wMarketNo, strCode);
    else {
      return null;
    }
  }

  /**
   * Forwards to the client's getQuote, which gives a TradeFlowAggregator, not the OffsetTable that
   * this class's own getQuote reads from DraroVik.
   */
  public static TradeFlowAggregator getVolumeData(byte wMarketNo, String strCode) {
    if (instance != null)
      return instance.getQuote(wMarketNo, strCode);
    else {
      return null;
    }
  }
}
