/*
 * Builds table-style stock data queries and reassembles their fragmented replies. Each query
 * method packs its arguments into a string array and sends it through a ResponseSchema taken from
 * a cache keyed by a schema id; the schema is created on first use from a fixed list of column
 * names. Incoming packets go to parsePacket, which reads the header and collects the DataA payload
 * across fragments in pendingData. Once a packet with the high flag bit arrives, it builds a
 * ReplyPacket and hands it to dispatchPacket, then to QuoteManager and RetryQueue. The schema
 * cache is shared by both paths, while the fragment buffer carries state between successive
 * parsePacket calls, so a new head fragment discards any unfinished reply.
 */
package app.stock.query;

import java.util.ArrayList;
import java.util.Hashtable;

import app.market.QuoteManager;

import app.config.parser.SymbolManager;

import request.Packet;
import request.ReplyPacket;
import request.RetryQueue;

/**
 * 對應字串表格資料協定之解析
 */
public class StockQueryParser {

    /**
     * Cache of schemas keyed by schema id, filled lazily by getHandler and read both by the query
     * methods and by dispatchPacket.
     */
    private Hashtable<Byte, ResponseSchema> handlers = new Hashtable<>();
    /**
     * Flag byte of the most recent packet, sign-extended from byte; -1 until the first packet is
     * parsed. Low seven bits equal to 1 mark a head fragment, and bit 0x80 marks the packet that
     * completes a reply.
     */
    private int flags = -1;
    /**
     * DataA bytes gathered so far for the reply being assembled; null when no reply is in
     * progress.
     */
    private byte[] pendingData = null;
    /**
     * Number of valid bytes in pendingData; a reply is dispatched to a schema only when this is
     * above zero.
     */
    private int pendingLength = 0;

    /**
     * 取得指定SubType的回覆解析欄位結構
     *
     * @param subType 回覆的SubType
     * @return 欄位結構，無對應欄位時為null
     */
    private ResponseSchema getHandler(byte subType) {
        ResponseSchema handler = null;
        if (handlers.containsKey(subType)) {
            handler = handlers.get(subType);
        }
        if (null != handler) {
            return handler;
        }
        // On a cache miss the schema is built from the column names. Ids without columns return
        // null and are not cached, so the lookup repeats on every call for them.
        ArrayList<String> columnList = buildColumnList(subType);
        if (columnList.size() == 0) {
            return null;
        }
        // The new schema is stored so later queries and replies with the same id share one
        // instance.
        handler = new ResponseSchema(subType);
        handler.setStrings(columnList);
        handlers.put(subType, handler);
        return handler;
    }

    /**
     * 取得指定服務的欄位名稱清單
     *
     * @return 欄位名稱清單，無對應欄位時為空清單
     */
    private ArrayList<String> buildColumnList(byte serviceId) {
        ArrayList<String> list = new ArrayList<>();
        String[] columns = getColumnNames(serviceId);
        // A null array from getColumnNames leaves the list empty, which getHandler treats as "no
        // schema".
        if (columns != null) {
            for (int i = 0; i < columns.length; i++) {
                list.add(columns[i]);
            }
        }
        return list;
    }

    /**
     * Maps a schema id to its column headers. Only 5 and 70 through 80 have lists; any other id,
     * including subType 0xFF seen as byte -1, returns null.
     */
    private String[] getColumnNames(byte serviceId) {
        switch (serviceId) {
            case 5:
                return new String[] { "id", "股東權益", "付息負債", "有效稅率", "平均借款利率", "權益資金成本", "無風險報酬率", "系統風險", "市場報酬率" };
            case 70:
                return new String[] { "日期", "資料型態" };
            case 71:
                return new String[] { "日期", "盤別代碼", "股票代碼", "股票名稱" };
            case 72:
                return new String[] { "盤別代碼", "股票代碼", "年月", "更新日期", "單月營收(千)", "單月營收月增率",
                        "單月營收年增率", "累計營收(千)", "累計年增率" };
            case 73:
                return new String[] { "盤別代碼", "股票代碼", "開會日期", "時間", "地點", "紀念品", "兌換日-起",
                        "兌換日-迄", "停止過戶-起", "停止過戶-迄", "停資-起", "停資-迄", "停券-起", "停券-迄",
                        "最後過戶日", "最後回補日", "改選董事", "改選監察人", "現金股利", "股票股利", "盈餘", "公積",
                        "現增金額(千)", "認購價", "減資金額(千)", "減資比率(%)", "備註" };
            case 74:
                return new String[] { "盤別代碼", "股票代碼", "除權息日", "發放日", "現金股利", "盈餘", "公積" };
            case 75:
                return new String[] { "盤別代碼", "股票代碼", "國內/外", "日期", "時間", "地點", "相關訊息" };
            case 76: // 庫藏股
                return new String[] { "盤別代碼", "股票代碼", "決議日期", "買回目的", "總金額上限", "預定買回張數",
                        "預定買回日-起", "預定買回日-迄", "買回最高價", "最低價", "已買回張數", "佔預定比",
                        "已買回總金額", "每股均價", "佔發行股數比", "執行完畢" };
            case 77:
                return new String[] { "盤別代號", "股票代碼", "掛牌日期", "項目", "增減資張數", "承銷價" };
            case 78:
                return new String[] { "抽籤日期", "股票代碼", "股票名稱", "發行性質", "承銷價", "實際承銷價",
                        "承銷張數", "實際承銷張數", "主辦券商", "申購張數", "申購日(起)", "申購日(迄)", "中籤率", "扣款日",
                        "還款日", "匯入集保日" };
            case 79: // 設質解質
                return new String[] { "盤別代號", "股票代碼", "設定日期", "身份", "姓名", "設質(張)", "解質(張)",
                        "質押餘額(張)", "佔發行(%)", "佔持股(%)" };
            case 80:
                return new String[] { "年月", "單月營收(千)", "單月月增率", "年增率", "累計營收(千)", "累計年增率" };

        }
        return null;
    }

