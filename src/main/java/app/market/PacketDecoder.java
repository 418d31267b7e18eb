/*
 * Decodes one reply payload per call. processPacket reads the common header, then switches on the
 * type byte to build the matching reply object; for many types it also hands that object at once
 * to the market manager registered for the header's service. After the switch, every reply gets
 * the header's service and key and is taken off RetryQueue. A login reply or failure then goes to
 * AuthDataManager, and the reply goes either to SymbolFetchManager (log replies) or to the
 * listener. Type 25 and unknown types leave before that common tail. Reader holds the only state:
 * a read position that each field read advances.
 */
package app.market;

import app.fraction.RecordParser;
import app.stock.query.CompressedPacketCodec;
import app.log.DebugLog;
import app.model.Slot;
import app.pricing.MarketManagerRegistry;
import app.pricing.MarketSymbolManager;
import app.pricing.PriceLevels;
import app.stock.query.CompressedPacketCodec;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.request.LoginAuth.LoginAuthParser;
import com.midero.aBkManager.symbol.RecordBatch;
import com.midero.aBkManager.symbol.StockRecord;
import com.midero.aBkManager.symbol.SymbolItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.TreeMap;

import request.IntValues;
import request.CodeList;
import request.CountPacket;
import request.DataPacket;
import request.ExtendedRequest;
import request.FlagInfo;
import request.GroupRequest;
import request.ItemInfo;
import request.ItemPage;
import request.LoginAuthInfo;
import request.LogPacket;
import request.MapRequest;
import request.PointList;
import request.Packet;
import request.RetryQueue;
import request.SessionPacket;
import request.SortedGroupRequest;
import request.StatusPacket;
import request.SymbolArrayData;
import request.SymbolGroup2;
import request.SymbolGroup3;
import request.SymbolIndex;
import request.SymbolList;
import request.SymbolListPacket;
import request.SymbolObjListData;
import request.TimePacket;
import request.TripleListData;

