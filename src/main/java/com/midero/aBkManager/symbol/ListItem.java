/*
 * Holds one symbol's chart rows and turns them into display text and numbers. Each row is a
 * SlotSet with a date or timestamp, execution, latest, high, low, volume, cumulative and an
 * adjustment-rate slot. start2 sends a field request chosen by requiredFields and starts a worker
 * that stops waiting after about three seconds. applyUpdate takes the reply, groups minute records
 * with resample, rebuilds rows through loadData and then calls refresh. refresh keeps the newest
 * row current: periods 0 to 2 merge the live dataSource fields, and minute periods replay
 * quoteFeed records through appendBar. Every change to rows happens while holding this object's
 * monitor, and getCount reports zero until ready is cleared.
 */
package com.midero.aBkManager.symbol;

import app.config.parser.SymbolManager;
import app.fraction.FractionFormatter;
import app.fraction.RecordParser;
import app.log.DebugLog;
import app.market.DraroVik;
import app.market.QuoteManager;
import app.model.MixedNumber;
import app.model.OffsetTable;
import app.model.SixSlotRecord;
import app.model.Slot;
import app.model.SlotSet;
import app.util.NumberUtil;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import request.IntegerListData;
import request.RequestDispatcher;
import request.TripleListData;

public class ListItem {

    /**
     * Rows in the order they were loaded and appended; every merge path treats the last element as
     * the newest bar, and attachRates writes slot 7 of each row.
     */
    private ArrayList<SlotSet> rows = new ArrayList<SlotSet>();
    /**
     * start2 acts only at 0; applyUpdate sets 2, which also ends the worker's polling loop; stop
     * returns it to 0.
     */
    private int status = 0; // 0: stopped, 1: requesting, 2: complete
    /**
     * While true, getCount reports zero rows; applyUpdate clears it after a successful load, or
     * the worker clears it when its wait runs out.
     */
    private boolean ready = true;
    /**
     * Timeout thread started by start2; stopWorker interrupts it and drops the reference.
     */
    private Thread worker = null;

    // 商品屬性
    private String code = null;
    private String market = null;
    private byte category = 0;
    /**
     * Derived in the constructor from category through SymbolManager; it selects the loader, the
     * requested field list and the decimal rules used below.
     */
    private byte type = 0;
    /**
     * Switches loaders and decides whether live volume lands in slot 6 or slot 5 in appendBar.
     */
    private boolean extended = false;
    /**
     * Current trading date as yyyyMMdd, set by setDate; the refresh paths compare it with the last
     * row's date to choose between merging and appending.
     */
    private int date = 0;
    /**
     * Period code: 0, 1 and 2 take the day, week and month paths in refresh; 3 to 8 are minute
     * bars whose lengths come from periodMinutes.
     */
    private int period = 0;
    /**
     * Fraction digits forced onto width-8 slots when rows are loaded and by setDecimals; type 21
     * also hands it to RecordParser in digitsOf.
     */
    private byte decimals = 0;
    /**
     * Fraction code passed to FractionFormatter; it stays 0 until setDecimals assigns it.
     */
    private byte unit = 0;
    /**
     * One formatter shared by all formatting methods; each branch resets its fraction digits
     * before use, so a setting made by one call persists into the next call unless that call
     * resets it.
     */
    private NumberFormat format = new DecimalFormat("#.#");

    // 資料
    private SymbolInfo dataSource = null;
    /**
     * Minute records that fillFromFeed replays into appendBar.
     */
    private MinData quoteFeed = null;
    /**
     * Date-keyed rate slots read by attachRates.
     */
    private Subscription scaleMap = null;
    /**
     * Week row's volume and cumulative, captured when the current day joined the week; for period
     * 1 fillRow writes these plus today's live figures.
     */
    private Slot carryA = null;
    private Slot carryB = null;

    /**
     * Month counterpart of the carry slots, captured by updateByTime and used by fillRow for
     * period 2.
     */
    private Slot backupA = null;
    private Slot backupB = null;

    /**
     * The formatter starts at the given decimals; unit is left at 0 here and only setDecimals
     * changes it.
     */
    public ListItem(
            byte category, String code, String market,
            boolean extended, int period, byte decimals,
            SymbolInfo dataSource, MinData quoteFeed, Subscription scaleMap) {
        this.category = category;
        this.type = SymbolManager.getInstance().getOriginalService(this.category);
        this.code = code;
        this.market = market;
        this.extended = extended;
        this.period = period;
        this.decimals = decimals;
        this.dataSource = dataSource;
        this.quoteFeed = quoteFeed;
        this.scaleMap = scaleMap;
        format.setMaximumFractionDigits(this.decimals);
        format.setMinimumFractionDigits(this.decimals);
    }

    /**
     * Groups raw minute records into bars of `period` minutes. Records sit flat in v.sources,
     * v.end slots each, with a yyyyMMdd date at offset 0 and an HHMMSS time at offset 1. A period
     * of -1, which periodMinutes returns for codes 0 to 2, hands v back unchanged.
     */
    private TripleListData resample(TripleListData v, int period) {
        if (period == -1) {
            return v;
        }
        // The result gets its own lists, but it adds the input's Slot objects, so the date and
        // time rewrites below also change those slots inside v.
        TripleListData result = new TripleListData(15);
        result.mode = v.mode;
        result.end = v.end;
        result.sources = new ArrayList<Slot>();
        result.triples = new ArrayList<TripleListData.Triple>();
        int totalCount = v.sources.size();
        int index = 0;
        for (int dataOffset = 0; dataOffset < totalCount; dataOffset += v.end) {
            int date = (int) v.sources.get(dataOffset).value;
            // Dividing HHMMSS by 100 drops the seconds; e.g. 93700 gives 937, which the next line
            // turns into 9*60+37 = 577 minutes.
            index = (int) v.sources.get(dataOffset + 1).value / 100;
            int timeFrom = (index / 100) * 60 + (index % 100);
            // The session table is fetched for each record's own date, so a history spanning days
            // with different sessions is bucketed day by day.
            OffsetTable parameter = DraroVik.getInstance().toggleSubscription(date, this.category, this.market, this.code);
            // For period 5 and minute 577, findSession returns slotTime ((577-1)/5)*5+5 = 580, so
            // the record belongs to the bar labelled by its end, 09:40.
            SlotRange result2 = findSession(parameter, timeFrom, period);
            // A record outside every session, or with no usable session table, is dropped rather
            // than bucketed.
            if (result2.slotStart == -1 || result2.slotTime == -1) {
                continue; // data might be wrong
            }
            boolean newData = false;
            int timeFrom2 = 0;
            // if any cached data
            int currIndex = result.sources.size();
            // Only the newest output bar is compared, so records must arrive in time order for
            // same-bucket records to merge.
            if (currIndex != 0) {
                // Offset 1 of the newest output bar already holds its bucket end, so this compares
                // bucket ends in minutes.
                timeFrom2 = (int) result.sources.get(currIndex - v.end + 1).value / 100;
                timeFrom2 = (timeFrom2 / 100) * 60 + (timeFrom2 % 100);
                if (result2.slotTime == timeFrom2) {
                    newData = false;
                } else {
                    newData = true;
                }
            } else {
                newData = true;
            }
            // A new bucket takes the whole record. A repeat bucket keeps the first record's offset
            // 2, replaces offset 3 with the newer value, widens offsets 4 and 5 as high and low,
            // and adds the volume at offset 6.
            if (newData == true) {
                // The copied record is relabelled below: its date through adjustDate and its time
                // as the bucket end, e.g. 580 becomes 9*10000+40*100 = 94000.
                for (int i = 0; i < v.end; ++i) {
                    result.sources.add(v.sources.get(dataOffset + i));
                }
                int adjustedDate = adjustDate(result2.slotTime, parameter, date);
                // The triple stores the session index, the record's unadjusted date and the
                // session end minute; the loaders copy these into baseIndex, selected and mode.
                result.addTriple(result2.slotIndex, date, result2.slotEnd);
                result.sources.get(result.sources.size() - v.end).value = adjustedDate;
                result.sources.get(result.sources.size() - v.end + 1).value = (result2.slotTime / 60) * 10000 + (result2.slotTime % 60) * 100;
            } else {
                // update open
                result.sources.get(currIndex - v.end + 3).value = v.sources.get(dataOffset + 3).value;
                // update high
                if (result.sources.get(currIndex - v.end + 4).value < v.sources.get(dataOffset + 4).value) {
                    result.sources.get(currIndex - v.end + 4).value = v.sources.get(dataOffset + 4).value;
                }
                // update low
                if (result.sources.get(currIndex - v.end + 5).value > v.sources.get(dataOffset + 5).value) {
                    result.sources.get(currIndex - v.end + 5).value = v.sources.get(dataOffset + 5).value;
                }
                // update total volume
                result.sources.get(currIndex - v.end + 6).value += v.sources.get(dataOffset + 6).value;
                // A volume slot that started unset is flagged as set once the summed value turns
                // positive.
                if (result.sources.get(currIndex - v.end + 6).isSet == false && 0 < result.sources.get(currIndex - v.end + 6).value) {
                    result.sources.get(currIndex - v.end + 6).isSet = true;
                }
                // Offset 7 is summed only for extended records, and types 21 and 22 are excluded.
                if (this.extended == true && this.type != 21 && this.type != 22) {
                    // update inter volume
                    result.sources.get(currIndex - v.end + 7).value += v.sources.get(dataOffset + 7).value;
                }
            }
        }
        // The result carries the input's mode and record width, so loadData and the loaders read
        // it like an unbucketed reply.
        return result;
    }