    /**
     * 查詢日期區間表格資料
     * @param data 指定的日行事曆物件
     * @param subType 指定的查詢子服務別
     * @param param1 股票代碼
     * @param beginDate 開始日期
     * @param endDate 結束日期
     */
    public boolean queryDateRange(CalendarData data, byte subType, String param1, long beginDate, long endDate) {
        String[] params = new String[4];
        // The caller's subType is translated by SymbolManager, and the result is used both as the
        // first parameter, written as a decimal string, and as the service byte the request is
        // sent under.
        byte service = SymbolManager.getInstance().getOriginalService(subType);
        params[0] = "" + (int) service;
        params[1] = param1;
        params[2] = "" + beginDate;
        params[3] = "" + endDate;
        // The schema id is fixed per query kind rather than taken from subType; id 70 always has
        // columns, so handler is never null here.
        ResponseSchema handler = getHandler((byte) 70);
        // keyColumns has one entry per parameter and is passed unchanged to submitRequest.
        int[] keyColumns = {0, 1, 2, 2};
        return handler.submitRequest(data, service, params, keyColumns);
    }

    /**
     * 查詢股東大會表格資料
     * @param data 指定的日行事曆物件
     * @param subType 指定的查詢子服務別
     * @param param1 股票代碼
     * @param beginDate 開始日期
     */
    public boolean queryMeetingSchedule(CalendarData data, byte subType, String param1, long beginDate) {
        String[] params = new String[3];
        byte service = SymbolManager.getInstance().getOriginalService(subType);
        params[0] = "" + (int) service;
        params[1] = param1;
        params[2] = "" + beginDate;
        // Schema 73 holds the meeting columns; the result is whatever submitRequest reports.
        ResponseSchema handler = getHandler((byte) 73);
        int[] keyColumns = {0, 1, 2};
        return handler.submitRequest(data, service, params, keyColumns);
    }

    /**
     * 查詢除權息表格資料
     * @param data 指定的日行事曆物件
     * @param subType 指定的查詢子服務別
     * @param param1 股票代碼
     * @param beginDate 開始日期
     */
    public boolean queryDividendDates(CalendarData data, byte subType, String param1, long beginDate) {
        String[] params = new String[3];
        byte service = SymbolManager.getInstance().getOriginalService(subType);
        params[0] = "" + (int) service;
        params[1] = param1;
        params[2] = "" + beginDate;
        // Same three-parameter layout as the meeting query, but read through schema 74.
        ResponseSchema handler = getHandler((byte) 74);
        int[] keyColumns = {0, 1, 2};
        return handler.submitRequest(data, service, params, keyColumns);
    }

    /**
     * 查詢證券設質表格資料
     * @param data 指定的日行事曆物件
     * @param subType 指定的查詢子服務別
     * @param param1 股票代碼
     * @param beginDate 開始日期
     */
    public boolean queryPledgeRecords(CalendarData data, byte subType, String param1, long beginDate) {
        String[] params = new String[3];
        byte service = SymbolManager.getInstance().getOriginalService(subType);
        params[0] = "" + (int) service;
        params[1] = param1;
        params[2] = "" + beginDate;
        // Schema 79 holds the pledge columns, from setting date to share-of-holdings ratios.
        ResponseSchema handler = getHandler((byte) 79);
        int[] keyColumns = {0, 1, 2};
        return handler.submitRequest(data, service, params, keyColumns);
    }