/**
 * Turns the payload of each received packet into the request.* reply objects that AuthDataManager,
 * SymbolFetchManager, the market managers and (through QuoteClient.onResult) MBkService read.
 *
 * Every reply payload starts with
 * <pre>
 *   u8 type       reply type (the request type + 1; 26 login reply, 28 login failure)
 *   u8 service    service / market id   -> Packet.status
 *   pstring key   symbol, market or file -> Packet.message   (u8 length + BIG5 bytes)
 * </pre>
 * and goes on by type (integers little-endian, as the requests write them):
 * <pre>
 *   1              u16 n, n x u16 code                               CodeList
 *   2              i32 count, u8 enabled                             FlagInfo
 *   4              i32 code                                          ItemInfo
 *   51             i32 code, i32 trading day (yyyymmdd), u8 flags    ItemInfo (-> the market's state)
 *   6, 65          quote field records (RecordParser.parseSingle) until the end   quote snapshot
 *   9              i32 day, u8 k, a table of k columns (the requested fields), a row a trade
 *                                                                    ItemPage (-> tick rows)
 *   11, 55, 59     symbols                                           SymbolGroup2 (title = key)
 *   13             i32 day, a table of 6 columns: minute of the day, open, close, high, low,
 *                  the day's volume so far                           SymbolArrayData (-> MinData)
 *   15             u8 period, u8 k, a table of k columns (the requested fields), a row a bar
 *                                                                    TripleListData (-> K-line)
 *   17,19,21,49    u8 mode, u16 n, n x (pstring id, pstring name)    SymbolListPacket (market = key; mode 0 a
 *                  list of lists, 1 of symbols: the category page shows a menu or the symbols' quotes by it);
 *                  a 17 asked with member fields goes on: u8 k, k x u16 field code (as asked), per symbol
 *                  k x i32 value (hundredths) -> the packet's groups (the warrant filter's fields 50, 88, 89)
 *   25             what StockQueryParser.parsePacket reads: 4 bytes (the request's leading
 *                  E4 10 03 00), u8 flags, u8 table, u8 0 or 1 + u16 n + n bytes of column names,
 *                  u32 the request's id, u32 blocks, the blocks' cells    ReplyPacket (a string table)
 *   26             u8 status2, u16 serverFlag, u8 accountKind, u8 planCode, u8 authRequired,
 *                  4 bytes ip, pstring planName, u32 n + n bytes auth XML (UTF-8)   LoginAuthInfo
 *   28             u16 code, u8 statusCode, u8 detail                StatusPacket
 *   35             u16 number, i32 date, i32 hhmmss, u32 n + n bytes story (BIG5)
 *                                                                    TimePacket (a news story)
 *   37             u8 period, u16 field, pairs                       ExtendedRequest (-> QuoteHistory)
 *   41             pairs (date, ratio)                               MapRequest (-> Subscription)
 *   47             u8 m, m x (u8 step type, u8 price type, u8 decimals, u8 n,
 *                  n x (i32 from, i32 to, i32 step))                 SessionPacket (-> LevelTable)
 *   53, 77         a table of 2 columns (price, volume)              PointList
 *                  or of 5 columns                                   GroupRequest (total = rows)
 *   57, 63         u8 flag                                           Packet (hasPayload)
 *   60             pstring prefix                                    Packet (errorText)
 *   62, 84         u16 sectionId, i32 retCode, pstring lastUpdate, u32 n + n bytes data,
 *                  u8 m, m x (u8 service, u16 entryId, u32 length)  LogPacket
 *   67             symbols, symbols (further ones)                   SymbolObjListData (title = key)
 *   70             u16 key, pairs                                    CountPacket (-> DetailDataCache)
 *   72, 86         u16 number, u16 days, per day i32 date, u16 n, n x u16 story
 *                                                                    SymbolGroup3 (name = key)
 *   74, 88         u16 n stories: u16 number, i32 date, i32 hhmmss, pstring symbol, title,
 *                  author, abstract, u8 m topics (u16), u8 m quoted (u8 service, pstring id)
 *                                                                    SymbolList
 *   80             u8 pages, per page u8 id, u8 categories, per category u8 id, symbols
 *                                                                    DataPacket (text = key)
 *   90             u8 groups, per group pstring name, u16 n, n x (pstring key, u8 m prices)
 *                                                                    SortedGroupRequest
 *   92             u8 keys, per key pstring key, u8 groups, per group pstring key,
 *                  u16 n, n x (pstring key, i32 rank)                SymbolIndex
 * symbols: u16 n, n x (u8 service, pstring id, pstring name); pairs: u8 decimals, u16 n,
 * n x (i32 index, i32 value); a table: what RecordParser.parseRows reads (per column u8 code,
 * u8 scale, u16 field id; then per row and column a cell).
 * </pre>
 */
class PacketDecoder {

    /**
     * The receiver of every decoded reply except log replies, string tables and unknown types.
     */
    private final SymbolListener listener;

    PacketDecoder(SymbolListener listener, boolean batchMode) {
        this.listener = listener;
    }

    /** Reads the payload in order; a read past the end throws IndexOutOfBounds. */
    private static class Reader {
        /**
         * end is capped at the array length, so a length larger than the buffer can never make a
         * read leave the array.
         */
        final byte[] data;
        final int end;
        int pos;

        Reader(byte[] data, int length) {
            this.data = data;
            this.end = Math.min(length, data.length);
            this.pos = 0;
        }

        /**
         * Masking with 0xff turns the signed Java byte into 0..255.
         */
        int u8() {
            if (pos >= end) throw new IndexOutOfBoundsException("packet ends at " + end);
            return data[pos++] & 0xff;
        }

        /**
         * Little-endian: bytes 0x34 then 0x12 give 0x1234. Java evaluates the operands left to
         * right, so the first u8 call reads the low byte.
         */
        int u16() {
            return u8() | (u8() << 8);
        }