    /**
     * Merges live dataSource fields into an existing row. The date and latest are overwritten,
     * while high and low only widen. Volume and cumulative depend on period: period 0 replaces
     * them with the live values. Periods 1 and 2 write the live day's figures plus the snapshot
     * taken when that day joined the week or month.
     */
    private void fillRow(SlotSet match) {
        match.slots[0].value = this.date;

        // 最新
        Slot latest = dataSource.getField(0);
        match.setFullValue(2, latest.value, latest.kind, latest.width, latest.id, latest.format);

        // 最高
        Slot high = dataSource.getField(10);
        if (match.slots[3].value < high.value) {
            match.setFullValue(3, high.value, high.kind, high.width, high.id, high.format);
        }

        // 最低
        Slot low = dataSource.getField(11);
        if (match.slots[4].value > low.value) {
            match.setFullValue(4, low.value, low.kind, low.width, low.id, low.format);
        }

        // Fields 1 and 33 supply the live volume and cumulative that the period branches below
        // combine.
        Slot denominator = dataSource.getField(1);
        Slot total = dataSource.getField(33);
        if (this.period == 0) {
            // 現量
            match.setFullValue(5, denominator.value, denominator.kind, denominator.width, denominator.id, low.format);
            // 累計
            double a = 0.0;
            byte b = 0;
            // 類型16的累計量小數位數固定為2
            if (this.type == 16) {
                a = total.value;
                b = (byte) 2;
            } else {
                a = total.value;
                b = total.kind;
            }
            match.setFullValue(6, a, b, total.width, total.id, low.format);
        } else if (this.period == 1) {
            // 現量
            if (carryA != null) {
                // Without a carry snapshot the volume becomes today's live volume alone.
                match.setLabeledValue(5, denominator.value + carryA.value, carryA.format);
            } else {
                match.setValue(5, denominator.value);
            }
            // Without carryB the cumulative slot keeps whatever it held.
            if (carryB == null) {
                return;
            }
            // 累計
            match.setLabeledValue(6, total.value + carryB.value, carryA.format);
        } else if (this.period == 2) {
            // 現量
            if (backupA != null) {
                // Same scheme as period 1, using the month snapshot from updateByTime.
                match.setValue(5, denominator.value + backupA.value);
            } else {
                match.setValue(5, denominator.value);
            }
            // Without backupB the cumulative slot keeps whatever it held.
            if (backupB == null) {
                return;
            }
            // 累計
            match.setLabeledValue(6, total.value + backupB.value, backupB.format);
        }
    }

