/*
 * Accumulates traded, bought and sold volume per price from a stream of FiveSlotSet updates. Each
 * update reads the price from slot 0, the amount from slot 3 and the flags from slot 4. It derives
 * a state plus deal and buy indicators from the flags. It then adds the amount into one column of
 * a SlotCache record, which is new or is the last record when that record has the same price.
 * Running buy and sell totals exclude deals. The format methods render stored records for display,
 * and copyRecords gives a snapshot taken under the instance lock.
 */
package com.midero.aBkManager.symbol;

import android.annotation.SuppressLint;

import app.model.FiveSlotSet;
import app.model.Slot;
import app.model.SlotCache;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class TradeFlowAggregator {
    /**
     * Width of the binary flag string. Also used to read a bit counted from its right end.
     */
    private static final int kDIGIT = 6;
    private static final int kFiveBaseBit = 3;
    /**
     * kTimeInFS0 and kFSlotFS1 also serve as column indexes: column 0 holds deal or buy volume,
     * column 1 holds sell volume.
     */
    private static final int kTimeInFS0 = 0;
    private static final int kFSlotFS1 = 1;
    private static final int kIndexPrice = 0;
    private static final byte kStateNull = 0;
    private static final byte kStateRising = 1;
    private static final byte kStateFlat = 2;
    private static final byte KStateDecline = 3;

    private ArrayList<SlotCache> records = null;
    private QuoteListener source = null;
    private byte type = 0;
    private String code = null;
    private byte decimals = 0;
    private NumberFormat formatter = null;
    private double activeBuyTotal = 0.0;
    private double activeSellTotal = 0.0;

    public TradeFlowAggregator(QuoteListener source, byte type, String code, byte decimals) {
        records = new ArrayList<SlotCache>();
        formatter = new DecimalFormat("#.#");
        this.source = source;
        this.type = type;
        this.code = code;
        this.decimals = decimals;

        formatter.setMaximumFractionDigits(this.decimals);
        formatter.setMinimumFractionDigits(this.decimals);
    }


    // Maps the five-order bits and the ask/bid bit of the flags to a slot state
    private int classifyFlags(int flags) {
        // Keeps only the three five-order bits of the flags.
        int a = ((1 << EnumItemNoOriginalSignalDataDefine.SIGNAL_FIVE_ORDER_BIT0.iGetValue()) |
                (1 << EnumItemNoOriginalSignalDataDefine.SIGNAL_FIVE_ORDER_BIT1.iGetValue()) |
                (1 << EnumItemNoOriginalSignalDataDefine.SIGNAL_FIVE_ORDER_BIT2.iGetValue()) ) & flags;
        int b = ( 1 << EnumItemNoOriginalSignalDataDefine.SIGNAL_ASKBID.iGetValue() ) & flags;
        int state = a | b;

        // Only the exact combined values 1, 2, 9 and 10 are mapped. Every other value falls
        // through to 0, which equals kStateNull, the same result as case 9.
        switch (state) {
            case 1:
                return kStateFlat;
            case 2:
                return KStateDecline;
            case 9:
                return kStateNull;
            case 10:
                return kStateRising;
        }
        return 0;
    }

    /**
     * Only the most recent record is compared. A price that comes back after a different price
     * starts a new record instead of merging into the older one.
     */
    private int findLastIndex(double price) {
        if (records.size() == 0) return -1;

        if (price == records.get(records.size() - 1).template.value) {
            return records.size() - 1;
        }
        return -1;
    }

    public void update(FiveSlotSet slotSet) {
        Slot[] ds = slotSet.slots;
        Slot template = ds[kIndexPrice];
        Slot amount = ds[kFiveBaseBit];

        int index, tsFlags, state;
        boolean isTX, isBuy;
        Slot[] temp;
        Slot curBuy, curSell, matchItem;
        // Fresh slots each call, so exactly one of the three ends up set.
        curBuy = new Slot();
        curSell = new Slot();
        matchItem = new Slot();

        tsFlags = (int)ds[kFiveBaseBit + kFSlotFS1].value;

        state = classifyFlags(tsFlags);

        // The character at index kDIGIT-1-bit reads that bit. For example, flags 5 give "000101",
        // and bit 0 is charAt(5).
        String flagBit = toPaddedBinary(kDIGIT, tsFlags);

        isBuy = (flagBit.charAt(kDIGIT - 1 - EnumItemNoOriginalSignalDataDefine.SIGNAL_ADDDEL.iGetValue()) == '1');
        isTX = (flagBit.charAt(kDIGIT - 1 - EnumItemNoOriginalSignalDataDefine.SIGNAL_DEAL.iGetValue()) == '1');

        // A deal takes precedence over the buy/sell bit and does not change the active totals.
        if (isTX) {
            matchItem.isSet = true;
            matchItem.value += amount.value;
        } else if (isBuy) {
            curBuy.isSet = true;
            curBuy.value += amount.value;
            activeBuyTotal += amount.value;
        } else {
            curSell.isSet = true;
            curSell.value += amount.value;
            activeSellTotal += amount.value;
        }

        index = findLastIndex(template.value);

        synchronized (this) {

            // A new price gets a fresh SlotCache. The new slot replaces column 0 for a deal or
            // buy, or column 1 for a sell, in a copy of the state's array. The copy is then
            // written back with replaceExisting.
            if (-1 == index) {
                SlotCache entry = new SlotCache(template);
                entry.fill(isTX);
                Slot[] data = entry.get(state, isTX);
                temp = data.clone();

                if (matchItem.isSet) {
                    temp[kTimeInFS0] = matchItem;
                } else if (curBuy.isSet) {
                    temp[kTimeInFS0] = curBuy;
                } else {
                    temp[kFSlotFS1] = curSell;
                }

                entry.replaceExisting(state, temp, isTX);
                records.add(entry);
            } else {
                SlotCache entry = records.get(index);
                // The side (secondary for deals, primary for orders) is filled first when empty,
                // so get has an array to return.
                if (isTX && (entry.secondary.size() == 0) ||
                        !isTX && (entry.primary.size() == 0)) {
                    entry.fill(isTX);
                }

                Slot[] data = entry.get(state, isTX);
                temp = data.clone();

                // The previous column value is folded into the new slot before it replaces the old
                // one. For example, an existing buy of 300 plus a new buy of 200 stores 500.
                if (matchItem.isSet) {
                    matchItem.value += temp[kTimeInFS0].value;
                    temp[kTimeInFS0] = matchItem;
                } else if (curBuy.isSet) {
                    curBuy.value += temp[kTimeInFS0].value;
                    temp[kTimeInFS0] = curBuy;
                } else {
                    curSell.value += temp[kFSlotFS1].value;
                    temp[kFSlotFS1] = curSell;
                }

                entry.replaceExisting(state, temp, isTX);
                records.set(index, entry);
            }
        }
    }

    /**
     * Not synchronized, unlike update and copyRecords.
     */
    public void reset() {
        records.clear();
        activeBuyTotal = 0.0;
        activeSellTotal = 0.0;
    }

    /**
     * Deals live in the secondary side and orders in the primary side, matching update and
     * formatVolume.
     */
    public boolean isSideEmpty(SlotCache entry, boolean isTX) {
        return isTX ? entry.secondary.size() == 0 : entry.primary.size() == 0;
    }

    @SuppressLint("DefaultLocale")
    public String formatTime(SlotCache entry, int state) {
        int t;
        String temps;

        temps = "-";
        // Any state other than 167 yields "-". Otherwise the low six digits are read as HHMMSS.
        // For example, 1093015 gives 09:30:15, and 253000 has its hour above 24 reduced by 24,
        // giving 01:30:00.
        if (state == 167) {
            t = (int)(entry.template.value % 1000000);
            temps = String.format("%02d:%02d:%02d", ((t / 10000) > 24 ? ((t / 10000) - 24) : t / 10000),
                    ((t / 100) % 100),
                    (t % 100));
        }
        return temps;
    }

    /**
     * Deals read column 0 of the secondary side. Orders read column 1 for a sell or column 0 for a
     * buy from the primary side. The result is "-" when the state is missing or the slot is unset.
     * Otherwise the value is truncated to an int, so 1234.7 prints "1234".
     */
    public String formatVolume(SlotCache entry, int state, boolean isTX, boolean isBuy) {
        String temps = "-";
        Slot[] volumes;
        boolean isValid = false;
        double value = 0.0;
        if (isTX) {
            volumes = entry.secondary.get(state);
            if (volumes != null) {
                isValid = volumes[0].isSet;
                value = volumes[0].value;
            }
        } else {
            volumes = entry.primary.get(state);
            if (volumes != null) {
                if (!isBuy) {
                    isValid = volumes[1].isSet;
                    value = volumes[1].value;
                } else {
                    isValid = volumes[0].isSet;
                    value = volumes[0].value;
                }
            }
        }
        if (isValid) {
            temps = Integer.toString((int)value);
        }
        return temps;
    }

    public double getActiveBuyTotal() {
        return activeBuyTotal;
    }

    public double getActiveSellTotal() {
        return activeSellTotal;
    }

    /**
     * Left-pads with zeros to at least pad characters and never truncates. For example, pad 6 with
     * n 5 gives "000101", and a negative n gives a 32-character string.
     */
    public String toPaddedBinary(int pad, int n) {
        StringBuilder sb = new StringBuilder(Integer.toBinaryString(n));
        while(sb.length() < pad) {
            sb.insert(0,"0");
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
	public ArrayList<SlotCache> copyRecords() {
        synchronized (this) {
            return (ArrayList<SlotCache>)records.clone();
        }
    }

}