    /**
     * 查詢轉換上市/上櫃表格資料
     * @param data 指定的日行事曆物件
     * @param subType 指定的查詢子服務別
     * @param param1 股票代碼
     * @param beginDate 開始日期
     */
    public boolean queryListingChanges(CalendarData data, byte subType, String param1, long beginDate) {
        String[] params = new String[3];
        byte service = SymbolManager.getInstance().getOriginalService(subType);
        params[0] = "" + (int) service;
        params[1] = param1;
        params[2] = "" + beginDate;
        // Schema 77 is used with the same stock code and begin date layout.
        ResponseSchema handler = getHandler((byte) 77);
        int[] keyColumns = {0, 1, 2};
        return handler.submitRequest(data, service, params, keyColumns);
    }

    /**
     * 查詢即時訊息表格資料
     * @param data 指定的日行事曆物件
     * @param subType 指定的查詢子服務別
     * @param param1 股票代碼
     * @param region 國內/外
     * @param beginDate 開始日期
     */
    public boolean queryNewsItems(CalendarData data, byte subType, String param1, byte region, long beginDate) {
        String[] params = new String[4];
        byte service = SymbolManager.getInstance().getOriginalService(subType);
        params[0] = "" + (int) service;
        params[1] = param1;
        // The region byte is widened to int before formatting, so a negative byte such as -1
        // becomes the text "-1", not 255.
        params[2] = "" + (int) region;
        params[3] = "" + beginDate;
        ResponseSchema handler = getHandler((byte) 75);
        int[] keyColumns = {0, 1, 2, 3};
        return handler.submitRequest(data, service, params, keyColumns);
    }

    /**
     * 查詢抽籤表格資料
     * @param data 指定的日行事曆物件
     * @param beginDate 開始日期
     * @param endDate 結束日期
     */
    public boolean queryLotteryResults(CalendarData data, long beginDate, long endDate) {
        // Unlike the other queries, there is no stock code and no SymbolManager lookup: the first
        // parameter is the literal "78" and the request goes out under service byte 16.
        String[] params = {"78", "" + beginDate, "" + endDate};
        ResponseSchema handler = getHandler((byte) 78);
        int[] keyColumns = {0, 1, 1};
        return handler.submitRequest(data, (byte) 16, params, keyColumns);
    }

    /**
     * 查詢月營收表格資料
     * @param data 指定的日行事曆物件
     * @param subType 指定的查詢子服務別
     * @param param1 股票代碼
     * @param beginDate 開始日期
     * @param endDate 結束日期
     */
    public boolean queryMonthlyRevenue(CalendarData data, byte subType, String param1, long beginDate, long endDate) {
        String[] params = new String[4];
        byte service = SymbolManager.getInstance().getOriginalService(subType);
        params[0] = "" + (int) service;
        params[1] = param1;
        params[2] = "" + beginDate;
        params[3] = "" + endDate;
        // Reads through schema 80 with the same begin and end date layout as queryDateRange.
        ResponseSchema handler = getHandler((byte) 80);
        int[] keyColumns = {0, 1, 2, 2};
        return handler.submitRequest(data, service, params, keyColumns);
    }

    /**
     * 查詢買回表格資料
     * @param data 指定的日行事曆物件
     * @param subType 指定的查詢子服務別
     * @param param1 股票代碼
     * @param beginDate 開始日期
     */
    public boolean queryBuybackRecords(CalendarData data, byte subType, String param1, long beginDate) {
        String[] params = new String[3];
        byte service = SymbolManager.getInstance().getOriginalService(subType);
        params[0] = "" + (int) service;
        params[1] = param1;
        params[2] = "" + beginDate;
        // Schema 76 holds the buyback columns.
        ResponseSchema handler = getHandler((byte) 76);
        int[] keyColumns = {0, 1, 2};
        return handler.submitRequest(data, service, params, keyColumns);
    }

    // [4]Flags [5]SubType [6]DataB flag ([7-8]DataB Length, DataB) /TotalCount 4 /Index 4 /DataA

