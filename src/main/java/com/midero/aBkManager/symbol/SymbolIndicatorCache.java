/*
 * Keeps a capped list of SlotGroup rows for one symbol and formats and classifies their values for
 * a QuoteListener. Rows come either from a bulk ItemPage reply or from snapshots of the live
 * SymbolInfo fields. Fetching runs through the state field: requestData or setSessionId enqueues a
 * CodeList built by buildRequestFields, and onDataReceived accepts only the page whose startIndex
 * equals sessionId. dispatchData then fills the records by stride or by page, and
 * computeDerivedFields writes indicator results back into the data source. Live updates go through
 * trimRecords (append, then drop the oldest row over the cap) and refreshLast (rewrite the newest
 * row), and both notify the callback; indexOfField, which depends on kind and isSpread, decides
 * which slot holds each field id.
 */
package com.midero.aBkManager.symbol;

import android.annotation.SuppressLint;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import app.config.parser.SymbolManager;
import app.fraction.FractionFormatter;
import app.fraction.RecordParser;
import app.model.MixedNumber;
import app.model.Slot;
import app.model.SlotGroup;
import request.CodeList;
import request.ItemPage;
import request.RequestDispatcher;
import rights.ItemRights;

public class SymbolIndicatorCache {
    /**
     * Receives onUpdate and onRange notifications whenever a live row is appended or the newest
     * row is rewritten.
     */
    private QuoteListener callback;
    /**
     * Live field store: new rows are filled from it, and computeDerivedFields writes fields 40 and
     * 49 back into it.
     */
    private SymbolInfo dataSource = null;
    /**
     * Default fraction-digit count, used for numberFormat and as the fallback in getDecimalDigits
     * and RecordParser calls.
     */
    private byte decimalDigits = (byte) 0;
    private boolean isSpread = false;
    /**
     * Service kind looked up from marketType in the constructor; together with isSpread it selects
     * request fields, dispatch path, slot layout and formatting rules.
     */
    private byte kind = (byte) 0;
    private byte marketType = (byte) 0;
    /**
     * Shared formatter whose fraction digits formatValue changes on every call, so its settings
     * reflect the last value formatted, not decimalDigits.
     */
    private NumberFormat numberFormat = new DecimalFormat("#.#");
    /**
     * Rows in arrival order, oldest first; the newest is at size()-1, and trimRecords and the fill
     * methods keep the count at or near maxRecordCount().
     */
    private ArrayList<SlotGroup> records = new ArrayList();
    /**
     * Must be non-zero before a request is sent; replies are matched against it through
     * page.startIndex.
     */
    private int sessionId = 0;
    /**
     * Fetch state: 0 idle, 1 request enqueued, 2 data ready (isReady), 3 waiting for a session id
     * before sending.
     */
    private int state = 0;
    private String symbolCode = null;

    /**
     *
     * @param container 此物件的消費者
     * @param marketType 市場代號
     * @param symbolCode 商品代號
     * @param isSpread 是否為Spread
     * @param decimalDigits 小數位數
     * @param state 狀態
     * @param dataSource 資料來源
     */
    public SymbolIndicatorCache(QuoteListener container
            , byte marketType, String symbolCode, boolean isSpread, byte decimalDigits, byte state, SymbolInfo dataSource) {
        // The state argument is not stored; the cache always starts in state 0 and must be moved
        // on by requestData or setSessionId.
        this.callback = container;
        this.marketType = marketType;
        this.kind = SymbolManager.getInstance().getOriginalService(this.marketType);
        this.symbolCode = symbolCode;
        this.isSpread = isSpread;
        this.decimalDigits = decimalDigits;
        this.dataSource = dataSource;
        // Both limits are set to decimalDigits, so values print with exactly that many decimals
        // until formatValue changes them.
        this.numberFormat.setMaximumFractionDigits(decimalDigits);
        this.numberFormat.setMinimumFractionDigits(this.decimalDigits);
    }

    /**
     * Appends a six-slot row (fields 32, 0, 2, 12, 14, 42) plus an indicator in spare, the layout
     * indexOfField uses for kinds 15 and 22. The row is added even when field 32 is unset; only
     * the callback is skipped in that case.
     */
    private void appendFullRecord() {
        SlotGroup appendSlotGroup = new SlotGroup(this.marketType, this.isSpread);
        // Field 32 is fetched before the lock so its isSet can also gate the callback after the
        // lock is released.
        Slot tempSlot = this.dataSource.getField(32);
        synchronized (this) {
            appendSlotGroup.slots[0].copyFrom(tempSlot);
            appendSlotGroup.slots[1].copyFrom(this.dataSource.getField(0));
            appendSlotGroup.slots[2].copyFrom(this.dataSource.getField(2));
            appendSlotGroup.slots[3].copyFrom(this.dataSource.getField(12));
            appendSlotGroup.slots[4].copyFrom(this.dataSource.getField(14));
            appendSlotGroup.slots[5].copyFrom(this.dataSource.getField(42));
            appendSlotGroup.spare.isSet = true;
            appendSlotGroup.spare.id = 40;
            // spare holds the compareQuotes result as field 40, which getSortKey and
            // computeDerivedFields read back.
            appendSlotGroup.spare.value = (double)this.dataSource.compareQuotes(appendSlotGroup.slots[0], appendSlotGroup.slots[3], appendSlotGroup.slots[4], appendSlotGroup.slots[1]);
            this.records.add(appendSlotGroup);
        }
        if (tempSlot.isSet) {
            this.callback.onUpdate(appendSlotGroup.slots[1], appendSlotGroup.slots[0], appendSlotGroup.slots[2], false);
        }
    }