    /**
     * Compares WEEK_OF_YEAR. A one-year gap is allowed only when the earlier day is in December
     * (MONTH 11), so a late-December day whose week number has already rolled to 1 matches an
     * early-January day in week 1. Days two or more years apart never match, and the two gap cases
     * mirror each other, so argument order does not change the result.
     */
    private boolean sameWeek(Calendar a, Calendar b) {
        if (a.get(Calendar.YEAR) - b.get(Calendar.YEAR) == 0) {
            return a.get(Calendar.WEEK_OF_YEAR) == b.get(Calendar.WEEK_OF_YEAR);
        } else if (a.get(Calendar.YEAR) - b.get(Calendar.YEAR) == 1 && b.get(Calendar.MONTH) == 11) {
            if (a.get(Calendar.WEEK_OF_YEAR) == b.get(Calendar.WEEK_OF_YEAR)) {
                return true;
            }
        } else if (a.get(Calendar.YEAR) - b.get(Calendar.YEAR) == -1 && a.get(Calendar.MONTH) == 11) {
            if (a.get(Calendar.WEEK_OF_YEAR) == b.get(Calendar.WEEK_OF_YEAR)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps a derived number in a throwaway Slot so that digitsOf can apply its type 21 rule to
     * it; fieldCode, curr and calcType only reach that Slot.
     */
    private byte roundDigits(int fieldCode, double curr, byte defaultDigits, int calcType) {
        Slot m = new Slot(fieldCode, curr, true, defaultDigits, calcType, null);
        return digitsOf(m);
    }

    /**
     * Type 21 defers to RecordParser.computeDecimals with the symbol's decimals; every other type
     * uses the slot's own kind. Callers treat 99 as variable precision and format it with 0 to 5
     * fraction digits.
     */
    private byte digitsOf(Slot fieldCode) {
        if (this.type == 21) {
            return RecordParser.computeDecimals(this.type, fieldCode, this.decimals);
        } else {
            return fieldCode.kind;
        }
    }

    /**
     * Picks the trading date for a bar ending at minute `time`. With a table given, date and
     * otherDate come from its startMinute and endMinute values. Without one, the default table is
     * fetched, and otherDate is the previous calendar day unless date equals that table's
     * startMinute. A session that starts earlier in the day than the first session keeps date; any
     * other session uses otherDate. A time past midnight in a session crossing midnight moves the
     * result one day forward.
     */
    private int adjustDate(int time, OffsetTable conf, int date) {
        int otherDate = 0;
        if (conf == null) {
            conf = DraroVik.getInstance().getOrCreateQuote(this.category, this.market, this.code);
            // Calendar months are zero-based, hence the -1; adding -1 day lets Calendar handle
            // month and year boundaries.
            if (date != conf.startMinute) {
                SimpleDateFormat t = new SimpleDateFormat("yyyyMMdd");
                Calendar start = Calendar.getInstance();
                start.set(date / 10000, (date % 10000) / 100 - 1, (date % 10000) % 100);
                start.add(Calendar.DATE, -1);
                otherDate = Integer.parseInt(t.format(start.getTime()));
            } else {
                otherDate = conf.endMinute;
            }
        } else {
            date = conf.startMinute;
            otherDate = conf.endMinute;
        }
        // A snapshot table, when present, replaces the session layout scanned below; date and
        // otherDate were already taken from the earlier table.
        OffsetTable snapshot = DraroVik.getInstance().getSnapshot(this.category, this.market, this.code);
        if (snapshot != null) {
            conf = snapshot;
        }
        boolean nightSession = false;
        boolean crossDay = false;
        // Each session is unwrapped so that its end and the time sit at or after its start. E.g.
        // 21:00 to 05:00 is 1260 to 300, which unwraps to 1260 to 1740. A time of 01:00 (60)
        // becomes 1500, which falls inside.
        for (int i = 0; i < conf.count; ++i) {
            int start = conf.keys[i] % 1440;
            int end = conf.values[i] % 1440;
            int timeFrom = time % 1440;
            while (end < start) {
                end += 1440;
            }
            while (timeFrom < start) {
                timeFrom += 1440;
            }
            // After the loop above, timeFrom is never below start, so only the end bound can
            // reject a session.
            if (timeFrom < start || timeFrom > end) {
                continue;
            }
            // 所在時段早於第一個時段開始時間，視為夜盤
            nightSession = start < conf.keys[0] % 1440;
            // With the example above, 1500 % 1440 = 60 is below 1260 while 1500 is above it, so
            // the time lies past midnight.
            crossDay = timeFrom % 1440 < start % 1440 && timeFrom > start;
            break;
        }
        // If no session contains the time, both flags stay false and otherDate is returned
        // unchanged.
        if (!nightSession) {
            date = otherDate;
        }
        // 跨過午夜則日期加一天
        if (crossDay) {
            // Same zero-based month handling as above, moving one day forward.
            SimpleDateFormat t = new SimpleDateFormat("yyyyMMdd");
            Calendar start = Calendar.getInstance();
            start.set(date / 10000, (date % 10000) / 100 - 1, (date % 10000) % 100);
            start.add(Calendar.DATE, +1);
            date = Integer.parseInt(t.format(start.getTime()));
        }
        return date;
    }

    /**
     * Appends a row built only from live dataSource fields. The date slot holds this.date as a
     * plain yyyyMMdd value with width 64, whereas minute rows use width 128 for a combined
     * timestamp.
     */
    private void addDefaultRow() {
        SlotSet newRow = new SlotSet();

        // 日期
        newRow.setValueWithStyle(0, this.date, (byte) 0, 64, 35);

        // 成交
        Slot execution = dataSource.getField(9);
        newRow.setFullValue(1, execution.value, execution.kind, execution.width, execution.id, execution.format);

        // 最新
        Slot latest = dataSource.getField(0);
        newRow.setFullValue(2, latest.value, latest.kind, latest.width, latest.id, latest.format);

        // 最高
        Slot high = dataSource.getField(10);
        newRow.setFullValue(3, high.value, high.kind, high.width, high.id, high.format);

        // 最低
        Slot low = dataSource.getField(11);
        newRow.setFullValue(4, low.value, low.kind, low.width, low.id, low.format);

        // 現量
        Slot denominator = dataSource.getField(1);
        newRow.setFullValue(5, denominator.value, denominator.kind, denominator.width, denominator.id, denominator.format);

        // 累計量
        Slot total = dataSource.getField(33);
        // 類型16的累計量小數位數固定為2
        if (this.type == 16) {
            // Type 16 cumulative is forced to two fraction digits, as in fillRow.
            newRow.setValueWithStyle(6, total.value, (byte) 2, total.width, total.id);
        } else {
            newRow.setFullValue(6, total.value, total.kind, total.width, total.id, total.format);
        }
        rows.add(newRow);
    }

    /**
     * Appends placeholder bars every `period` minutes from `from` up to but excluding `to`,
     * stamped with the session index, date and session end passed in. Slots 1 to 4 all copy one
     * reference price: slot 1 of curr when lastRow is null, otherwise slot 1 of lastRow. Volume
     * slots are left unset.
     */
    private void fillBars(int from, int to, SlotSet curr, SixSlotRecord lastRow, int period, int index4Triple, int date, int triple, int slotEnd) {
        for (int i = from; i < to; i += period) {
            SlotSet addItem = new SlotSet();
            addItem.slots[0].isSet = true;
            addItem.slots[0].width = 128;
            addItem.slots[0].id = 35;
            addItem.slots[0].kind = 0;
            addItem.baseIndex = index4Triple;
            addItem.selected = triple;
            addItem.mode = slotEnd;
            // The minute is folded back into one day; e.g. from 1290 to 1500 (21:30 to 01:00) with
            // period 30 yields 21:30, 22:00 and so on through 00:30.
            int newTime = i % (24 * 60);
            int barDate;
            // With lastRow given, a bar whose folded minute is later than `to`'s folded minute
            // lies before midnight and takes the previous day. In the example, 1290 is later than
            // 60, so it takes the day before, while 1440 folds to 0 and keeps `date`.
            if (lastRow != null && newTime > to % (24 * 60)) {
                SimpleDateFormat t = new SimpleDateFormat("yyyyMMdd");
                Calendar start = Calendar.getInstance();
                start.set(date / 10000, (date % 10000) / 100 - 1, (date % 10000) % 100);
                start.add(Calendar.DATE, -1);
                barDate = Integer.parseInt(t.format(start.getTime()));
            } else {
                barDate = date;
            }
            // The stamp is yyyyMMddHHmmss held in a double, e.g. date*1000000 + 213000 for 21:30;
            // seconds are always zero.
            addItem.slots[0].value = barDate * 1000000d + ((newTime / 60)) * 10000 + (newTime % 60) * 100;
            if (lastRow == null) {
                addItem.setValueWithStyle(1, curr.slots[1].value, curr.slots[1].kind, curr.slots[1].width, curr.slots[1].id);
                addItem.setValueWithStyle(2, curr.slots[1].value, curr.slots[1].kind, curr.slots[1].width, curr.slots[1].id);
                addItem.setValueWithStyle(3, curr.slots[1].value, curr.slots[1].kind, curr.slots[1].width, curr.slots[1].id);
                addItem.setValueWithStyle(4, curr.slots[1].value, curr.slots[1].kind, curr.slots[1].width, curr.slots[1].id);
            } else {
                addItem.setValueWithStyle(1, lastRow.slots[1].value, lastRow.slots[1].kind, lastRow.slots[1].width, lastRow.slots[1].id);
                addItem.setValueWithStyle(2, lastRow.slots[1].value, lastRow.slots[1].kind, lastRow.slots[1].width, lastRow.slots[1].id);
                addItem.setValueWithStyle(3, lastRow.slots[1].value, lastRow.slots[1].kind, lastRow.slots[1].width, lastRow.slots[1].id);
                addItem.setValueWithStyle(4, lastRow.slots[1].value, lastRow.slots[1].kind, lastRow.slots[1].width, lastRow.slots[1].id);
            }
            addItem.slots[5].isSet = false;
            addItem.slots[6].isSet = false;
            rows.add(addItem);
        }
    }

    /**
     * The worker's sleep throws InterruptedException, which the worker logs before its run method
     * ends.
     */
    private void stopWorker() {
        if (this.worker != null) {
            this.worker.interrupt();
            this.worker = null;
        }
    }

    /**
     * Daily path. A newer trading date appends a fresh row, but only once the live field (0 for
     * category 101, otherwise 1) is set. A last row already dated today is merged only when
     * onlyDate is true, and an empty list always gets a default row.
     */
    private void updateLatest(boolean onlyDate) {
        synchronized (this) {
            boolean addNew = false;
            int currentCount = rows.size();
            if (currentCount > 0) {
                SlotSet curr = rows.get(currentCount - 1);
                // 交易日期是否改變 增加一筆
                if (curr.slots[0].value < date) {
                    // The field chosen here only gates row creation; it is not copied into the
                    // row.
                    int fieldCode = 1;
                    if (101 == this.category) {
                        fieldCode = 0;
                    } else {
                        fieldCode = 1;
                    }
                    if (dataSource.getField(fieldCode).isSet == true) {
                        addNew = true;
                    }
                } else {
                    if (onlyDate) {
                        fillRow(curr);
                    }
                }
            } else {
                addNew = true;
            }
            if (addNew == true) {
                addDefaultRow();
            }
        }
    }

    /**
     * Replays every quoteFeed record through appendBar, with the record's slot 5 as the volume to
     * add. This happens only when the list is empty or when the last row's selected value differs
     * from the current date. appendBar takes the bar length from periodMinutes.
     */
    private void fillFromFeed(int period) {
        int currentCount = rows.size();
        boolean newItem = false;
        if (currentCount > 0) {
            if (rows.get(currentCount - 1).selected == date) {
                newItem = false;
            } else {
                newItem = true;
            }
        } else {
            newItem = true;
        }
        if (newItem == true) {
            for (int i = 0; i < quoteFeed.getCount(); ++i) {
                SixSlotRecord m = quoteFeed.getItem(i);
                Slot d = m.slots[5];
                appendBar(m, d);
            }
        }
    }

    /**
     * Month path. The MM digits of the last row's date and the current date are compared (yyyyMMdd
     * / 100 % 100). A newer date in another month appends a row, while one in the same month
     * merges into the last row. Before that merge, the row's volume and cumulative are saved as
     * backupA and backupB, and fillRow writes the saved values plus today's figures. fillRow also
     * sets the row date to today, so later calls that day skip this branch and reuse the saved
     * base.
     */
    private void updateByTime(boolean onlyDate) {
        synchronized (this) {
            int currentCount = rows.size();
            boolean addNew = false;
            if (currentCount > 0) {
                SlotSet curr = rows.get(currentCount - 1);
                // The cast applies before the division, so a yyyyMMdd stored as a double yields
                // its MM digits after the modulo.
                int lastTime = (int) curr.slots[0].value / 100;
                lastTime %= 100;
                int currTime = date / 100;
                currTime %= 100;
                // 日期較新時，月份不同則新增一筆，否則累加至最後一筆
                if ((int) curr.slots[0].value < date) {
                    int fieldCode = 0;
                    if (101 == this.category) {
                        fieldCode = 0;
                    } else {
                        fieldCode = 1;
                    }
                    if (dataSource.getField(fieldCode).isSet == true) {
                        if (lastTime != currTime) {
                            addNew = true;
                        } else {
                            // The last row's volume and total are recaptured each time a new day
                            // joins the month, as the base that fillRow adds to.
                            backupA = null;
                            backupB = null;
                            if (backupA == null && backupB == null) {
                                backupA = new Slot(curr.slots[5]);
                                backupB = new Slot(curr.slots[6]);
                            }
                            fillRow(curr);
                        }
                    }
                } else {
                    if (onlyDate == true) {
                        fillRow(curr);
                    }
                }
            } else {
                addNew = true;
            }
            if (addNew == true) {
                addDefaultRow();
            }
        }
    }

    /**
     * Week path. Like the month path, it uses sameWeek and the carry slots. The live-field choice
     * is keyed on type rather than category here. When rows exist and the field is unset, nothing
     * happens at all, not even a same-day merge.
     */
    private void updateByWeek(boolean onlyDate) {
        synchronized (this) {
            boolean addNew = false;
            if (rows.size() > 0) {
                int fieldCode = 1;
                if (101 == this.type) {
                    fieldCode = 0;
                } else {
                    fieldCode = 1;
                }
                if (dataSource.getField(fieldCode).isSet == true) {
                    int currentCount = rows.size();
                    SlotSet curr = rows.get(currentCount - 1);
                    int lastDate = (int) curr.slots[0].value;
                    if (lastDate == date) {
                        if (onlyDate) {
                            fillRow(curr);
                        }
                    } else {
                        // Calendar.getInstance carries the current time of day; set replaces only
                        // year, month and day, which is all WEEK_OF_YEAR depends on here.
                        Calendar last = Calendar.getInstance();
                        Calendar currDate = Calendar.getInstance();
                        last.set(lastDate / 10000, (lastDate / 100) % 100 - 1, lastDate % 100);
                        currDate.set(date / 10000, (date / 100) % 100 - 1, date % 100);
                        // A different calendar week appends a row; the same week merges this day
                        // into the last row.
                        if (!sameWeek(last, currDate)) {
                            addNew = true;
                        } else {
                            // The carry slots are recaptured from the last row each time a new day
                            // joins the week.
                            carryA = null;
                            carryB = null;
                            if (carryA == null && carryB == null) {
                                carryA = new Slot(curr.slots[5]);
                                carryB = new Slot(curr.slots[6]);
                            }
                            fillRow(curr);
                        }
                    }
                }
            } else {
                addNew = true;
            }
            if (addNew == true) {
                addDefaultRow();
            }
        }
    }

    /**
     * Chooses the field-code list to request for this type. Extended symbols of types other than
     * 16, 21 and 122 get an empty list, as do unlisted non-extended types, and start2 then sends
     * no request.
     */
    private ArrayList<Integer> requiredFields(int period) {
        if (this.extended == true) {
            if (this.type == 16) {
                return typeCodesExtended(period);
            } else if (this.type == 21) {
                return typeCodesBasic(period);
            } else if (this.type == 122) {
                return typeCodesExtended(period);
            }
        } else {
            // Types 1 and 8 are tested before the chain so they return the default list regardless
            // of the later branches.
            if ((this.type == 1) || (this.type == 8)) {
                return typeCodesDefault(period);
            }
            if (this.type == 101) {
                return typeCodesOpen(period);
            } else if ((this.type == 106) || (this.type == 109)) {
                return typeCodesDefault(period);
            } else if (this.type == 122) {
                return typeCodesSpecial(period);
            } else if ((this.type == 21) || (this.type == 22)) {
                return typeCodesBasic(period);
            } else {
                switch (this.type) {
                case 14: {
                    return typeCodesDefault(period);
                }
                case 15: {
                    return typeCodesBasic(period);
                }
                case 16: {
                    return typeCodesSpecial(period);
                }
                default: {
                }
                }
            }
        }
        return new ArrayList<Integer>();
    }

    /**
     * Every builder starts with the same base codes and adds 143 only for minute periods 3 to 8;
     * this one adds 206 for periods 0 to 2.
     */
    private ArrayList<Integer> typeCodesDefault(int period) {
        ArrayList<Integer> requiredFields = new ArrayList<Integer>();

        requiredFields.add(144);

        if (period >= 3 && period < 9) {
            requiredFields.add(143);
        }

        requiredFields.add(126);
        requiredFields.add(127);
        requiredFields.add(130);
        requiredFields.add(131);
        requiredFields.add(404);

        if (period >= 0 && period < 3) {
            requiredFields.add(206);
        }

        return requiredFields;
    }

    /**
     * Produces the same list as typeCodesOpen: base codes plus 423 for periods 0 to 2.
     */
    private ArrayList<Integer> typeCodesSpecial(int period) {
        ArrayList<Integer> requiredFields = new ArrayList<Integer>();

        requiredFields.add(144);

        if (period >= 3 && period < 9) {
            requiredFields.add(143);
        }

        requiredFields.add(126);
        requiredFields.add(127);
        requiredFields.add(130);
        requiredFields.add(131);
        requiredFields.add(404);

        if (period >= 0 && period < 3) {
            requiredFields.add(423);
        }

        return requiredFields;
    }

    /**
     * Adds 423 for every period, and 530 and 531 for period 0 only.
     */
    private ArrayList<Integer> typeCodesExtended(int period) {
        ArrayList<Integer> requiredFields = new ArrayList<Integer>();

        requiredFields.add(144);

        if (period >= 3 && period < 9) {
            requiredFields.add(143);
        }

        requiredFields.add(126);
        requiredFields.add(127);
        requiredFields.add(130);
        requiredFields.add(131);
        requiredFields.add(404);
        requiredFields.add(423);

        if (period == 0) {
            requiredFields.add(530);
            requiredFields.add(531);
        }

        return requiredFields;
    }

    /**
     * Base codes only, with 143 for minute periods.
     */
    private ArrayList<Integer> typeCodesBasic(int period) {
        ArrayList<Integer> requiredFields = new ArrayList<Integer>();

        requiredFields.add(144);

        if (period >= 3 && period < 9) {
            requiredFields.add(143);
        }

        requiredFields.add(126);
        requiredFields.add(127);
        requiredFields.add(130);
        requiredFields.add(131);
        requiredFields.add(404);

        return requiredFields;
    }

    /**
     * Same list as typeCodesSpecial.
     */
    private ArrayList<Integer> typeCodesOpen(int period) {
        ArrayList<Integer> requiredFields = new ArrayList<Integer>();

        requiredFields.add(144);

        if (period >= 3 && period < 9) {
            requiredFields.add(143);
        }

        requiredFields.add(126);
        requiredFields.add(127);
        requiredFields.add(130);
        requiredFields.add(131);
        requiredFields.add(404);

        if (period >= 0 && period < 3) {
            requiredFields.add(423);
        }

        return requiredFields;
    }


    /**
     * Result of findSession, all in minutes of the day. slotTime is the end of the bar the time
     * falls in, and slotStart is the first period boundary at or after the session start. slotEnd
     * is the session end and slotIndex the session's position in the table. A value of -1 in
     * slotTime or slotStart means no session matched.
     */
    class SlotRange {
        int slotTime;
        int slotStart;
        int slotEnd;
        int slotIndex;
    }

    /**
     * Bar length in minutes for the minute codes; -1 for codes 0 to 2 and unknown codes, which
     * resample takes as "leave unchanged". refresh writes out the same mapping for its
     * fillFromFeed calls.
     */
    private int periodMinutes() {
        switch (this.period) {
        case 3:
            return 30;
        case 4:
            return 5;
        case 5:
            return 15;
        case 6:
            return 60;
        case 7:
            return 1;
        case 8:
            return 3;
        default:
            return -1;
        }
    }

    /**
     * Builds a width-128 yyyyMMddHHmm00 value from a yyyyMMdd date slot and an HHMMSS time slot,
     * dropping the seconds.
     */
    private void setTimestamp(Slot dataDate, Slot dataTime, Slot field) {
        field.isSet = true;
        field.kind = 0;
        int time = (int) dataTime.value / 100;
        time = (time / 100) * 60 + (time % 100);
        // A time of 24:00 or later is folded back: 243000 gives 2430, which is 1470 minutes, minus
        // 1440 = 30, so 003000 is stamped; the date is not advanced.
        if (time >= (24 * 60)) {
            time -= (24 * 60);
        }
        time = (time / 60) * 10000 + (time % 60) * 100;
        field.value = dataDate.value * 1000000 + time;
        field.width = 128;
    }

    /**
     * Modes outside 0 to 8 are rejected before rows are touched. Otherwise rows are cleared first,
     * so a type with no loader leaves the list empty and returns false.
     */
    private boolean loadData(TripleListData raw) {
        if (raw.mode >= 9 || raw.mode < 0) {
            return false;
        }
        synchronized (this) {
            // The loaders run under this monitor; attachRates takes the same monitor again, which
            // Java's reentrant locking allows.
            rows.clear();
            if (this.extended == true) {
                if (this.type == 16) {
                    return loadAndCompute(raw);
                } else if (this.type == 21) {
                    return loadWithFlag(raw);
                } else if (this.type == 122) {
                    return loadAndCompute(raw);
                }
            } else {
                if ((this.type == 1) || (this.type == 8) || (this.type == 14)) {
                    return loadBasic(raw);
                }
                if ((this.type == 16) || (this.type == 101)) {
                    return loadAndCompute(raw);
                } else if ((this.type == 106) || (this.type == 109)) {
                    return loadBasic(raw);
                } else if (this.type == 122) {
                    return loadAndCompute(raw);
                } else if ((this.type == 21) || (this.type == 22)) {
                    return loadWithFlag(raw);
                }
            }
        }
        return false;
    }

    /**
     * Turns each record of raw.end slots into a SlotSet. The n-th record takes the n-th triple
     * when one exists; otherwise the row keeps its defaults. The Slot objects are shared with raw,
     * not copied.
     */
    private boolean loadBasic(TripleListData raw) {
        int triple = 0;
        for (int i = 0; i < raw.sources.size(); i += raw.end) {
            SlotSet curr = new SlotSet();
            if (raw.triples != null && triple < raw.triples.size()) {
                curr.baseIndex = raw.triples.get(triple).first;
                curr.selected = raw.triples.get(triple).second;
                curr.mode = raw.triples.get(triple).third;
            }
            triple++;
            // 分鐘線：日期與時間合併為單一欄位
            if (raw.mode >= 3 && raw.mode < 9) {
                // Minute modes 3 to 8 fold date and time into slot 0 and shift the prices one
                // position left; other modes copy the first seven slots as they are.
                setTimestamp(raw.sources.get(i + 0), raw.sources.get(i + 1), curr.slots[0]);
                curr.slots[1] = raw.sources.get(i + 2);
                curr.slots[2] = raw.sources.get(i + 3);
                curr.slots[3] = raw.sources.get(i + 4);
                curr.slots[4] = raw.sources.get(i + 5);
                curr.slots[5] = raw.sources.get(i + 6);
                // For non-extended minute data slot 6 is marked unset, so slot 5 is the only
                // volume.
                if (this.extended == true) {
                    curr.slots[6] = raw.sources.get(i + 7);
                } else {
                    curr.slots[6].isSet = false;
                }
            } else {
                for (int j = 0; j < 7; ++j) {
                    curr.slots[j] = raw.sources.get(i + j);
                }
            }
            // Width-8 slots take the symbol's decimals as their fraction digits, overriding the
            // kind that came with the reply.
            for (int j = 0; j < 7; ++j) {
                if (curr.slots[j].width == 8) {
                    curr.slots[j].kind = this.decimals;
                }
            }
            rows.add(curr);
        }
        return true;
    }

    /**
     * 載入資料後附加還原比例
     */
    private boolean loadAndCompute(TripleListData raw) {
        // Builds rows the same way as loadBasic, then fixes width-32 slots to two fraction digits
        // and runs attachRates once all rows exist.
        int triple = 0;
        for (int i = 0; i < raw.sources.size(); i += raw.end) {
            SlotSet curr = new SlotSet();
            if (raw.triples != null && triple < raw.triples.size()) {
                curr.baseIndex = raw.triples.get(triple).first;
                curr.selected = raw.triples.get(triple).second;
                curr.mode = raw.triples.get(triple).third;
            }
            triple++;
            // 分鐘線：日期與時間合併為單一欄位
            if (raw.mode >= 3 && raw.mode < 9) {
                setTimestamp(raw.sources.get(i + 0), raw.sources.get(i + 1), curr.slots[0]);
                curr.slots[1] = raw.sources.get(i + 2);
                curr.slots[2] = raw.sources.get(i + 3);
                curr.slots[3] = raw.sources.get(i + 4);
                curr.slots[4] = raw.sources.get(i + 5);
                curr.slots[5] = raw.sources.get(i + 6);
                if (this.extended == true) {
                    curr.slots[6] = raw.sources.get(i + 7);
                } else {
                    curr.slots[6].isSet = false;
                }
            } else {
                for (int j = 0; j < 7; ++j) {
                    curr.slots[j] = raw.sources.get(i + j);
                }
            }
            for (int j = 0; j < 7; ++j) {
                if (curr.slots[j].width == 8) {
                    curr.slots[j].kind = this.decimals;
                } else if (curr.slots[j].width == 32) {
                    curr.slots[j].kind = 2;
                }
            }
            rows.add(curr);
        }
        // Rates are attached only after every row is present, because attachRates walks rows and
        // scale entries together in one pass.
        attachRates();
        return true;
    }

    /**
     * 只取前六個欄位，載入後附加還原比例
     */
    private boolean loadWithFlag(TripleListData raw) {
        // Daily modes copy only six slots, and the decimals fix-up covers slots 0 to 5. In minute
        // modes slot 6 is marked unset only for non-extended data; otherwise it keeps the new
        // SlotSet's own value.
        int triple = 0;
        for (int i = 0; i < raw.sources.size(); i += raw.end) {
            SlotSet curr = new SlotSet();
            if (raw.triples != null && triple < raw.triples.size()) {
                curr.baseIndex = raw.triples.get(triple).first;
                curr.selected = raw.triples.get(triple).second;
                curr.mode = raw.triples.get(triple).third;
            }
            triple++;
            // 分鐘線：日期與時間合併為單一欄位
            if (raw.mode >= 3 && raw.mode < 9) {
                setTimestamp(raw.sources.get(i + 0), raw.sources.get(i + 1), curr.slots[0]);
                curr.slots[1] = raw.sources.get(i + 2);
                curr.slots[2] = raw.sources.get(i + 3);
                curr.slots[3] = raw.sources.get(i + 4);
                curr.slots[4] = raw.sources.get(i + 5);
                curr.slots[5] = raw.sources.get(i + 6);
                if (this.extended == false) {
                    curr.slots[6].isSet = false;
                }
            } else {
                for (int j = 0; j < 6; ++j) {
                    curr.slots[j] = raw.sources.get(i + j);
                }
            }
            for (int j = 0; j < 6; ++j) {
                if (curr.slots[j].width == 8) {
                    curr.slots[j].kind = this.decimals;
                }
            }
            rows.add(curr);
        }
        attachRates();
        return true;
    }

    /**
     * Finds the first session in conf that contains `time` and places the time in a bar of
     * `period` minutes ending on a period boundary. Example with period 30 and session 08:45 to
     * 13:45 (525 to 825): 09:00 (540) gives (539/30)*30+30 = 540, so a time exactly on a boundary
     * closes that bar. 13:44 gives 840, which is clamped to the session end 825. slotStart is 525
     * rounded up to 540.
     */
    private SlotRange findSession(OffsetTable conf, int time, int period) {
        SlotRange output = new SlotRange();
        output.slotTime = -1;
        output.slotStart = -1;
        output.slotEnd = -1;
        // With no table passed, the default quote table is fetched. If it is still missing or
        // empty, slotTime, slotStart and slotEnd stay -1 and slotIndex keeps Java's default of 0.
        if (conf == null) {
            conf = DraroVik.getInstance().getOrCreateQuote(this.category, this.market, this.code);
        }
        if (conf != null && conf.count > 0) {
            for (int i = 0; i < conf.count; ++i) {
                int beginTime = conf.keys[i] % 1440;
                int endTime = conf.values[i] % 1440;
                int timeFrom = time % 1440;
                while (endTime < beginTime) {
                    endTime += 1440;
                }
                while (timeFrom < beginTime) {
                    timeFrom += 1440;
                }
                if (timeFrom >= beginTime && timeFrom <= endTime) {
                    output.slotTime = ((timeFrom - 1) / period) * period + period;
                    if (output.slotTime > endTime) {
                        output.slotTime = endTime;
                    }

                    // Rounds the session start up to a period boundary; a start already on a
                    // boundary is kept.
                    int temp = (beginTime / period) * period;
                    if (beginTime % period != 0) {
                        temp += period;
                    }
                    output.slotStart = temp;

                    // slotTime is folded into the day only after it is clamped, so a night bar's
                    // end is compared in unwrapped minutes first.
                    output.slotTime = output.slotTime % (24 * 60);
                    output.slotIndex = i;
                    output.slotEnd = endTime % (24 * 60);
                    break;
                }
            }
        }
        return output;
    }

    // 設定目前交易日期
    public void setDate(int date) {
        this.date = date;
    }

    /**
     * True while a request is pending (1) or after a reply has been applied (2).
     */
    boolean isActive() {
        return ((1 == this.status) || (2 == this.status));
    }

    public boolean isExtended() {
        return this.extended;
    }

    /**
     * @return 類型16且代碼為#001或#026時回傳true
     */
    public boolean isIndexSymbol() {
        // Requires extended as well as type 16 before the code comparison.
        if (this.type == 16 && this.extended == true) {
            if (this.code.equals("#001") || this.code.equals("#026")) {
                return true;
            }
        }
        return false;
    }

    public byte getUnit() {
        return this.unit;
    }

    public byte getType() {
        return this.type;
    }

    public int getPeriod() {
        return this.period;
    }

    /**
     * Shows the scale that attachRates stored for the row; an out-of-range row gives "-".
     */
    public String getScaleText(int row) {
        return (row >= 0 && row < rows.size()) ? String.valueOf(rows.get(row).scale) : "-";
    }

    // 原始價格，分數以分數形式顯示
    public String formatValue(int row, int codeAt) {
        // Always asks for fraction text when the unit allows it.
        return formatCell(row, codeAt, true);
    }

    // 原始價格
    public String formatCell(int row, int codeAt, boolean convertFraction) {
        // codeAt picks the column: 2 volume, 3 latest, 9 execution, 10 high and 11 low. 6 and 7
        // are the change and percentage change against the previous row's latest. 32 is date/time,
        // 67 scale, and 34 and 51 cumulative. Unset source slots and unknown codes give "-".
        String output = "-";
        if (row < 0 || row >= rows.size()) {
            return output;
        }
        Slot curr = null;
        SlotSet found = rows.get(row);
        switch (codeAt) {
        case 2: {
            // 現量
            if (found.slots[5].isSet == false) {
                return output;
            }
            // Volume and cumulative leave the switch and are formatted after it; all other cases
            // return from inside.
            format.setMaximumFractionDigits(found.slots[5].kind);
            format.setMinimumFractionDigits(found.slots[5].kind);
            curr = found.slots[5];
            break;
        }
        case 3: {
            // 最新
            if (found.slots[2].isSet == false) {
                return output;
            }
            // Digits of 99 mean variable precision: up to five fraction digits, none forced, and
            // setScale(99) then leaves the value practically unrounded.
            byte digits = digitsOf(found.slots[2]);
            if (digits != 99) {
                format.setMaximumFractionDigits(digits);
                format.setMinimumFractionDigits(digits);
            } else {
                format.setMaximumFractionDigits(5); // 最大精度(與預設精度相同)
                format.setMinimumFractionDigits(0); // 最小精度
            }
            BigDecimal bigLatest = BigDecimal.valueOf(found.slots[2].value);
            // Rounding half-up through BigDecimal before formatting keeps the formatter's own
            // half-even rounding out of play; e.g. 2.345 at two digits becomes 2.35.
            double roundDouble = bigLatest.setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
            output = format.format(roundDouble);
            // 傳入參數為true才以分數顯示
            if (true == FractionFormatter.isFractionCode((short) this.unit) && true == convertFraction) {
                // The fraction text is built from the unrounded value, not from roundDouble.
                MixedNumber num = FractionFormatter.formatDouble(found.slots[2].value, (short) this.unit);
                if (null != num) {
                    output = num.toDisplayText();
                }
            }
            return output;
        }
        case 10: {
            // 最高
            if (found.slots[3].isSet == false) {
                return output;
            }
            byte digits = digitsOf(found.slots[3]);
            if (digits != 99) {
                format.setMaximumFractionDigits(digits);
                format.setMinimumFractionDigits(digits);
            } else {
                format.setMaximumFractionDigits(5); // 最大精度(與預設精度相同)
                format.setMinimumFractionDigits(0); // 最小精度
            }
            BigDecimal bigHigh = BigDecimal.valueOf(found.slots[3].value);
            double roundDouble2 = bigHigh.setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
            output = format.format(roundDouble2);
            // 傳入參數為true才以分數顯示
            if (true == FractionFormatter.isFractionCode((short) this.unit) && true == convertFraction) {
                MixedNumber num = FractionFormatter.formatDouble(found.slots[3].value, (short) this.unit);
                if (null != num) {
                    output = num.toDisplayText();
                }
            }
            return output;
        }
        case 9: {
            // 成交
            if (found.slots[1].isSet == false) {
                return output;
            }
            byte digits1 = digitsOf(found.slots[1]);
            if (digits1 != 99) {
                format.setMaximumFractionDigits(digits1);
                format.setMinimumFractionDigits(digits1);
            } else {
                format.setMaximumFractionDigits(5); // 最大精度(與預設精度相同)
                format.setMinimumFractionDigits(0); // 最小精度
            }
            BigDecimal bigExecution = BigDecimal.valueOf(found.slots[1].value);
            double roundDouble1 = bigExecution.setScale(digits1, BigDecimal.ROUND_HALF_UP).doubleValue();
            output = format.format(roundDouble1);
            if (true == FractionFormatter.isFractionCode((short) this.unit) && true == convertFraction) {
                MixedNumber num = FractionFormatter.formatDouble(found.slots[1].value, (short) this.unit);
                if (null != num) {
                    output = num.toDisplayText();
                }
            }
            return output;
        }
        case 11: {
            // 最低
            if (found.slots[4].isSet == false) {
                return output;
            }
            byte digits2 = digitsOf(found.slots[4]);
            if (digits2 != 99) {
                format.setMaximumFractionDigits(digits2);
                format.setMinimumFractionDigits(digits2);
            } else {
                format.setMaximumFractionDigits(5); // 最大精度(與預設精度相同)
                format.setMinimumFractionDigits(0); // 最小精度
            }
            BigDecimal bigLow = BigDecimal.valueOf(found.slots[4].value);
            double roundDouble3 = bigLow.setScale(digits2, BigDecimal.ROUND_HALF_UP).doubleValue();
            output = format.format(roundDouble3);
            if (true == FractionFormatter.isFractionCode((short) this.unit) && true == convertFraction) {
                MixedNumber num = FractionFormatter.formatDouble(found.slots[4].value, (short) this.unit);
                if (null != num) {
                    output = num.toDisplayText();
                }
            }
            return output;
        }
        case 6: {
            // 漲跌量
            SlotSet previous = (row < 1) ? found : rows.get(row - 1);
            // The first row is compared with itself, so its change is zero.
            if (found.slots[2].isSet == false) {
                return output;
            }
            if (previous.slots[2].isSet == false) {
                return output;
            }
            BigDecimal bigChange = BigDecimal.valueOf(found.slots[2].value - previous.slots[2].value);
            // The change's digits go through roundDigits, so type 21 applies its own rule to the
            // difference.
            byte digits = roundDigits(codeAt, bigChange.doubleValue(), found.slots[2].kind, 0);
            double roundDouble = bigChange.setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
            if (digits != 99) {
                format.setMaximumFractionDigits(digits);
                format.setMinimumFractionDigits(digits);
            } else {
                format.setMaximumFractionDigits(5); // 最大精度(與預設精度相同)
                format.setMinimumFractionDigits(0); // 最小精度
            }
            output = format.format(roundDouble);
            if (true == FractionFormatter.isFractionCode((short) this.unit) && true == convertFraction) {
                MixedNumber num = FractionFormatter.formatDouble((found.slots[2].value - previous.slots[2].value), (short) this.unit);
                if (null != num) {
                    output = num.toDisplayText();
                }
            }
            return output;
        }
        case 7: {
            // 漲跌幅
            SlotSet previous = (row < 1) ? found : rows.get(row - 1);
            // Example: previous latest 50, current 51 gives 1/50*100 = 2, shown as "2.00%" at two
            // digits. Row 0, an unchanged price or a previous latest of 0 all round to 0, and the
            // cell then shows "-".
            if (found.slots[2].isSet) {
                if (previous.slots[2].isSet == false) {
                    return output;
                }
                double bottom = previous.slots[2].value;
                BigDecimal bigRate = null;
                if (bottom != 0.0) {
                    bigRate = BigDecimal.valueOf((found.slots[2].value - bottom) / bottom * 100.0);
                } else {
                    bigRate = BigDecimal.valueOf(0L);
                }
                byte digits = roundDigits(codeAt, bigRate.doubleValue(), found.slots[2].kind, 0);
                double roundDouble = bigRate.setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
                if (digits != 99) {
                    format.setMaximumFractionDigits(digits);
                    format.setMinimumFractionDigits(digits);
                } else {
                    format.setMaximumFractionDigits(5); // 最大精度(與預設精度相同)
                    format.setMinimumFractionDigits(0); // 最小精度
                }
                if (roundDouble != 0) {
                    return format.format(roundDouble) + "%";
                }
            }
            return output;
        }
        case 32: {
            // 日期時間
            if (found.slots[0].width == 128) {
                // Width 128 marks the combined timestamp from setTimestamp or appendBar; e.g. a
                // time part of 93000 prints as 09:30:00.
                int datePart = (int) (found.slots[0].value / 1000000);
                int timePart = (int) (found.slots[0].value % 1000000);
                return String.format(Locale.TAIWAN, "%04d/%02d/%02d %02d:%02d:%02d", datePart / 10000, (datePart / 100) % 100, datePart % 100, timePart / 10000,
                        (timePart / 100) % 100, timePart % 100);
            }
            int datePart = (int) (found.slots[0].value);
            return String.format(Locale.TAIWAN, "%04d/%02d/%02d", datePart / 10000, (datePart / 100) % 100, datePart % 100);
        }
        case 67: {
            // 還原比例
            double scale = (!found.slots[7].isSet) ? 1.0 : found.slots[7].value;
            // An unset rate slot shows 1.0. The text comes from String.valueOf of the rounded
            // value, so the six digits set on the formatter are not applied and 1.5 prints as
            // "1.5".
            format.setMaximumFractionDigits(6);
            format.setMinimumFractionDigits(6);
            BigDecimal bigScale = BigDecimal.valueOf(scale);
            double roundDouble = bigScale.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
            return String.valueOf(roundDouble);
        }
        case 34:
        case 51: {
            // 累計
            if (found.slots[6].isSet == false) {
                // Same unset check as volume; the digits come from the cumulative slot's own kind.
                return output;
            }
            format.setMaximumFractionDigits(found.slots[6].kind);
            format.setMinimumFractionDigits(found.slots[6].kind);
            curr = found.slots[6];
            break;
        }
        default:
            return output;
        }
        // Only cases 2, 34 and 51 reach this line, and each has set curr and the fraction digits.
        output = format.format(curr.value);
        return output;
    }

    /**
     * Adjusted counterpart of formatValue, always asking for fraction text.
     */
    public String formatRate(int row, int codeAt) {
        return formatRateCell(row, codeAt, true);
    }

    /**
     * <B>formatRateCell</B> 取得還原後字串<br>
     *
     * @param row
     * row索引
     * @param codeAt
     * 欄位代碼
     * @param convertFraction
     * true -> 分數則返回帶特殊文字的分數<br>
     * false -> 分數則僅返回小數
     */
    public String formatRateCell(int row, int codeAt, boolean convertFraction) {
        // Adjusted prices are the raw value times the row's rate in slot 7. The adjusted path is
        // taken only when that slot exists and either carries id 67 or the column is 6 or 7.
        // Otherwise the cell comes from formatValue, which passes true for fraction text
        // regardless of convertFraction here.
        String output = "-";
        if (row < 0 || row >= rows.size()) {
            return output;
        }
        SlotSet match = rows.get(row);
        if (match.slots[7] == null || (match.slots[7].id != 67 && codeAt != 7 && codeAt != 6)) {
            return formatValue(row, codeAt);
        }
        double rate = match.slots[7].value;

        byte digits = 0;
        double value = 0.00;
        double roundDouble = 0;
        BigDecimal bigResult = null;
        MixedNumber num = null;
        SlotSet previous = null;

        switch (codeAt) {
        case 9:
            if (match.slots[1].isSet == false) {
                return output;
            }
            // Adjusted cells use the slot's kind directly rather than digitsOf.
            digits = match.slots[1].kind;
            if (digits != 99) {
                format.setMaximumFractionDigits(digits);
                format.setMinimumFractionDigits(digits);
            } else {
                format.setMaximumFractionDigits(5); // 最大精度(與預設精度相同)
                format.setMinimumFractionDigits(0); // 最小精度
            }
            bigResult = BigDecimal.valueOf(match.slots[1].value * rate);
            roundDouble = bigResult.setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
            output = format.format(roundDouble);
            // 傳入參數為true才以分數顯示
            if (true == FractionFormatter.isFractionCode((short) this.unit) && true == convertFraction) {
                num = FractionFormatter.formatDouble(bigResult.doubleValue(), (short) this.unit);
                if (null != num) {
                    output = num.toDisplayText();
                }
            }
            return output;
        case 10:
            if (match.slots[3].isSet == false) {
                return output;
            }
            digits = match.slots[3].kind;
            if (digits != 99) {
                format.setMaximumFractionDigits(digits);
                format.setMinimumFractionDigits(digits);
            } else {
                format.setMaximumFractionDigits(5); // 最大精度(與預設精度相同)
                format.setMinimumFractionDigits(0); // 最小精度
            }

            bigResult = BigDecimal.valueOf(match.slots[3].value * rate);
            roundDouble = bigResult.setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
            output = format.format(roundDouble);
            // 傳入參數為true才以分數顯示
            if (true == FractionFormatter.isFractionCode((short) this.unit) && true == convertFraction) {
                num = FractionFormatter.formatDouble(bigResult.doubleValue(), (short) this.unit);
                if (null != num) {
                    output = num.toDisplayText();
                }
            }
            return output;
        case 11:
            if (match.slots[4].isSet == false) {
                return output;
            }
            digits = match.slots[4].kind;
            if (digits != 99) {
                format.setMaximumFractionDigits(digits);
                format.setMinimumFractionDigits(digits);
            } else {
                format.setMaximumFractionDigits(5); // 最大精度(與預設精度相同)
                format.setMinimumFractionDigits(0); // 最小精度
            }

            bigResult = BigDecimal.valueOf(match.slots[4].value * rate);
            roundDouble = bigResult.setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
            output = format.format(roundDouble);
            // 傳入參數為true才以分數顯示
            if (true == FractionFormatter.isFractionCode((short) this.unit) && true == convertFraction) {
                num = FractionFormatter.formatDouble(bigResult.doubleValue(), (short) this.unit);
                if (null != num) {
                    output = num.toDisplayText();
                }
            }
            return output;
        // A previous row whose rate value is 0 falls back to the unadjusted change, and a current
        // rate of 0 counts as 1. Example: previous 100 at rate 0.5 and current 52 at rate 1 give
        // 52 - 50 = 2.
        case 6: // 最新價減掉前一列的最新價
            previous = (row < 1) ? match : rows.get(row - 1);
            value = previous.slots[7].value;
            if (value == 0.00) {
                return formatValue(row, codeAt);
            }
            rate = rate == 0.00 ? 1.00 : rate;
            if (!match.slots[2].isSet || !previous.slots[2].isSet) {
                return output;
            }
            digits = match.slots[2].kind;
            if (digits != 99) {
                format.setMaximumFractionDigits(digits);
                format.setMinimumFractionDigits(digits);
            } else {
                format.setMaximumFractionDigits(5); // 最大精度(與預設精度相同)
                format.setMinimumFractionDigits(0); // 最小精度
            }
            bigResult = BigDecimal.valueOf((match.slots[2].value * rate) - (previous.slots[2].value * value));
            roundDouble = bigResult.setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
            output = format.format(roundDouble);
            // 傳入參數為true才以分數顯示
            if (true == FractionFormatter.isFractionCode((short) this.unit) && true == convertFraction) {
                num = FractionFormatter.formatDouble(bigResult.doubleValue(), (short) this.unit);
                if (null != num) {
                    output = num.toDisplayText();
                }
            }
            return output;
        case 3:
            if (match.slots[2].isSet == false) {
                return output;
            }
            digits = match.slots[2].kind;
            if (digits != 99) {
                format.setMaximumFractionDigits(digits);
                format.setMinimumFractionDigits(digits);
            } else {
                format.setMaximumFractionDigits(5); // 最大精度(與預設精度相同)
                format.setMinimumFractionDigits(0); // 最小精度
            }

            bigResult = BigDecimal.valueOf(match.slots[2].value * rate);
            roundDouble = bigResult.setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
            output = format.format(roundDouble);
            // 傳入參數為true才以分數顯示
            if (true == FractionFormatter.isFractionCode((short) this.unit) && true == convertFraction) {
                num = FractionFormatter.formatDouble(bigResult.doubleValue(), (short) this.unit);
                if (null != num) {
                    output = num.toDisplayText();
                }
            }
            return output;
        case 7: // 漲跌幅
            previous = (row < 1) ? match : rows.get(row - 1);
            // Unlike case 6, a previous rate of 0 is treated as 1 rather than falling back. With
            // the numbers above, (52 - 50) / 50 * 100 = 4, shown as "4.00%" at two digits; a zero
            // result shows "-".
            double lastRate = 1.0;
            if (previous.slots[7].value != 0.0) {
                lastRate = previous.slots[7].value;
            }
            rate = rate == 0.00 ? 1.00 : rate;
            if (match.slots[2].isSet && previous.slots[2].isSet) {
                digits = match.slots[2].kind;
                if (digits != 99) {
                    format.setMaximumFractionDigits(digits);
                    format.setMinimumFractionDigits(digits);
                } else {
                    format.setMaximumFractionDigits(5); // 最大精度(與預設精度相同)
                    format.setMinimumFractionDigits(0); // 最小精度
                }
                value = previous.slots[2].value * lastRate;
                if (value != 0.00) {
                    bigResult = BigDecimal.valueOf((match.slots[2].value * rate - value) / value * 100.0);
                } else {
                    bigResult = BigDecimal.valueOf(0L);
                }
                roundDouble = bigResult.setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
                if (roundDouble != 0) {
                    return format.format(roundDouble) + "%";
                }
            }
            return output;
        default:
            return formatValue(row, codeAt);
        }
    }

    /**
     * 取得原始的未格式化數值
     */
    public double getNumericValue(int row, int codeAt) {

        // Returns raw slot values by the same column codes as formatCell without checking isSet
        // for plain columns; out-of-range rows and unknown codes give 0.0.
        double output = 0.0;
        if (row < 0 || row >= rows.size()) {
            return output;
        }
        Slot y = null;
        SlotSet last = null;
        SlotSet found = rows.get(row);
        byte digits = 0;
        switch (codeAt) {
        case 2: // 現量
            y = found.slots[5];
            break;
        case 3: // 最新
            y = found.slots[2];
            break;
        case 6: { // 漲跌量
            last = (row < 1) ? found : rows.get(row - 1);
            // The change is rounded through the shared formatter, and its text is handed to
            // NumberUtil.getSymbol, whose result is returned.
            digits = found.slots[2].kind;
            if (digits != 99) {
                format.setMaximumFractionDigits(digits);
                format.setMinimumFractionDigits(digits);
            } else {
                format.setMaximumFractionDigits(5); // 最大精度(與預設精度相同)
                format.setMinimumFractionDigits(0); // 最小精度
            }
            BigDecimal bigChange = BigDecimal.valueOf(found.slots[2].value - last.slots[2].value);
            double roundDouble = bigChange.setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
            String changeString = format.format(roundDouble);
            return NumberUtil.getSymbol(changeString);
        }
        case 7: { // 漲跌幅
            last = (row < 1) ? found : rows.get(row - 1);
            digits = found.slots[2].kind;
            if (digits != 99) {
                format.setMaximumFractionDigits(digits);
                format.setMinimumFractionDigits(digits);
            } else {
                format.setMaximumFractionDigits(5); // 最大精度(與預設精度相同)
                format.setMinimumFractionDigits(0); // 最小精度
            }
            // The percentage is rounded, formatted and parsed back, so the number carries display
            // precision; a previous latest of 0 yields 0.
            double lastPrice = last.slots[2].value;
            BigDecimal bigRate = null;
            if (lastPrice != 0.0) {
                bigRate = BigDecimal.valueOf((found.slots[2].value - lastPrice) / lastPrice * 100.0);
            } else {
                bigRate = BigDecimal.valueOf(0L);
            }
            double roundDouble = bigRate.setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
            return Double.parseDouble(format.format(roundDouble));
        }
        case 32: // 時間
            y = found.slots[0];
            break;
        case 34:
        case 51: // 累計
            y = found.slots[6];
            break;
        case 9: // 成交
            y = found.slots[1];
            break;
        case 10: // 最高
            y = found.slots[3];
            break;
        case 11: // 最低
            y = found.slots[4];
            break;
        default:
            return output;
        }
        output = y.value;
        return output;
    }

    /**
     * 取得還原後的未格式化數值
     */
    public double getNumericRate(int row, int codeAt) {

        // Numeric counterpart of formatRateCell with the same fallback rule; price columns return
        // value times rate without rounding.
        double output = 0;
        if (row < 0 || row >= rows.size()) {
            return output;
        }
        SlotSet match = rows.get(row);
        if (match.slots[7] == null || (match.slots[7].id != 67 && codeAt != 7 && codeAt != 6)) {
            return getNumericValue(row, codeAt);
        }
        double rate = match.slots[7].value;

        byte digits = 0;
        double value = 0.00;
        double roundDouble = 0;
        BigDecimal bigResult = null;

        switch (codeAt) {
        case 9:
            return match.slots[1].value * rate;
        case 10:
            return match.slots[3].value * rate;
        case 11:
            return match.slots[4].value * rate;
        case 6: { // 最新價減掉前一列的最新價
            SlotSet last = (row < 1) ? match : rows.get(row - 1);
            double lastRate = last.slots[7].value;
            if (lastRate == 0.0) {
                return getNumericValue(row, codeAt);
            }
            rate = rate == 0.00 ? 1.00 : rate;

            digits = match.slots[2].kind;
            if (digits != 99) {
                format.setMaximumFractionDigits(digits);
                format.setMinimumFractionDigits(digits);
            } else {
                format.setMaximumFractionDigits(5); // 最大精度(與預設精度相同)
                format.setMinimumFractionDigits(0); // 最小精度
            }

            bigResult = BigDecimal.valueOf((match.slots[2].value * rate) - (last.slots[2].value * lastRate));
            roundDouble = bigResult.setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();

            String changeString = format.format(roundDouble);
            return NumberUtil.getSymbol(changeString);
        }
        case 3:
            return match.slots[2].value * rate;
        case 7: { // 漲跌幅
            SlotSet last2 = (row < 1) ? match : rows.get(row - 1);
            double lastRate2 = last2.slots[7].value;
            // Unlike formatRateCell, case 7 here falls back to the raw value when the previous
            // rate is 0.
            if (lastRate2 == 0.00) {
                return getNumericValue(row, codeAt);
            }
            rate = rate == 0.00 ? 1.00 : rate;

            digits = match.slots[2].kind;
            if (digits != 99) {
                format.setMaximumFractionDigits(digits);
                format.setMinimumFractionDigits(digits);
            } else {
                format.setMaximumFractionDigits(5); // 最大精度(與預設精度相同)
                format.setMinimumFractionDigits(0); // 最小精度
            }

            value = last2.slots[2].value * lastRate2;
            if (value != 0) {
                bigResult = BigDecimal.valueOf((match.slots[2].value * rate - value) / value * 100.0);
            } else {
                bigResult = BigDecimal.valueOf(0L);
            }
            roundDouble = bigResult.setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
            return Double.parseDouble(format.format(roundDouble));
        }
        default:
            return getNumericValue(row, codeAt);
        }
    }

    // 取得資料筆數，載入中回傳0
    public int getCount() {
        // Blocks while loadData holds the monitor, so a caller never sees the size of a half-built
        // list.
        synchronized (this) {
            return (ready) ? 0 : rows.size();
        }
    }

    // 已收到即時資料，推進圖表
    public void appendBar(SixSlotRecord raw, Slot comparable) {
        // Merges one live minute record into the bars. It finds the record's bar by session, then
        // either extends the last bar or appends a new one after filling empty bars in the gap.
        // raw.slots[0] holds HHMMSS and slots 1 to 4 prices, and comparable is the volume to add.
        // Within this class it is reached through fillFromFeed, which refresh calls only for codes
        // 3 to 8.
        int period = periodMinutes();
        int time = (int) raw.slots[0].value / 100;
        int timeFrom = (time / 100) * 60 + (time % 100);
        OffsetTable parameter = DraroVik.getInstance().getOrCreateQuote(this.category, this.market, this.code);
        SlotRange result2 = findSession(parameter, timeFrom, period);
        // data might be wrong
        if (result2.slotStart == -1 || result2.slotTime == -1) {
            return;
        }
        // The row count is read under the lock, so a concurrent load cannot make it stale.
        synchronized (this) {
            int currIndex = rows.size();
            // The table's startMinute value; new bars store it in selected, and a later mismatch
            // with it marks a change of table.
            int offsetDate = parameter.startMinute;
            // Because a table is passed, adjustDate starts from that table's startMinute and
            // endMinute values.
            int adjDate = adjustDate(result2.slotTime, parameter, this.date);
            int lastDate;
            int fillFrom;
            SlotSet lastBar;
            boolean newBar;
            SlotSet closeBar;
            boolean fillToClose;
            int closeTime;
            int nextTime;
            // First bar: gap bars are filled from the end of the session's first bar up to the
            // current one.
            if (currIndex == 0) {
                nextTime = result2.slotStart + period;
                lastDate = adjDate;
                fillFrom = 0;
                lastBar = null;
                newBar = true;
                closeBar = null;
                fillToClose = false;
                closeTime = 0;
            } else {
                lastBar = rows.get(currIndex - 1);
                // A new session starts when the date changed while startMinute equals endMinute,
                // when the session index differs from the last bar's, or when startMinute differs
                // from the value stored in selected; && binds before ||.
                lastDate = (int) (lastBar.slots[0].value / 1000000d);
                // 換交易日或換盤時開新的一筆
                if (lastDate != adjDate && offsetDate == parameter.endMinute
                        || lastBar.baseIndex != result2.slotIndex || lastBar.selected != offsetDate) {
                    int lastTime = (int) ((long) lastBar.slots[0].value % 1000000L / 100L);
                    // The last bar's own bucket end; e.g. a bar at 10:30 (630) with period 30
                    // gives (629/30)*30+30 = 630.
                    fillFrom = ((lastTime / 100) * 60 + (lastTime % 100) - 1) / period * period + period;
                    closeTime = lastBar.mode;
                    // 上一盤尚未到收盤，需補到收盤
                    if (fillFrom < closeTime) {
                        // If the previous session stopped before its close, bars from the next
                        // bucket up to and including the stored close are filled. In that case
                        // only this fill runs, not the fill from the new session's start.
                        fillFrom += period;
                        fillToClose = true;
                        closeBar = lastBar;
                    } else {
                        closeBar = null;
                        fillToClose = false;
                    }
                    nextTime = result2.slotStart + period;
                    newBar = true;
                } else {
                    int lastTime = (int) ((long) lastBar.slots[0].value % 1000000L / 100L);
                    // 計算出下一個bar的起始時間
                    int barTime = ((lastTime / 100) * 60 + (lastTime % 100) - 1) / period * period + period;
                    // Example with period 5: last bar 09:05 (545) and a record at 09:17, whose
                    // slotTime is 560. The stamps differ, so barTime becomes 550, bars 09:10 and
                    // 09:15 are filled, and then the 09:20 bar is added.
                    int slotTime = result2.slotTime;
                    if (slotTime >= (24 * 60)) {
                        slotTime -= (24 * 60);
                    }
                    double dateBase = adjDate * 1000000d;
                    // The candidate stamp adjDate*1000000 + HHMM00 is compared with the last bar's
                    // stamp; equality means the record belongs to the last bar.
                    if (dateBase + slotTime / 60 * 10000 + slotTime % 60 * 100 != (long) lastBar.slots[0].value) {
                        barTime += period;
                        newBar = true;
                    } else {
                        newBar = false;
                    }
                    nextTime = barTime >= (24 * 60) ? barTime - (24 * 60) : barTime;
                    fillFrom = 0;
                    closeBar = null;
                    fillToClose = false;
                    closeTime = 0;
                }
            }
            if (newBar == true) {
                // The current bar's own time ends the fill and is excluded from it, because the
                // record's bar is appended right after.
                int endTime = result2.slotTime;
                int newDateTime = endTime >= (24 * 60) ? endTime - (24 * 60) : endTime;
                // Closing the previous session uses the previous bar's slot 1 as the price and its
                // stored date, session index and close.
                if (fillToClose == true) {
                    // 補上一盤到收盤的資料
                    fillBars(fillFrom, closeTime + 1, closeBar, null, period, closeBar.baseIndex, lastDate, closeBar.selected, closeBar.mode);
                } else {
                    // 補本盤開始到目前的資料
                    for (; endTime < result2.slotStart; endTime += (24 * 60)) {
                    }
                    // Both ends are unwrapped past slotStart so that a night session's
                    // after-midnight minutes sort after its start; e.g. slotStart 1260 and endTime
                    // 30 make endTime 1470.
                    for (; nextTime < result2.slotStart; nextTime += (24 * 60)) {
                    }
                    // Gap bars here take raw's slot 1 as their price and use fillBars'
                    // previous-day rule for bars before midnight.
                    fillBars(nextTime, endTime, null, raw, period, result2.slotIndex, adjDate, offsetDate, result2.slotEnd);
                }
                // The new bar takes its prices from the record. Extended symbols put the volume in
                // slot 6 and leave slot 5 unset; others use slot 5 and leave slot 6 unset.
                SixSlotRecord item = raw;
                SlotSet initial = new SlotSet();
                initial.slots[0].isSet = true;
                initial.slots[0].width = 128;
                initial.slots[0].id = 35;
                initial.slots[0].kind = 0;
                initial.baseIndex = result2.slotIndex;
                initial.selected = offsetDate;
                initial.mode = result2.slotEnd;
                initial.slots[0].value = adjDate * 1000000d + ((newDateTime / 60)) * 10000 + (newDateTime % 60) * 100;
                initial.setFullValue(1, item.slots[1].value, item.slots[1].kind, item.slots[1].width, item.slots[1].id, item.slots[1].format);
                initial.setFullValue(2, item.slots[2].value, item.slots[2].kind, item.slots[2].width, item.slots[2].id, item.slots[2].format);
                initial.setFullValue(3, item.slots[3].value, item.slots[3].kind, item.slots[3].width, item.slots[3].id, item.slots[3].format);
                initial.setFullValue(4, item.slots[4].value, item.slots[4].kind, item.slots[4].width, item.slots[4].id, item.slots[4].format);
                if (this.extended == true) {
                    initial.setFullValue(6, item.slots[5].value, item.slots[5].kind, item.slots[5].width, item.slots[5].id, item.slots[5].format);
                    initial.slots[5].isSet = false;
                } else {
                    initial.setFullValue(5, item.slots[5].value, item.slots[5].kind, item.slots[5].width, item.slots[5].id, item.slots[5].format);
                    initial.slots[6].isSet = false;
                }
                rows.add(initial);
            } else {
                // The last bar is extended: latest replaced, high and low widened, and comparable
                // added to the volume slot chosen by extended. Slot 1 keeps the value from the
                // bar's first record.
                SixSlotRecord item = raw;
                lastBar.setFullValue(2, item.slots[2].value, item.slots[2].kind, item.slots[2].width, item.slots[2].id, item.slots[2].format);
                if (lastBar.getValue(3) < item.slots[3].value) {
                    lastBar.setFullValue(3, item.slots[3].value, item.slots[3].kind, item.slots[3].width, item.slots[3].id, item.slots[3].format);
                }
                if (lastBar.getValue(4) > item.slots[4].value) {
                    lastBar.setFullValue(4, item.slots[4].value, item.slots[4].kind, item.slots[4].width, item.slots[4].id, item.slots[4].format);
                }
                if (this.extended == true) {
                    lastBar.slots[6].value += comparable.value;
                } else {
                    lastBar.slots[5].value += comparable.value;
                }
            }
        }
    }

    public byte getCategory() {
        return this.category;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * 取得表格中最新漲跌狀態和方向
     */
    public int compareTrend(int rowAt, int codeAt, boolean convertFraction) {

        // Returns 0 for up, 1 for down and 2 for unchanged. convertFraction chooses adjusted
        // values (getNumericRate) over raw ones.
        double curr = 0.00;
        double last = 0.00;
        if (convertFraction == true) {
            curr = getNumericRate(rowAt, codeAt);
        } else {
            curr = getNumericValue(rowAt, codeAt);
        }
        // 漲跌與漲跌幅只看正負，其餘欄位與上一列最新價比較
        if (codeAt != 6 && codeAt != 7) {
            // Columns other than 6 and 7 are compared with the previous row's latest. On row 0
            // that lookup uses index -1, which returns 0.0, so any positive value reads as up.
            if (rowAt >= 0) {
                int lastAt = rowAt - 1;
                if (convertFraction == true) {
                    last = getNumericRate(lastAt, 3);
                } else {
                    last = getNumericValue(lastAt, 3);
                }
            }

            if (curr > last) {
                return 0;
            } else if (curr < last) {
                return 1;
            }
        } else {
            if (curr > 0.00) {
                return 0;
            } else if (curr < 0.00) {
                return 1;
            }
        }
        return 2;
    }

    /**
     * K線歷史資料還原比例
     */
    public void attachRates() {
        // For day, week and month rows, each row dated before some scale key gets a copy of the
        // first such entry as slot 7. The copy's value is the product of that entry's and all
        // later entries' values, and row.scale gets the entry's own value. Rows on or after every
        // key keep slot 7 as it was. Example, keys K1 < K2 with values 0.9 and 0.8: a row before
        // K1 gets 0.72, and a row between them gets 0.8.
        synchronized (this) {
            if (period > 2) {
                return;
            }
            // Entries are walked in the snapshot's iteration order, and each row's search resumes
            // at `recorded`, so the code expects that order to ascend by date and the rows to be
            // in date order.
            Set set = scaleMap.snapshot().entrySet(); // 取得還原比例資料集合
            List<Map.Entry<Integer, Slot>> orderable = new ArrayList(set);
            int recorded = 0; // 記錄已搜尋過的索引值
            for (int i = 0; i < rows.size(); i++) {
                SlotSet match = rows.get(i);
                int date = (int) (match.slots[0].value);
                for (int j = recorded; j < orderable.size(); j++) {
                    int keyorder = orderable.get(j).getKey();
                    if (date < keyorder) {
                        // The product runs from the matched entry to the last entry, so later
                        // entries compound onto older rows.
                        double scaleMulti = 1.00; // 此筆之後所有比例的連乘積
                        Slot matchSlot = null;
                        int k = j;
                        for (; k < orderable.size(); k++) {
                            matchSlot = orderable.get(k).getValue();
                            scaleMulti *= matchSlot.value;
                        }

                        // A copy is stored, so changing its value does not alter the entry in
                        // scaleMap.
                        Slot slot = new Slot(orderable.get(j).getValue());
                        double currScale = (!slot.isSet) ? 1.0 : slot.value;
                        match.scale = currScale;
                        slot.value = scaleMulti;

                        match.slots[7] = slot;
                        recorded = j;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Minute codes 3 to 8 replay quoteFeed, and the others merge the live dataSource fields;
     * onlyDate matters only for 0 to 2. Returns true even for an unknown period, which does
     * nothing.
     */
    public boolean refresh(boolean onlyDate) {
        switch (this.period) {
        case 0:
            this.updateLatest(onlyDate);
            break;
        case 1:
            this.updateByWeek(onlyDate);
            break;
        case 2:
            this.updateByTime(onlyDate);
            break;
        case 3:
            this.fillFromFeed(30);
            break;
        case 4:
            this.fillFromFeed(5);
            break;
        case 5:
            this.fillFromFeed(15);
            break;
        case 6:
            this.fillFromFeed(60);
            break;
        case 7:
            this.fillFromFeed(1);
            break;
        case 8:
            this.fillFromFeed(3);
            break;
        }
        return true;
    }

    public boolean applyUpdate(TripleListData raw) {
        // Setting status to 2 also ends the worker's loop if the interrupt arrives while it is not
        // sleeping.
        this.stopWorker();
        this.status = 2;
        boolean valid = loadData(resample(raw, periodMinutes()));
        // After a successful load, refresh(false) brings in the live day only where a newer date
        // calls for it, and a last row already dated today stays as loaded. Clearing ready then
        // lets getCount expose the rows; on failure ready keeps its value.
        if (valid == true) {
            this.refresh(false);
            this.ready = false;
        }
        return valid;
    }

    public void start2() {
        if (0 == this.status) {
            this.status = 1;
            // `ready` is set to true before the request goes out, so getCount reports 0 until
            // either the worker's timeout or applyUpdate clears it (set by the worker once it
            // runs, it would hide a reply that came first).
            this.ready = true;
            // The request carries category, code, period and the field list from requiredFields.
            IntegerListData request = new IntegerListData(14);
            request.status = this.category;
            request.message = this.code;
            request.index = this.period;
            request.indices = requiredFields(request.index);
            // An empty field list sends nothing, and a failed enqueue drops status back to 0; the
            // worker is started in every case.
            if (request.indices.size() > 0) {
                boolean result = RequestDispatcher.getInstance().enqueue(request);
                if (!result) {
                    this.status = 0;
                }
            }
            // If no reply sets status 2 in time, the worker builds rows from live data with
            // refresh(false) and clears ready. It then passes QuoteManager.updateMarket a
            // TripleListData carrying only this symbol's category, code and period.
            worker = new Thread() {
                @Override
                public void run() {
                    try {
                        // The deadline is three seconds from start, polled every 500 ms.
                        long millis = Calendar.getInstance().getTimeInMillis();
                        millis += 3000;
                        while (true) {
                            if (2 == status) {
                                break;
                            }
                            if (Calendar.getInstance().getTimeInMillis() > millis) {
                                refresh(false);
                                ready = false;
                                TripleListData response = new TripleListData(15);
                                response.status = category;
                                response.message = code;
                                response.mode = period;
                                QuoteManager.updateMarket(response);
                                break;
                            } else {
                                Thread.sleep(500);
                            }
                        }
                    } catch (InterruptedException e) {
                        DebugLog.logException("RDLog", e);
                    }
                }
            };
            worker.start();
        }
    }

    public void stop() {
        // Only resets status, which lets start2 run again; a running worker keeps polling until
        // its deadline or until status becomes 2.
        this.status = 0;
    }

    // 重設小數位數
    public void setDecimals(byte decimals, byte unit) {
        // The only place unit is assigned. Rows already loaded get the new decimals on their
        // width-8 slots, as the loaders do for new rows.
        this.decimals = decimals;
        this.unit = unit;
        format.setMaximumFractionDigits(this.decimals);
        format.setMinimumFractionDigits(this.decimals);
        synchronized (this) {
            for (int i = 0; i < rows.size(); ++i) {
                SlotSet set = rows.get(i);
                for (int j = 0; j < set.slots.length; ++j) {
                    if (set.slots[j].width == 8) {
                        set.slots[j].kind = this.decimals;
                    }
                }
            }
        }
    }

}