    /**
     * 解析資料封包
     *
     * @param packet 封包內容
     * @param len 封包長度
     * @return 回覆無法解析時為false
     */
    public boolean parsePacket(byte[] packet, int len) {
        // Rejects null, buffers too short to reach the DataB flag at byte 6, and lengths beyond
        // the array.
        if (null == packet || len < 7 || len > packet.length) {
            return false;
        }
        // The byte is sign-extended, so 0x81 becomes -127, but the masks below still see 0x01 and
        // 0x80.
        this.flags = packet[4];
        byte subType = packet[5];
        int dataBStart = 9;
        int dataBNum = 0;
        int totalCount;
        int index;
        int pos = 6;
        // SubType 0xFF carries only a 4-byte total count right after the subType, with no DataB
        // flag, index 0 and no DataB.
        if (255 == (subType & 0xff)) {
            if (len - pos < 4) {
                return false;
            }
            // Little-endian: bytes 01 02 00 00 give 0x0201 = 513.
            totalCount = packet[pos++] & 0x0ff | (packet[pos++] & 0x0ff) << 8 | (packet[pos++] & 0x0ff) << 16 | (packet[pos++] & 0x0ff) << 24;
            index = 0;
            dataBStart = 0;
        }
        else {
            // Flag 1 at byte 6 means DataB follows, with a 2-byte little-endian length at bytes
            // 7-8 and the data from byte 9. Example: length bytes 0x10 0x00 give 16, so DataB
            // fills bytes 9-24 and the count starts at 25.
            if (packet[pos++] == 1) {
                if (len < 9) {
                    return false;
                }
                int bdl = packet[pos++] & 0x0ff;
                bdl = bdl | (packet[pos++] & 0x0ff) << 8;
                // If the DataB length runs past len, len - pos turns negative and the check below
                // rejects the packet.
                pos = 9 + bdl;
                dataBNum = bdl;
            }
            else {
                // Without DataB, dataBNum stays 0, so nothing is copied into the reply later.
                dataBStart = 0;
            }
            // Eight bytes are needed for the 4-byte total count and the 4-byte index.
            if (len - pos < 8) {
                return false;
            }
            totalCount = packet[pos++] & 0x0ff | (packet[pos++] & 0x0ff) << 8 | (packet[pos++] & 0x0ff) << 16 | (packet[pos++] & 0x0ff) << 24;
            index = packet[pos++] & 0x0ff | (packet[pos++] & 0x0ff) << 8 | (packet[pos++] & 0x0ff) << 16 | (packet[pos++] & 0x0ff) << 24;
        }
        // Everything after the header is this packet's DataA fragment.
        int dataSize = len - pos;
        byte more = (byte) (this.flags & 0x07F);
        // A head fragment discards any unfinished buffer and starts a fresh copy of this packet's
        // DataA.
        if (more == 1) {
            // Arrived head part of packet, reset container & new data to
            // container.
            if (null != this.pendingData) {
                this.pendingData = null;
                this.pendingLength = 0;
            }
            this.pendingData = new byte[dataSize];
            for (int i = 0; i < dataSize; i++) {
                this.pendingData[i] = packet[pos + i];
            }
            this.pendingLength = dataSize;
        }
        else {
            // Arrived body/tail part of data, combine data only.
            if (null != this.pendingData) {
                dataSize = len - pos;
                byte[] buffer = new byte[pendingLength + dataSize];
                System.arraycopy(pendingData, 0, buffer, 0, pendingLength);
                System.arraycopy(packet, pos, buffer, pendingLength, dataSize);
                pendingData = buffer;
                pendingLength += dataSize;
            }
        }
        // The high bit marks the packet that completes a reply. A single packet flagged 0x81 both
        // starts and completes the buffer.
        final boolean IS_HEAD_OR_TAIL = (this.flags & 0x080) != 0;
        if (IS_HEAD_OR_TAIL) {
            ReplyPacket reply = new ReplyPacket(25);
            reply.subType = subType;
            reply.count = totalCount;
            reply.index = index;
            // Only the completing packet's own DataB is attached to the reply.
            if (dataBNum > 0) {
                byte[] b = new byte[dataBNum];
                System.arraycopy(packet, dataBStart, b, 0, dataBNum);
                reply.setDataB(b, dataBNum);
            }
            // Dispatch reply to handler
            if (this.pendingLength > 0) {
                reply.setDataA(this.pendingData, this.pendingLength);
                if (!dispatchPacket(reply)) {
                    return false;
                }
            }
            // QuoteManager receives every completed reply, even one with no DataA.
            QuoteManager.updateMarket(reply);

            // Reset container
            this.pendingData = null;
            this.pendingLength = 0;
            // Removal from RetryQueue happens only after a reply is fully handled.
            RetryQueue.getInstance().remove(reply);
        }
        return true;
    }

    /**
     * Anything other than a ReplyPacket fails the cast with ClassCastException. The schema is
     * chosen by the reply's subType, so a subType with no column list, such as 0xFF, returns
     * false; otherwise the schema's parse result is returned.
     */
    public boolean dispatchPacket(Packet data) {
        ReplyPacket reply = (ReplyPacket) data;
        ResponseSchema handler = this.getHandler(reply.subType);
        if (null == handler) {
            return false;
        }
        return handler.parseResponse(reply);
    }
}