    /**
     * Appends a spread row with slots for fields 32, 0, 1, 33, 34, 2, the spread layout in
     * indexOfField. The row is always stored, but the callbacks fire only when slot 0 is not
     * exactly 90000.0.
     */
    private void appendTickRecord() {
        SlotGroup appendSlotGroup = new SlotGroup(this.marketType, this.isSpread);
        synchronized (this) {
            appendSlotGroup.slots[0].copyFrom(this.dataSource.getField(32));
            appendSlotGroup.slots[1].copyFrom(this.dataSource.getField(0));
            appendSlotGroup.slots[2].copyFrom(this.dataSource.getField(1));
            appendSlotGroup.slots[3].copyFrom(this.dataSource.getField(33));
            appendSlotGroup.slots[4].copyFrom(this.dataSource.getField(34));
            appendSlotGroup.slots[5].copyFrom(this.dataSource.getField(2));
            this.records.add(appendSlotGroup);
        }
        if (appendSlotGroup.slots[0].value != 90000.0d) {
            this.callback.onUpdate(appendSlotGroup.slots[1], appendSlotGroup.slots[0], appendSlotGroup.slots[4], false);
            // The low byte of slot 1's flags is passed as the third onRange argument.
            this.callback.onRange(appendSlotGroup.slots[1].value, appendSlotGroup.slots[2].value, (byte) appendSlotGroup.slots[1].flags);
        }
    }

    /**
     * Used for kind 101 and for spread kind 21; a row (fields 32, 0, 2, 40) is stored and reported
     * only when field 32 is set. Slot 3 holds field 40, which indexOfField never maps, so it can
     * only be reached by index.
     */
    private void appendOpenRecord() {
        SlotGroup appendSlotGroup = new SlotGroup(this.marketType, this.isSpread);
        Slot tempSlot = this.dataSource.getField(32);
        synchronized (this) {
            if (tempSlot.isSet) {
                appendSlotGroup.slots[0].copyFrom(tempSlot);
                appendSlotGroup.slots[1].copyFrom(this.dataSource.getField(0));
                appendSlotGroup.slots[2].copyFrom(this.dataSource.getField(2));
                appendSlotGroup.slots[3].copyFrom(this.dataSource.getField(40));
                this.records.add(appendSlotGroup);
            }
        }
        if (tempSlot.isSet) {
            this.callback.onUpdate(appendSlotGroup.slots[1], appendSlotGroup.slots[0], appendSlotGroup.slots[2], false);
        }
    }

    /**
     * Rewrites the newest row in place with the same four fields appendOpenRecord uses; nothing
     * happens on an empty list.
     */
    private void updateLastSimpleRecord() {
        // The count is read before the lock, so the row index is fixed from that moment.
        int recordCount = getRecordCount();
        if (recordCount > 0) {
            SlotGroup lastGroup;
            synchronized (this) {
                lastGroup = this.records.get(recordCount - 1);
                lastGroup.slots[0].copyFrom(this.dataSource.getField(32));
                lastGroup.slots[1].copyFrom(this.dataSource.getField(0));
                lastGroup.slots[2].copyFrom(this.dataSource.getField(2));
                lastGroup.slots[3].copyFrom(this.dataSource.getField(40));
            }
            this.callback.onUpdate(lastGroup.slots[1], lastGroup.slots[0], lastGroup.slots[2], false);
        }
    }

    /**
     * Rewrites the newest spread row with the live fields, then notifies the callback unless slot
     * 0 equals 90000.0.
     */
    private void updateLastRecord() {
        int recordCount = getRecordCount();
        if (recordCount > 0) {
            SlotGroup lastGroup;
            synchronized (this) {
                lastGroup = this.records.get(recordCount - 1);
                lastGroup.slots[0].copyFrom(this.dataSource.getField(32));
                lastGroup.slots[1].copyFrom(this.dataSource.getField(0));
                lastGroup.slots[2].copyFrom(this.dataSource.getField(1));
                lastGroup.slots[3].copyFrom(this.dataSource.getField(33));
                lastGroup.slots[4].copyFrom(this.dataSource.getField(34));
                lastGroup.slots[5].copyFrom(this.dataSource.getField(2));
            }
            // When dataSource.changed is false, the callback sees 0 in slot 4; the stored value is
            // put back right after the call, so the row itself keeps the real number.
            double temp = lastGroup.slots[4].value;
            if (!this.dataSource.changed) {
                lastGroup.slots[4].value = 0.0d;
            }
            if (lastGroup.slots[0].value != 90000.0d) {
                this.callback.onUpdate(lastGroup.slots[1], lastGroup.slots[0], lastGroup.slots[4], false);
            }
            lastGroup.slots[4].value = temp;
        }
    }