        /**
         * The fourth byte shifted by 24 reaches the sign bit, so wire values of 0x80000000 and
         * above come back negative. A caller that uses such a value as a length gets an exception
         * from bytes.
         */
        int i32() {
            return u8() | (u8() << 8) | (u8() << 16) | (u8() << 24);
        }

        byte[] bytes(int n) {
            // A negative count, or one that runs past the end, throws before anything is copied,
            // and pos does not move.
            if (n < 0 || pos + n > end) throw new IndexOutOfBoundsException("packet ends at " + end);
            byte[] b = new byte[n];
            System.arraycopy(data, pos, b, 0, n);
            pos += n;
            return b;
        }

        /**
         * An unknown charset name is logged and gives "", but bytes has already consumed the data,
         * so the read position stays in step.
         */
        String text(int n, String charset) {
            try {
                return new String(bytes(n), charset);
            } catch (UnsupportedEncodingException e) {
                DebugLog.logException("RDLog", e);
                return "";
            }
        }

        /**
         * The length is one byte, so a pstring holds at most 255 bytes.
         */
        String pstring() {
            return text(u8(), "BIG5");
        }

        /**
         * Bytes left before end; never negative, since every read checks end first.
         */
        int remaining() {
            return end - pos;
        }
    }

    /** u16 n, then n symbols: u8 service, pstring id, pstring name. */
    private static ArrayList<SymbolObj> symbols(Reader in) {
        ArrayList<SymbolObj> list = new ArrayList<SymbolObj>();
        int n = in.u16();
        for (int i = 0; i < n; i++) {
            // Each symbol takes the service byte from its own entry, unlike type 17 lists, which
            // use the header's service.
            byte service = (byte) in.u8();
            String id = in.pstring();
            // The id is read first and the name second, matching the wire order.
            list.add(new SymbolObj(id, in.pstring(), service));
        }
        return list;
    }

    /**
     * u8 decimals, u16 n, then n (i32 index, i32 value) pairs: index and value slots in turn, the
     * value slots under the given id.
     */
    private static ArrayList<Slot> pairs(Reader in, int id) {
        ArrayList<Slot> cells = new ArrayList<Slot>();
        byte decimals = (byte) in.u8();
        // With decimals 2, a wire value of 12345 becomes 123.45; the index slot is not scaled.
        double scale = Math.pow(10, decimals);
        for (int n = in.u16(); n > 0; n--) {
            // Each pair adds two slots, so the list always has an even size, with index slots at
            // even positions and values at odd ones.
            cells.add(new Slot(0, in.i32(), true, (byte) 0, 0, null));
            cells.add(new Slot(id, in.i32() / scale, true, decimals, 0, null));
        }
        return cells;
    }

    /** A yyyymmdd date and an hhmmss time into an android.text.format.Time. */
    private static void setDate(android.text.format.Time time, int date, int hhmmss) {
        // The parts are divided out: hhmmss 93005 gives hour 9, minute 30 and second 5. The month
        // is reduced by one because android.text.format.Time counts months from 0.
        time.set(hhmmss % 100, hhmmss / 100 % 100, hhmmss / 10000, date % 100, date / 100 % 100 - 1, date / 10000);
    }