    /**
     * Empties the rows and, only from state 0, marks the cache ready; other states are left alone.
     * This runs without the lock, unlike the other record changes.
     */
    public void clearRecords() {
        if (this.state == 0) {
            this.state = 2;
        }
        this.records.clear();
    }

    /**
     * ArrayList.clone is shallow, so the caller gets its own list but shares the SlotGroup objects
     * with this cache.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<SlotGroup> getRecords() {
        ArrayList<SlotGroup> cloned;
        synchronized (this) {
            cloned = (ArrayList) this.records.clone();
        }
        return cloned;
    }

    /**
     * Delegates to SymbolInfo.comparePrices, adding live fields 4 and 5 as the extra inputs;
     * computeDerivedFields passes the slots for fields 32, 12, 14 and 0 in that order.
     */
    public int computeIndicator(Slot time, Slot open, Slot close, Slot prevClose) {
        Slot upTime = this.dataSource.getField(4);
        Slot downTime = this.dataSource.getField(5);
        return this.dataSource.comparePrices(time, open, close, prevClose, upTime, downTime);
    }

    /**
     * Builds the field-id list sent in the CodeList. For spread rows, each listed kind gets its
     * ids followed by 413, and an unlisted kind returns an empty list without 413. For other rows,
     * an unlisted kind also yields an empty list. An empty list makes requestData and setSessionId
     * mark the cache ready without sending anything.
     */
    private ArrayList<Integer> buildRequestFields() {
        ArrayList<Integer> fields = new ArrayList();
        if (this.isSpread) {
            switch (this.kind) {
                case (byte) 16:
                case (byte) 105:
                case (byte) 122:
                    fields.add(Integer.valueOf(143));
                    fields.add(Integer.valueOf(505));
                    fields.add(Integer.valueOf(404));
                    fields.add(Integer.valueOf(423));
                    fields.add(Integer.valueOf(501));
                    fields.add(Integer.valueOf(508));
                    fields.add(Integer.valueOf(506));
                    fields.add(Integer.valueOf(509));
                    fields.add(Integer.valueOf(507));
                    fields.add(Integer.valueOf(530));
                    fields.add(Integer.valueOf(531));
                    fields.add(Integer.valueOf(532));
                    fields.add(Integer.valueOf(791));
                    fields.add(Integer.valueOf(792));
                    fields.add(Integer.valueOf(793));
                    fields.add(Integer.valueOf(533));
                    fields.add(Integer.valueOf(534));
                    fields.add(Integer.valueOf(535));
                    fields.add(Integer.valueOf(483));
                    break;
                case (byte) 21:
                    fields.add(Integer.valueOf(143));
                    fields.add(Integer.valueOf(125));
                    break;
                case (byte) 22:
                    fields.add(Integer.valueOf(143));
                    fields.add(Integer.valueOf(505));
                    fields.add(Integer.valueOf(404));
                    fields.add(Integer.valueOf(423));
                    fields.add(Integer.valueOf(501));
                    fields.add(Integer.valueOf(508));
                    fields.add(Integer.valueOf(506));
                    fields.add(Integer.valueOf(509));
                    fields.add(Integer.valueOf(507));
                    fields.add(Integer.valueOf(530));
                    fields.add(Integer.valueOf(531));
                    fields.add(Integer.valueOf(532));
                    fields.add(Integer.valueOf(791));
                    fields.add(Integer.valueOf(792));
                    fields.add(Integer.valueOf(793));
                    fields.add(Integer.valueOf(533));
                    fields.add(Integer.valueOf(534));
                    fields.add(Integer.valueOf(535));
                    fields.add(Integer.valueOf(483));
                    break;
                case (byte) 101:
                    fields.add(Integer.valueOf(143));
                    fields.add(Integer.valueOf(125));
                    break;
                default:
                    return fields;
            }
            fields.add(Integer.valueOf(413));
        } else {
            switch (this.kind) {
                case (byte) 1:
                case (byte) 8:
                    fields.add(Integer.valueOf(143));
                    fields.add(Integer.valueOf(125));
                    fields.add(Integer.valueOf(413));
                    fields.add(Integer.valueOf(101));
                    fields.add(Integer.valueOf(102));
                    fields.add(Integer.valueOf(113));
                    fields.add(Integer.valueOf(114));
                    break;
                case (byte) 14:
                case (byte) 15:
                case (byte) 16:
                case (byte) 122:
                    fields.add(Integer.valueOf(143));
                    fields.add(Integer.valueOf(125));
                    fields.add(Integer.valueOf(413));
                    fields.add(Integer.valueOf(101));
                    fields.add(Integer.valueOf(102));
                    fields.add(Integer.valueOf(392));
                    break;
                case (byte) 17:
                    fields.add(Integer.valueOf(143));
                    fields.add(Integer.valueOf(125));
                    fields.add(Integer.valueOf(410));
                    fields.add(Integer.valueOf(101));
                    fields.add(Integer.valueOf(102));
                    break;
                case (byte) 101:
                    fields.add(Integer.valueOf(143));
                    fields.add(Integer.valueOf(125));
                    fields.add(Integer.valueOf(413));
                    break;
                case (byte) 21:
                case (byte) 22:
                case (byte) 105:
                case (byte) 106:
                case (byte) 109:
                    fields.add(Integer.valueOf(143));
                    fields.add(Integer.valueOf(125));
                    fields.add(Integer.valueOf(413));
                    fields.add(Integer.valueOf(101));
                    fields.add(Integer.valueOf(102));
                    fields.add(Integer.valueOf(392));
                    break;
            }
            // Kind 22 also gets 721 after its case list; any other kind gets nothing extra here.
            if (22 == this.kind) {
                fields.add(Integer.valueOf(721));
            }
        }
        return fields;
    }

    /**
     * Chooses how a reply page is turned into rows. Spread kinds 16 and 122 are read by fixed
     * stride, spread kind 21 and the listed plain kinds by page size. Any other combination
     * returns false and leaves records untouched.
     */
    private boolean dispatchData(ItemPage page) {
        boolean result = false;
        if (this.isSpread) {
            switch (this.kind) {
                case (byte) 16:
                case (byte) 122:
                    return fillRecordsByStride(page);
                case (byte) 21:
                    return fillRecordsByPage(page);
                default:
                    return result;
            }
        }
        switch (this.kind) {
            case (byte) 1:
            case (byte) 8:
            case (byte) 14:
            case (byte) 15:
            case (byte) 16:
            case (byte) 17:
            case (byte) 21:
            case (byte) 22:
            case (byte) 101:
            case (byte) 106:
            case (byte) 109:
            case (byte) 122:
                return fillRecordsByPage(page);
            default:
                return result;
        }
    }

    /**
     * Rebuilds records from a page that holds page.count rows of equal width; the slots taken are
     * the row's offsets 0-3, 15 and 16, and they are stored by reference. For example, 170 items
     * with count 10 give stride 17, so row 3 reads items 51, 52, 53, 54, 66 and 67.
     */
    private boolean fillRecordsByStride(ItemPage page) {
        synchronized (this) {
            this.records.clear();
            // page.count of 0 gives stride 0 and no rows, and a stride below 17 makes the higher
            // offsets read into the next row or past the end.
            int stride = page.count > 0 ? page.items.size() / page.count : 0;
            for (int row = 0; row < page.count; row++) {
                SlotGroup group = new SlotGroup(this.marketType, this.isSpread);
                group.slots[0] = page.items.get(row * stride);
                group.slots[1] = page.items.get((row * stride) + 1);
                group.slots[2] = page.items.get((row * stride) + 2);
                group.slots[3] = page.items.get((row * stride) + 3);
                group.slots[4] = page.items.get((row * stride) + 15);
                group.slots[5] = page.items.get((row * stride) + 16);
                // Only the newest 200 rows are kept; older ones are built but discarded.
                if (row >= page.count - 200) {
                    this.records.add(group);
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds records from a page whose rows are pageSize items each; pageNo, when non-zero, is
     * used as that width, otherwise the layout's slot count minus one is used. A row is kept only
     * if all of its items exist in page.items, and the page's Slot objects are stored and modified
     * directly.
     */
    private boolean fillRecordsByPage(ItemPage page) {
        int pageSize = page.pageNo == 0 ? SlotGroup.slotCount(this.marketType, this.isSpread) - 1 : page.pageNo;

        synchronized (this) {
            this.records.clear();
            // minRecord is max(count - cap, 0): with count 250 and cap 200 it is 50, and with the
            // cap of 4 and count 10 it is 6, so only the newest rows survive.
            int minRecord = page.count - maxRecordCount() > 0 ? page.count - maxRecordCount() : 0;
            for (int row = 0; row < page.count; row++) {
                SlotGroup group = new SlotGroup(pageSize);
                if ((row * pageSize) + pageSize <= page.items.size()) {
                    for (int col = 0; col < pageSize; col++) {
                        Slot slot = page.items.get((row * pageSize) + col);
                        if (slot != null) {
                            group.slots[col] = slot;
                            // An id of 0 forces width 8, so such slots take the decimal-digit path
                            // below.
                            if (group.slots[col].id == 0) {
                                group.slots[col].width = (byte) 8;
                            }
                            if (group.slots[col].width == (byte) 8) {
                                // The resolved type is stored first because getDecimalDigits falls
                                // back to returning slot.kind, so this value becomes the default
                                // digit count.
                                group.slots[col].kind = RecordParser.resolveType(
                                        this.marketType, this.symbolCode, (byte) group.slots[col].flags, this.decimalDigits
                                );
                                group.slots[col].kind = getDecimalDigits(group.slots[col]);
                            } else if (group.slots[col].width == (byte) 32) {
                                group.slots[col].kind = (byte) 2;
                            }
                        }
                    }
                    // A row is added only if it is at or after minRecord, its index counted from
                    // minRecord is below 200, and the list is still under maxRecordCount.
                    if (this.records.size() < maxRecordCount() && minRecord <= row && row - minRecord < 200) {
                        this.records.add(group);
                    }
                }
            }
            // Runs still under the lock, so the indicators are computed over the rows just built.
            computeDerivedFields();
            return true;
        }
    }

    /**
     * Stores an indicator in each row's spare from computeIndicator, copies the newest row's
     * indicator into live field 40, and stores in field 49 the length of the newest run of equal
     * non-zero indicators. A null row keeps the indicator from the row before it, so the value
     * written to field 40 can come from an earlier row.
     */
    private void computeDerivedFields() {
        int runValue = 0;
        int prev = -1;
        for (int recordIndex = 0; recordIndex < this.records.size(); recordIndex++) {
            SlotGroup group = this.records.get(recordIndex);
            if (group != null) {
                // These indexes depend only on kind and isSpread, yet they are recomputed for
                // every row; a field that indexOfField does not map gives -1 here.
                int timeIndex = indexOfField(32);
                int closeIndex = indexOfField(12);
                int prevIndex = indexOfField(14);
                int codeIndex = indexOfField(0);

                prev = computeIndicator(group.slots[timeIndex], group.slots[closeIndex],
                        group.slots[prevIndex], group.slots[codeIndex]);

                group.spare.isSet = true;
                group.spare.id = 40;
                group.spare.value = (double) prev;
            }
            if (recordIndex == this.records.size() - 1) {
                Slot lastSpare = this.dataSource.getField(40);
                int type = this.marketType;
                // This test is on marketType, not kind: market 21 always writes -1 to field 40.
                lastSpare.value = (double) (21 != type ? prev : -1);
                this.dataSource.setField(40, lastSpare);
            }
        }
        // 由最後一筆往前計算連續相同指標值的筆數
        int sameCount = -1;
        // Example, with spare values oldest to newest [1, 1, 2, 2, 0]: the trailing 0 is skipped,
        // the run starts at 2 and counts 2, then stops at the 1, so sameCount is 2. An empty list
        // or all-zero indicators leave -1.
        for (int j = this.records.size() - 1; j >= 0; j--) {
            SlotGroup group2 = this.records.get(j);
            if (group2 != null && group2.spare.isSet) {
                int indicator = (int) group2.spare.value;
                if (sameCount == -1) {
                    if (indicator != 0) {
                        runValue = indicator;
                        sameCount = 1;
                    }
                } else {
                    // Once a run has started, any different value ends it, including 0.
                    if (runValue != indicator) {
                        break;
                    }
                    sameCount++;
                }
            }
        }
        // Field 49 is marked set even when sameCount is -1.
        Slot lastSameCount = this.dataSource.getField(49);
        lastSameCount.isSet = true;
        lastSameCount.value = (double) sameCount;
    }

    /**
     * Picks the decimals for a slot. Width 16 keeps slot.kind. Kinds 16, 17 and 122 use
     * decimalDigits, and kind 21 uses RecordParser.computeDecimals capped at 2. Kind 30 with id 0
     * gives 2. For widths 1 and 8, kind 101 uses decimalDigits and a restricted symbol gets 2.
     * Every other case returns slot.kind.
     */
    private byte getDecimalDigits(Slot slot) {
        switch (slot.width) {
            case (byte) 16:
                return slot.kind;
            default:
                switch (this.kind) {
                    case (byte) 16:
                    case (byte) 17:
                    case (byte) 122:
                        return this.decimalDigits;
                    case (byte) 21:
                        int digits = RecordParser.computeDecimals(this.kind, slot, this.decimalDigits);
                        // computeDecimals is called again for the in-range case, so its result is
                        // used only when it is 2 or less.
                        return digits > 2 ? (byte) 2 : RecordParser.computeDecimals(this.kind, slot, this.decimalDigits);
                    case (byte) 30:
                        if (slot.id == 0) {
                            return (byte) 2;
                        }
                        // Kind 30 with a non-zero id leaves this switch and falls through to the
                        // width checks below.
                        break;
                }
                switch (slot.width) {
                    case (byte) 1:
                    case (byte) 8:
                        if (101 == this.kind) {
                            return this.decimalDigits;
                        }
                        if (true == ItemRights.isRestricted(SymbolManager.getInstance().getSymbolStatus(this.marketType, this.symbolCode))) {
                            return (byte) 2;
                        }
                        break;
                }
                return slot.kind;
        }
    }

    /**
     * Maps a field id to its slot position for the current kind and spread flag; -1 means the
     * field is not in this layout. The positions must match the order in which the append, update
     * and fill methods place the slots, or values will be read from the wrong slot.
     */
    private int indexOfField(int fieldId) {
        switch (this.kind) {
            case (byte) 1:
            case (byte) 8:
                // Spread rows use the tick layout written by appendTickRecord and
                // updateLastRecord: 32, 0, 1, 33, 34, 2.
                if (this.isSpread) {
                    switch (fieldId) {
                        case 32:
                            return 0;
                        case 0:
                            return 1;
                        case 1:
                            return 2;
                        case 33:
                            return 3;
                        case 34:
                            return 4;
                        case 2:
                            return 5;
                        default:
                            return -1;
                    }
                }
                switch (fieldId) {
                    case 32:
                        return 0;
                    case 0:
                        return 1;
                    case 2:
                        return 2;
                    case 12:
                        return 3;
                    case 14:
                        return 4;
                    case 13:
                        return 5;
                    case 15:
                        return 6;
                    default:
                        return -1;
                }
            case (byte) 101:
                // Fields 0, 12 and 14 all resolve to slot 1, the only price slot in the
                // appendOpenRecord layout.
                switch (fieldId) {
                    case 32:
                        return 0;
                    case 0:
                    case 12:
                    case 14:
                        return 1;
                    case 2:
                        return 2;
                    default:
                        return -1;
                }
            case (byte) 14:
            case (byte) 16:
            case (byte) 106:
            case (byte) 109:
            case (byte) 122:
                if (this.isSpread) {
                    switch (fieldId) {
                        case 32:
                            return 0;
                        case 0:
                            return 1;
                        case 1:
                            return 2;
                        case 33:
                            return 3;
                        case 34:
                            return 4;
                        case 2:
                            return 5;
                        default:
                            return -1;
                    }
                }
                switch (fieldId) {
                    case 32:
                        return 0;
                    case 0:
                        return 1;
                    case 2:
                        return 2;
                    case 12:
                        return 3;
                    case 14:
                        return 4;
                    case 153:
                        return 5;
                    default:
                        return -1;
                }
            // Matches appendFullRecord, whose sixth slot holds field 42.
            case (byte) 15:
            case (byte) 22:
                switch (fieldId) {
                    case 32:
                        return 0;
                    case 0:
                        return 1;
                    case 2:
                        return 2;
                    case 12:
                        return 3;
                    case 14:
                        return 4;
                    case 42:
                        return 5;
                    default:
                        return -1;
                }
            // Matches appendSpecialRecord, which stores field 148 in slot 2.
            case (byte) 17:
                switch (fieldId) {
                    case 32:
                        return 0;
                    case 0:
                        return 1;
                    case 148:
                        return 2;
                    case 12:
                        return 3;
                    case 14:
                        return 4;
                    default:
                        return -1;
                }
            case (byte) 21:
                if (true == this.isSpread) {
                    switch (fieldId) {
                        case 32:
                            return 0;
                        case 0:
                        case 12:
                        case 14:
                            return 1;
                        case 2:
                            return 2;
                        default:
                            return -1;
                    }
                }
                switch (fieldId) {
                    case 32:
                        return 0;
                    case 0:
                        return 1;
                    case 2:
                        return 2;
                    case 12:
                        return 3;
                    case 14:
                        return 4;
                    default:
                        return -1;
                }
            // Any kind not listed, 105 among them, maps no fields, so formatValue shows "-" and
            // hasField is false for every id.
            default:
                return -1;
        }
    }

    /**
     * The cap is 4 only for kind 22 on an alias service, and 200 in every other case.
     */
    private int maxRecordCount() {
        return (22 != this.kind || !SymbolManager.getInstance().isAliasService(this.marketType)) ? 200 : 4;
    }

    /**
     * Default plain append: stores fields 32, 0, 2, 12, 14 and the compareQuotes indicator when
     * field 32 is set. onRange gets 25 for kinds 122 and 16, and slot 1's flag byte otherwise.
     */
    private void appendBasicRecord() {
        SlotGroup appendSlotGroup = new SlotGroup(this.marketType, this.isSpread);
        Slot tempSlot = this.dataSource.getField(32);
        boolean isSpecial = 1 == (122 == this.kind || 16 == this.kind ? (byte) 1 : (byte) 0);
        synchronized (this) {
            if (tempSlot.isSet) {
                appendSlotGroup.slots[0].copyFrom(tempSlot);
                appendSlotGroup.slots[1].copyFrom(this.dataSource.getField(0));
                appendSlotGroup.slots[2].copyFrom(this.dataSource.getField(2));
                appendSlotGroup.slots[3].copyFrom(this.dataSource.getField(12));
                appendSlotGroup.slots[4].copyFrom(this.dataSource.getField(14));
                appendSlotGroup.spare.isSet = true;
                appendSlotGroup.spare.id = 40;
                appendSlotGroup.spare.value = (double)this.dataSource.compareQuotes(appendSlotGroup.slots[0], appendSlotGroup.slots[3], appendSlotGroup.slots[4], appendSlotGroup.slots[1]);
                this.records.add(appendSlotGroup);
            }
        }
        if (tempSlot.isSet) {
            this.callback.onUpdate(appendSlotGroup.slots[1], appendSlotGroup.slots[0], appendSlotGroup.slots[2], false);
            if (isSpecial) {
                this.callback.onRange(appendSlotGroup.slots[1].value, appendSlotGroup.slots[2].value, (byte) 25);
            } else {
                this.callback.onRange(appendSlotGroup.slots[1].value, appendSlotGroup.slots[2].value, (byte) appendSlotGroup.slots[1].flags);
            }
        }
    }

    /**
     * Kind 17 append; it matches appendBasicRecord except that slot 2 takes field 148 and onRange
     * always gets the flag byte.
     */
    private void appendSpecialRecord() {
        SlotGroup appendSlotGroup = new SlotGroup(this.marketType, this.isSpread);
        Slot tempSlot = this.dataSource.getField(32);
        synchronized (this) {
            if (tempSlot.isSet) {
                appendSlotGroup.slots[0].copyFrom(tempSlot);
                appendSlotGroup.slots[1].copyFrom(this.dataSource.getField(0));
                appendSlotGroup.slots[2].copyFrom(this.dataSource.getField(148));
                appendSlotGroup.slots[3].copyFrom(this.dataSource.getField(12));
                appendSlotGroup.slots[4].copyFrom(this.dataSource.getField(14));
                appendSlotGroup.spare.isSet = true;
                appendSlotGroup.spare.id = 40;
                appendSlotGroup.spare.value = (double)this.dataSource.compareQuotes(appendSlotGroup.slots[0], appendSlotGroup.slots[3], appendSlotGroup.slots[4], appendSlotGroup.slots[1]);
                this.records.add(appendSlotGroup);
            }
        }
        if (tempSlot.isSet) {
            this.callback.onUpdate(appendSlotGroup.slots[1], appendSlotGroup.slots[0], appendSlotGroup.slots[2], false);
            this.callback.onRange(appendSlotGroup.slots[1].value, appendSlotGroup.slots[2].value, (byte) appendSlotGroup.slots[1].flags);
        }
    }

    /**
     * Only spread caches refresh the newest row; for plain caches this does nothing.
     */
    public void refreshLast() {
        if (this.isSpread) {
            if (this.kind == 21) {
                updateLastSimpleRecord();
                return;
            }
            updateLastRecord();
        }
    }

    public boolean isReady() {
        return this.state == 2;
    }

    /**
     * False when the symbol status is restricted or marketType is 17.
     */
    public boolean isSupported() {
        return (true != ItemRights.isRestricted(SymbolManager.getInstance().getSymbolStatus(this.marketType, this.symbolCode))
                && 17 != this.marketType);
    }

    /**
     * Unlike formatValue, this does not check slots.length, so the row must have at least as many
     * slots as the mapped index.
     */
    public boolean hasField(SlotGroup group, int fieldId) {
        if (group == null) {
            return false;
        }
        int slotIndex = indexOfField(fieldId);
        if (slotIndex < 0) {
            return false;
        }
        return group.slots[slotIndex].isSet;
    }

    /**
     * A page whose startIndex differs from sessionId is ignored and the state is kept. A matching
     * page marks the cache ready before dispatch, so it is ready even when dispatchData adds no
     * rows.
     */
    public boolean onDataReceived(ItemPage page) {
        if (page.startIndex != this.sessionId) {
            return false;
        }
        this.state = 2;
        return dispatchData(page);
    }

    /**
     * Runs only from state 0. With no session id yet it parks in state 3, and setSessionId then
     * sends the request. If the enqueue fails the state goes back to 0 so a later call can try
     * again, and an empty field list skips the request and marks the cache ready.
     */
    public void requestData() {
        if (this.state == 0) {
            if (this.sessionId == 0) {
                this.state = 3;
                return;
            }
            this.state = 1;
            CodeList codeList = new CodeList(8);
            codeList.status = this.marketType;
            codeList.message = this.symbolCode;
            // The session id travels in the size field; onDataReceived later matches replies on
            // it.
            codeList.size = this.sessionId;
            codeList.codes = buildRequestFields();
            if (codeList.codes.size() > 0) {
                if (!RequestDispatcher.getInstance().enqueue(codeList)) {
                    this.state = 0;
                    return;
                }
                return;
            }
            this.state = 2;
        }
    }

    public void resetState() {
        this.state = 0;
    }

    /**
     * Stores the id and, when a request was parked in state 3, sends it now. A failed enqueue
     * returns the state to 3, so the next setSessionId call retries.
     */
    public void setSessionId(int qrySeqId) {
        this.sessionId = qrySeqId;
        if (this.state == 3) {
            this.state = 1;
            CodeList codeList = new CodeList(8);
            codeList.status = this.marketType;
            codeList.message = this.symbolCode;
            codeList.size = this.sessionId;
            codeList.codes = buildRequestFields();
            if (codeList.codes.size() <= 0) {
                this.state = 2;
            } else if (!RequestDispatcher.getInstance().enqueue(codeList)) {
                this.state = 3;
            }
        }
    }

    /**
     * Returns "-" for an unmapped field, a slot index past the row's length, or an unset slot.
     */
    @SuppressLint({"DefaultLocale"})
    public String formatValue(SlotGroup record, int fieldId) {
        int slotIndex = indexOfField(fieldId);
        if (slotIndex < 0) {
            return "-";
        }
        if (record.slots.length <= slotIndex) {
            return "-";
        }
        if (!record.slots[slotIndex].isSet) {
            return "-";
        }
        String value;
        double computeValue;
        if (fieldId == 32) {
            // Field 32 is read as HHMMSS from the low six digits, and hours of 24 or more wrap
            // once: 253015 prints as "01:30:15".
            int time = (int) (record.slots[slotIndex].value % 1000000.0d);
            int hh = time / 10000;
            if (hh >= 24) {
                hh -= 24;
            }
            value = String.format("%02d:%02d:%02d", hh, (time / 100) % 100, time % 100);
        } else {
            int scale = getDecimalDigits(record.slots[slotIndex]);
            // Rounding mode 4 is BigDecimal's HALF_UP, so 1.005 at scale 2 becomes 1.01.
            computeValue = BigDecimal.valueOf(record.slots[slotIndex].value).setScale(scale, 4).doubleValue();
            // A scale of 99 switches to free formatting with up to five decimals; any other scale
            // fixes both limits to that value, and the shared formatter keeps the setting.
            if (scale != 99) {
                this.numberFormat.setMaximumFractionDigits(scale);
                this.numberFormat.setMinimumFractionDigits(scale);
            } else {
                this.numberFormat.setMaximumFractionDigits(5);
                this.numberFormat.setMinimumFractionDigits(0);
            }
            value = this.numberFormat.format(computeValue);
            if (record.slots[slotIndex].format != null) {
                // The low byte of flags is the fraction code; when FractionFormatter accepts it
                // and returns a number, the mixed-number text replaces the decimal text.
                short code = (short) ((byte) record.slots[slotIndex].flags);
                if (true == FractionFormatter.isFractionCode(code)) {
                    MixedNumber number = FractionFormatter.formatDouble(record.slots[slotIndex].value, code);
                    if (number != null) {
                        value = number.toDisplayText();
                    }
                }
            }
            // For these kinds, fields 12 and 14 holding exactly ±999999999 show the 市價 label
            // instead of a number; getTrendState depends on this label.
            if (this.kind == 1 || this.kind == 109 || this.kind == 16 || this.kind == 122 || this.kind == 8 || this.kind == 14) {
                if ((fieldId == 12 || fieldId == 14) && (computeValue == 999999999.0d || computeValue == -999999999.0d)) {
                    value = "市價";
                }
            }
        }
        return value;
    }

    /**
     * Returns the raw stored value without checking isSet or the slot count, and returns 0 for a
     * null row or unmapped field.
     */
    public double getValue(SlotGroup record, int fieldId) {
        if (record == null) {
            return 0.0d;
        }
        int slotIndex = indexOfField(fieldId);
        if (slotIndex < 0) {
            return 0.0d;
        }
        return record.slots[slotIndex].value;
    }

    /**
     * Returns the indicator placed in spare by the append methods or computeDerivedFields,
     * truncated to int.
     */
    public int getSortKey(SlotGroup record) {
        return (int) record.spare.value;
    }

    public int getRecordCount() {
        if (this.records == null) {
            return 0;
        }
        return this.records.size();
    }

    /**
     * Codes: 0 up, 1 down, 2 flat or unknown, 3 up and equal to live field 4, 4 down and equal to
     * live field 5. Fields 6 and 7 are classified by their own sign. Other fields are compared
     * with live field 3: for example, with field 3 at 100, a value of 105 gives 3 if field 4 is
     * 105 and 0 otherwise.
     */
    public int getTrendState(SlotGroup record, int fieldId) {
        if (!hasField(record, fieldId)) {
            return 2;
        }
        double value = getValue(record, fieldId);
        if (fieldId != 6 && fieldId != 7) {
            // For these kinds, a 市價 label from formatValue sets the code directly: field 12 counts
            // as up and field 14 as down.
            if (!(this.kind != 1 && this.kind != 109 && this.kind != 106 && this.kind != 16 && this.kind != 122 && this.kind != 8 && this.kind != 14)) {
                if (fieldId == 12 && formatValue(record, fieldId).endsWith("市價")) {
                    return 0;
                }
                if (fieldId == 14 && formatValue(record, fieldId).endsWith("市價")) {
                    return 1;
                }
            }
            if (this.dataSource != null && this.dataSource.hasField(3)) {
                double prevClose = this.dataSource.getValue(3);
                if (value > prevClose) {
                    return value == this.dataSource.getValue(4) ? 3 : 0;
                } else {
                    if (value < prevClose) {
                        return value == this.dataSource.getValue(5) ? 4 : 1;
                    }
                }
            }
        } else if (value > 0.0d) {
            return 0;
        } else {
            if (value < 0.0d) {
                return 1;
            }
        }
        return 2;
    }

    /**
     * Despite the name, this first appends one live row using the method that matches kind and
     * spread. It then drops only the single oldest row if the cap is exceeded, so a list far over
     * the cap shrinks by at most one row per call.
     */
    public void trimRecords() {
        if (!this.isSpread) {
            switch (this.kind) {
                case (byte) 15:
                case (byte) 22:
                    appendFullRecord();
                    break;
                case (byte) 17:
                    appendSpecialRecord();
                    break;
                case (byte) 101:
                    appendOpenRecord();
                    break;
                default:
                    appendBasicRecord();
                    break;
            }
        } else if (this.kind != 21) {
            appendTickRecord();
        } else {
            appendOpenRecord();
        }
        synchronized (this) {
            if (this.records.size() > maxRecordCount()) {
                this.records.remove(0);
            }
        }
    }
}