    public void processPacket(byte[] data, int length) {
        // The header is always read in this fixed order before any type-specific field; a payload
        // too short for it throws IndexOutOfBoundsException out of this method.
        Reader in = new Reader(data, length);
        int type = in.u8();
        byte service = (byte) in.u8();
        String key = in.pstring();
        // Stays null only on the paths that return inside the switch; every break leaves a reply
        // here.
        Packet packet = null;

        switch (type) {
            case 1: {
                CodeList list = new CodeList(type);
                // size comes from the wire, and the loop reads exactly that many u16 codes.
                list.size = in.u16();
                list.codes = new ArrayList<Integer>();
                for (int i = 0; i < list.size; i++)
                    list.codes.add(in.u16());
                packet = list;
                break;
            }
            case 2: {
                FlagInfo flag = new FlagInfo(type);
                flag.count = in.i32();
                // Any non-zero byte counts as enabled.
                flag.enabled = in.u8() != 0;
                packet = flag;
                break;
            }
            case 25: {
                // A string table (request 24): the rest is what StockQueryParser reads; it hands
                // the decoded reply on itself (QuoteManager.updateMarket) and ends its retries.
                byte[] table = in.bytes(in.remaining());
                CompressedPacketCodec.readPacket(table, table.length);
                return;
            }
            case 57:
            case 63:
                packet = new Packet(type);
                // Any non-zero flag byte means the reply has a payload.
                packet.hasPayload = in.u8() != 0;
                break;
            case 60:
                packet = new Packet(type);
                packet.errorText = in.pstring();
                break;
            case 4:
            case 51: {
                ItemInfo info = new ItemInfo(type);
                info.code = in.i32();
                // The code is copied into the detail flags too, so both hold the same number.
                info.detail.flags = info.code;
                info.status = service;
                info.message = key;
                // For type 51 the manager sees the reply before the listener does, because
                // applyItemUpdate runs inside the switch; type 4 reads no more fields.
                if (51 == type) {
                    // The market's trading day (the contracts' level, which their minute, tick and
                    // K-line requests carry) and its session flags.
                    info.detail.counter = in.i32();
                    info.detail.primaryIndex = (byte) in.u8();
                    MarketSymbolManager manager = MarketManagerRegistry.getInstance().getMarketManager(service);
                    // A service with no registered manager skips the update, and the reply still
                    // goes on to the listener.
                    if (manager != null)
                        manager.applyItemUpdate(info, null);
                }
                packet = info;
                break;
            }
            case 17:
            case 19:
            case 21:
            case 49: {
                SymbolListPacket list = new SymbolListPacket(type);
                list.market = key;
                list.mode = in.u8();
                int n = in.u16();
                for (int i = 0; i < n; i++) {
                    String id = in.pstring();
                    String name = in.pstring();
                    // The symbols take the header's service byte, since these entries carry only
                    // an id and a name.
                    list.symbols.add(new SymbolObj(id, name, service));
                }
                // A category asked with member fields (QuoteRequestQueue.sendSymbolCategoryWithMembers) has them
                // after the symbols: u8 k, k x u16 field code, then per symbol k x i32 value (hundredths), its group.
                int k = in.remaining() > 0 ? in.u8() : 0;
                int[] fields = new int[k];
                // fields keeps the wire order of the codes, which the value loop below relies on.
                for (int f = 0; f < k; f++)
                    fields[f] = RecordParser.lookupIndex(service, in.u16(), new short[1]);   // the code asked, as the field
                // Values come symbol by symbol, k per symbol, in the same field order; a value of
                // 12345 hundredths becomes 123.45.
                for (int i = 0; k > 0 && i < n; i++)
                    for (int f = 0; f < k; f++)
                        list.addGroupItem(list.symbols.get(i).getSymbolId(), fields[f], new Slot(fields[f], in.i32() / 100.0, true, (byte) 0, 4, null));
                packet = list;
                break;
            }
            case 26: {
                LoginAuthInfo info = new LoginAuthInfo(type);
                info.status2 = in.u8();
                info.serverFlag = (short) in.u16();
                info.accountKind = (byte) in.u8();
                info.planCode = (byte) in.u8();
                info.authRequired = in.u8() != 0;
                // formatIpAddress reads the four address bytes in place, so the next line must
                // skip them to keep the position right.
                info.formatIpAddress(in.data, in.pos, 4);
                in.bytes(4);
                info.planName = in.pstring();
                // A length field of zero gives an empty text and skips auth parsing; a negative or
                // too large length throws.
                info.message2 = in.text(in.i32(), "UTF-8");
                if (info.message2.length() > 0) {
                    info.setAuthData(new LoginAuthParser(info.message2).getAuthData());
                }
                packet = info;
                break;
            }
            case 28: {
                StatusPacket status = new StatusPacket(type);
                status.code = (short) in.u16();
                status.statusCode = (byte) in.u8();
                status.detail = (byte) in.u8();
                packet = status;
                break;
            }
            case 62:
            case 84: {
                LogPacket log = new LogPacket(type);
                log.serviceId = service;
                log.sectionId = in.u16();
                log.retCode = in.i32();
                log.lastUpdate = in.pstring();
                log.rawBytes = in.bytes(in.i32());
                // The raw bytes are kept, and a UTF-8 text is also made from them.
                log.jsonText = new String(log.rawBytes, java.nio.charset.StandardCharsets.UTF_8);
                // The entry count is optional: with nothing left after the data, the reply has no
                // entries.
                int m = in.remaining() > 0 ? in.u8() : 0;
                for (int i = 0; i < m; i++) {
                    LogPacket.LogEntry entry = new LogPacket.LogEntry();
                    entry.dataServiceId = (byte) in.u8();
                    entry.entryId = in.u16();
                    entry.length = in.i32();
                    log.entries.add(entry);
                }
                packet = log;
                break;
            }
            case 6:
            case 65: {
                IntValues quote = new IntValues(type);
                quote.status = service;
                quote.message = key;
                ArrayList<Slot> slots = new ArrayList<Slot>();
                // Fewer than 3 trailing bytes end the loop, and those bytes are ignored.
                while (in.remaining() >= 3) {
                    Slot slot = new Slot();
                    int used = RecordParser.parseSingle(service, slot, in.data, in.pos, in.remaining());
                    // A non-positive count from parseSingle stops the loop, which would otherwise
                    // never advance.
                    if (used <= 0)
                        break;
                    // pos is moved by hand because parseSingle reads the array directly rather
                    // than through Reader.
                    in.pos += used;
                    slots.add(slot);
                }
                MarketSymbolManager manager = MarketManagerRegistry.getInstance().getMarketManager(service);
                if (manager != null)
                    manager.handleQuoteList(quote, slots, slots.size());
                packet = quote;
                break;
            }
            case 53: {
                // The price-volume table (TickPriceVolumeData.loadFrom): rows of price and volume;
                // a point's kind is the price column's scale code.
                PointList points = new PointList(type);
                points.status = service;
                points.message = key;
                ArrayList<Slot> cells = new ArrayList<Slot>();
                // parseRows reads from the current position to end directly and Reader's position
                // is not moved, which is harmless because nothing is read after the table.
                RecordParser.parseRows(service, cells, in.data, in.pos, in.end, 2);
                // Cells are taken two at a time, so an odd trailing cell is dropped.
                for (int i = 0; i + 1 < cells.size(); i += 2)
                    points.addPoint(cells.get(i).value, cells.get(i + 1).value, (byte) cells.get(i).flags);
                MarketSymbolManager manager = MarketManagerRegistry.getInstance().getMarketManager(service);
                if (manager != null)
                    manager.handleUnsubscribe(points);
                packet = points;
                break;
            }
            case 77: {
                // The order-book store's rows (SymbolDataSet.buildRecords): five cells each.
                GroupRequest book = new GroupRequest(type);
                book.status = service;
                book.message = key;
                RecordParser.parseRows(service, book.entries, in.data, in.pos, in.end, 5);
                // Integer division: 23 cells give 4 rows, and the last 3 cells belong to no row.
                book.total = book.entries.size() / 5;
                MarketSymbolManager manager = MarketManagerRegistry.getInstance().getMarketManager(service);
                if (manager != null)
                    manager.handleSymbolPacket(book);
                packet = book;
                break;
            }
            case 9: {
                // The tick rows (SymbolIndicatorCache.onDataReceived): the day the request asked
                // for, then a table of the requested fields, one row per trade.
                ItemPage page = new ItemPage(type);
                page.status = service;
                page.message = key;
                // startIndex holds the day and pageNo the number of columns, which parseRows uses
                // as the row width.
                page.startIndex = in.i32();
                page.pageNo = in.u8();
                page.items = new ArrayList<Slot>();
                // count is what parseRows returns, while the cells go into page.items.
                page.count = RecordParser.parseRows(service, page.items, in.data, in.pos, in.end, page.pageNo);
                MarketSymbolManager manager = MarketManagerRegistry.getInstance().getMarketManager(service);
                if (manager != null)
                    manager.handleSubscribe(page);
                packet = page;
                break;
            }
            case 11:
            case 55:
            case 59: {
                // A keyword search's symbols; the title is the keyword (SymbolSearchView).
                SymbolGroup2 found = new SymbolGroup2(type);
                found.title = key;
                found.symbols = symbols(in);
                packet = found;
                break;
            }
            case 13: {
                // The minute rows (MinData.onPacket): the day the request asked for, then six
                // columns a minute: time (minutes after midnight), open, close, high, low and the
                // day's volume up to that minute.
                SymbolArrayData minutes = new SymbolArrayData(type);
                minutes.status = service;
                minutes.message = key;
                // count holds the day, not a row count; start below holds the number of cells.
                minutes.count = in.i32();
                ArrayList<Slot> cells = new ArrayList<Slot>();
                RecordParser.parseRows(service, cells, in.data, in.pos, in.end, 6);
                minutes.sources = cells.toArray(new Slot[0]);
                // For example, 60 minutes of six columns give 360 slots in sources, and start is
                // 360.
                minutes.start = minutes.sources.length;
                MarketSymbolManager manager = MarketManagerRegistry.getInstance().getMarketManager(service);
                if (manager != null)
                    manager.handleStatusPacket(minutes);
                packet = minutes;
                break;
            }
            case 15: {
                // K-line bars (ListItem.applyUpdate): the period, then a table of the requested
                // fields (date, [time,] open, close, high, low, volume ...), one row per bar.
                TripleListData bars = new TripleListData(type);
                bars.status = service;
                bars.message = key;
                // mode is the period and end the number of columns per bar, which parseRows uses
                // as the row width.
                bars.mode = in.u8();
                bars.end = in.u8();
                bars.sources = new ArrayList<Slot>();
                RecordParser.parseRows(service, bars.sources, in.data, in.pos, in.end, bars.end);
                MarketSymbolManager manager = MarketManagerRegistry.getInstance().getMarketManager(service);
                if (manager != null)
                    manager.handleUpdateMessage(bars);
                packet = bars;
                break;
            }
            case 80: {
                // The smart search's answer (MBkSearchActivity.onSearchResult): the keyword, then
                // per page its symbols by category.
                DataPacket result = new DataPacket(type);
                result.setText(key);
                int pages = in.u8();
                for (int i = 0; i < pages; i++) {
                    // Fully qualified because request.SymbolGroup2, imported above, has the same
                    // simple name; the constructor takes the page id byte.
                    app.stock.symbols.SymbolGroup2 page = new app.stock.symbols.SymbolGroup2(in.u8());
                    int categories = in.u8();
                    for (int j = 0; j < categories; j++) {
                        int category = in.u8();
                        // Each category's symbols are read with symbols(), so each carries its own
                        // service byte.
                        page.addSymbols(category, symbols(in));
                    }
                    result.addRecord(page);
                }
                packet = result;
                break;
            }
            case 37: {
                // A field's daily history (QuoteHistory.storeResponse): the period and the field
                // the request asked for, then (date, value) pairs.
                ExtendedRequest history = new ExtendedRequest(type);
                // The service goes into both status and serviceId, the key into both message and
                // symbolId, and the field id below into both extra and dataId.
                history.status = history.serviceId = service;
                history.message = history.symbolId = key;
                history.mode = in.u8();
                history.extra = history.dataId = in.u16();
                // The value slots take the field id, so each value is tagged with the field it
                // belongs to.
                history.sources = pairs(in, history.extra);
                MarketSymbolManager manager = MarketManagerRegistry.getInstance().getMarketManager(service);
                if (manager != null)
                    manager.handleSnapshot(history);
                packet = history;
                break;
            }
            case 41: {
                // The symbol's adjustment ratios by date (Subscription.setEntries).
                MapRequest ratios = new MapRequest(type);
                ratios.status = service;
                ratios.message = key;
                ratios.table = new TreeMap<Integer, Slot>();
                ArrayList<Slot> cells = pairs(in, 0);
                for (int i = 0; i + 1 < cells.size(); i += 2)
                    ratios.table.put((int) cells.get(i).value, cells.get(i + 1));
                MarketSymbolManager manager = MarketManagerRegistry.getInstance().getMarketManager(service);
                if (manager != null)
                    manager.handleNotice(ratios);
                packet = ratios;
                break;
            }
            case 47: {
                // The market's price steps (LevelTableLoader.applyResponse): per step table its
                // type, price type, decimals and ranges (from, to, step).
                SessionPacket steps = new SessionPacket(type);
                // The session's type is the header's service, not a field of the body.
                steps.session.type = service;
                for (int tables = in.u8(); tables > 0; tables--) {
                    // Java evaluates the two arguments left to right, so the first byte is the
                    // step type and the second the price type, in wire order.
                    PriceLevels levels = new PriceLevels((byte) in.u8(), (byte) in.u8());
                    // Each table has its own scale: with decimals 2, wire values 1000, 5000 and 5
                    // give a range from 10.00 to 50.00 in steps of 0.05.
                    double scale = Math.pow(10, in.u8());
                    for (int n = in.u8(); n > 0; n--)
                        levels.addRange(in.i32() / scale, in.i32() / scale, in.i32() / scale);
                    steps.session.addLevels(levels);
                }
                MarketSymbolManager manager = MarketManagerRegistry.getInstance().getMarketManager(service);
                if (manager != null)
                    manager.processRequest(steps);
                packet = steps;
                break;
            }
            case 67: {
                // The market's main contracts (MainContractChildFragment): the symbols, then the
                // further ones.
                SymbolObjListData contracts = new SymbolObjListData(type);
                contracts.title = key;
                contracts.symbols = symbols(in);
                // The second list follows the first directly, each with its own u16 count.
                contracts.extraSymbols = symbols(in);
                packet = contracts;
                break;
            }
            case 70: {
                // A detail series (DetailDataCache.onHistoryReply): the key the request asked
                // for, then (index, value) pairs.
                CountPacket details = new CountPacket(type);
                details.status = service;
                details.message = key;
                // The u16 key is stored as count and also used as the id of every value slot.
                details.count = in.u16();
                details.sources = pairs(in, details.count);
                MarketSymbolManager manager = MarketManagerRegistry.getInstance().getMarketManager(service);
                if (manager != null)
                    manager.handleRecordPacket(details);
                packet = details;
                break;
            }
            case 72:
            case 86: {
                // A news index (the headline lists): its number, then per day the stories' numbers.
                SymbolGroup3 index = new SymbolGroup3(type);
                index.name = key;
                index.type = in.u16();
                for (int days = in.u16(); days > 0; days--) {
                    RecordBatch day = new RecordBatch();
                    // Days carry no time of day, so each day's timestamp is set to midnight.
                    setDate(day.timestamp, in.i32(), 0);
                    for (int n = in.u16(); n > 0; n--) {
                        StockRecord story = new StockRecord();
                        // Only the story number is read for each story in an index.
                        story.seq = in.u16();
                        day.add(story);
                    }
                    index.addItem(day);
                }
                packet = index;
                break;
            }
            case 35: {
                // A news story (the story pages): its number, time and text.
                TimePacket story = new TimePacket(type);
                story.index = in.u16();
                setDate(story.timestamp, in.i32(), in.i32());
                // The story text has a four-byte length, so it can exceed the 255-byte limit of a
                // pstring.
                story.reference = in.text(in.i32(), "BIG5");
                packet = story;
                break;
            }
            case 74:
            case 88: {
                // News headlines (the headline lists' rows): per story its number, time, symbol,
                // title, author, abstract, topics and quoted symbols.
                SymbolList headlines = new SymbolList(type);
                for (int n = in.u16(); n > 0; n--) {
                    StockRecord story = new StockRecord();
                    story.seq = in.u16();
                    setDate(story.time, in.i32(), in.i32());
                    story.symbol = in.pstring();
                    story.title = in.pstring();
                    // The third and fourth texts, the author and the abstract, are stored in name
                    // and note.
                    story.name = in.pstring();
                    story.note = in.pstring();
                    // Topic numbers go into list1, one u16 each.
                    for (int m = in.u8(); m > 0; m--)
                        story.list1.add(in.u16());
                    for (int m = in.u8(); m > 0; m--) {
                        SymbolItem quoted = new SymbolItem();
                        quoted.marketCode = (byte) in.u8();
                        // A quoted symbol carries a service byte and an id; the id is stored as
                        // symbolName.
                        quoted.symbolName = in.pstring();
                        story.quotes.add(quoted);
                    }
                    headlines.addSymbol(story);
                }
                packet = headlines;
                break;
            }
            case 90: {
                // Strike prices by contract (OptionTStrategiesFragment): per requested contract
                // its series and the prices each is listed at.
                SortedGroupRequest strikes = new SortedGroupRequest(type);
                for (int groups = in.u8(); groups > 0; groups--) {
                    String group = in.pstring();
                    for (int n = in.u16(); n > 0; n--) {
                        SortedGroupRequest.KeyedItem item = new SortedGroupRequest.KeyedItem(in.pstring());
                        for (int m = in.u8(); m > 0; m--) {
                            String price = in.pstring();
                            item.addTag(price);
                            // Every price is added both to the item's tags and to the group's
                            // keys, so a price listed by several items is passed to addKey once
                            // per item.
                            strikes.addKey(group, price);
                        }
                        strikes.addToGroup(group, item);
                    }
                }
                // Sorting happens once, after all groups are read.
                strikes.sortAllKeys();
                packet = strikes;
                break;
            }
            case 92: {
                // Contract lists by key (onSymbolIndex): per key its groups of ranked symbols.
                SymbolIndex lists = new SymbolIndex(type);
                for (int keys = in.u8(); keys > 0; keys--) {
                    String listKey = in.pstring();
                    for (int groups = in.u8(); groups > 0; groups--) {
                        SymbolIndex.SortedGroup group = new SymbolIndex.SortedGroup(in.pstring());
                        for (int n = in.u16(); n > 0; n--)
                            group.addItem(new SymbolIndex.KeyedItem(in.pstring(), in.i32()));
                        // Each group is sorted once its items are read and before it is added
                        // under its key.
                        group.sortItems();
                        lists.addEntry(listKey, group);
                    }
                }
                packet = lists;
                break;
            }
            default:
                // An unknown type is only logged: nothing is removed from RetryQueue and nothing
                // is delivered.
                DebugLog.debug("RDLog", "reply type " + type + " not decoded (" + length + " bytes)");
                return;
        }
        // This overwrites any status and message the case set, so every reply ends up with the
        // header's service and key.
        packet.status = service;
        packet.message = key;

        try {
            // The answered request is taken off the retry queue before the reply is delivered.
            RetryQueue.getInstance().remove(packet);
        } catch (ClassCastException e) {
            // RetryQueue reads some replies under another class; such a reply stays tracked until
            // its retries run out.
            DebugLog.logException("RDLog", e);
        }

        // Login replies and failures go to AuthDataManager and then also to the listener below.
        if (26 == type || 28 == type) {
            AuthDataManager.getInstance().onMessage(packet);
        }
        if (62 == type || 84 == type) {
            // Log replies go only to SymbolFetchManager; the return keeps them from the listener.
            SymbolFetchManager.getInstance().onResponse((LogPacket) packet);
            return;
        }
        listener.onResult(packet);
    }
}
