/*
 * Keeps every quote field of one symbol in a Slot array indexed by field id, loads the symbol's
 * static values from SymbolManager, merges incoming update batches, derives dependent fields and
 * renders values as display strings. A batch enters through applyRealtimeUpdate or
 * applySnapshotUpdate. These first run normalizeFields on the raw slots while the stored slots
 * still hold the previous values, then applyUpdates stores the new slots and recomputes fields
 * such as change, change percent, high, low and spread. Each changed field id is added to the
 * caller's IntValues so it can tell which fields moved. Readers fetch a slot reference under the
 * object's lock and then format it, and loadState moves from 0 to 1 in requestLoadAsync and to 2
 * once a snapshot is applied.
 */
package com.midero.aBkManager.symbol;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import app.config.parser.SymbolManager;
import app.fraction.FractionFormatter;
import app.fraction.RecordParser;
import app.log.DebugLog;
import app.model.MixedNumber;
import app.model.Slot;
import app.model.StringPairMap;
import request.IntValues;
import request.ItemGroup;
import request.RequestDispatcher;
import rights.ItemRights;
import app.util.NumberUtil;

/**
 *
 * 記錄單一商品報價資料
 *
 */

public class SymbolQuote {
    /**
     * One Slot per field id. The getters hand out these live objects and the derive steps edit
     * them in place, so a change made through getField is seen by every later read.
     */
    private Slot[] fieldValues = null;
    /**
     * Load progress: 0 means nothing requested, 1 means requestLoadAsync queued a request, and 2
     * means a snapshot was applied or the symbol status was 0. isReady tests for 2.
     */
    private int loadState = 0;
    private String symbolCode = null;
    /**
     * Original service looked up from the exchange byte. It chooses the decimal rules in
     * resolveDecimals and the derive branch in applyUpdates.
     */
    private byte marketType = 0;
    private byte exchange;
    /**
     * When true the array holds 202 slots instead of 181, so ids 181 to 201 exist, including the
     * futures fields 188 to 198.
     */
    private boolean extendedMode = false;
    /**
     * Upper bound for decimals: clampDecimals caps kind at it, and the value 99 stops applyUpdates
     * from recomputing the decimals of width-8 slots.
     */
    private byte decimalLimit = 0;
    /**
     * Cleared at the start of every normalizeFields call and set when field 33 arrives equal to or
     * above its stored value.
     */
    public boolean changed = false;
    private QuoteListener source = null;
    /**
     * Array length. Every index check compares against it, so an id at or beyond it reads as
     * unset, zero, null or "-", depending on the getter.
     */
    private int fieldCount = 0;
    /**
     * Optional text map; applyTranslation keeps the original text when the map is null or has no
     * entry.
     */
    private StringPairMap translator = null;

    /**
     *
     * @param src QuoteListener 屬性
     * @param exchange The exchange
     * */

    public SymbolQuote(QuoteListener src, byte exchange, String symCode, boolean extended, byte decLimit, byte originalService) {
        // Builds the slot array, applies field defaults and copies the symbol's static fields.
        // Example: extended true gives 202 slots, false gives 181.
        this.exchange = exchange;
        // The market type comes from SymbolManager's original-service lookup for the exchange
        // byte.
        this.marketType = SymbolManager.getInstance().getOriginalService(exchange);
        this.symbolCode = symCode;
        this.extendedMode = extended;
        this.fieldCount = extended ? 202 : 181;
        this.decimalLimit = decLimit;
        this.source = src;

        // Each slot starts as a new unset Slot with width 0, so the width additions in
        // initDefaults start from zero.
        fieldValues = new Slot[this.fieldCount];
        for (int count = 0; count < this.fieldCount; count++) {
            fieldValues[count] = new Slot();
            fieldValues[count].width = 0;
            fieldValues[count].isSet = false;
        }
        // Must follow the loop: initDefaults writes fixed ids such as 148 and 117 and, in extended
        // mode, 193 to 198, and these slots must already exist.
        initDefaults();
    }
    // <editor-fold defaultstate="collapsed" desc="Dealing warning">
    private byte resolveDecimals(Slot fieldItem) {
        // Picks the number of decimals used to round and format a slot, starting from the slot's
        // own kind and overriding it by market type and width. Example: market type 21, kind 4 and
        // width 0 give 2; market type 16 gives decimalLimit whatever the kind.
        byte decimals = fieldItem.kind;
        boolean blnRet = false;

        // Field 2 is always shown without decimals.
        if (2 == fieldItem.id) {
            return 0;
        }
        int  width = fieldItem.width;
        // Width 16 keeps the slot's own kind before any market rule is applied.
        if (16 == width)
            return decimals;

        // Market types 16, 122 and 17 always use decimalLimit.
        blnRet = (16 == marketType || 122 == marketType || 17 == marketType);
        if (blnRet) {
            decimals = decimalLimit;
        } else {
            if (marketType == 30 && fieldItem.id == 0) {
                     decimals = 2;
            } else if (marketType == 21) {
                decimals = 2;
            } else if (1 == width || 8 == width) {
                if (101 == marketType) {
                    decimals = decimalLimit;
                } else if (true == ItemRights.hasBasicRight(SymbolManager.getInstance().getSymbolStatus(exchange, symbolCode))) {
                    decimals = 2;
                }
            }
        }
        return decimals;
    }

    /**
     * Compares two doubles after scaling both by 10 to the power decimal and rounding each to a
     * long, then returns 1, -1 or 0. Example: decimal 4 scales 10.00004 and 10.0 to 100000.4 and
     * 100000; both round to 100000, so the result is 0.
     */
    private int compareRounded(double value, double a, int decimal) {
        double factor = (int) Math.pow((double) 10, (double) decimal);
        long valueInt, aInt;
        valueInt = Math.round(value * factor);
        aInt = Math.round(a * factor);
        return valueInt > aInt ? 1 : valueInt < aInt ? -1 : 0;
    }

    // <editor-fold defaultstate="collapsed" desc="依據欄位ID 取得不可交易碼之解釋字串">
    /**
    *
    * @param id field ID.
    */
    private String getWarningText(int id) {
        // Builds a space-separated list of warning texts for one warning field. Ids other than 43,
        // 44, 45, 96, 97, 98 and 99 return an empty string.
        String warningText = "";

        switch (id) {
            case 43: {
                String McCodeBuf;
                // Field 43 is expanded to a binary string padded to 16 characters, most
                // significant bit first, so bit i sits at index 16 - 1 - i. getValueText pads but
                // never shortens, so a value wider than 16 bits moves these positions.
                McCodeBuf = this.getValueText(16, (int) this.getValue(id));//字串長度為16 Bit
                //例如：設定iBitIndex=0，需要取得字串最末那個字元，故設定計算式=(16-1-0)索引值
                //Bit0與Bit6任一為1，皆顯示Bit0之說明
                if (McCodeBuf.charAt(16 - EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit0.iGetiBitIndex() - 1) == '1' ||
                    McCodeBuf.charAt(16 - EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit6.iGetiBitIndex() - 1) == '1') {
                    // Plain assignment works here because warningText is still empty; every later
                    // match appends its text with a trailing space.
                    warningText = EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit0.toString() + " ";
                }
                if (McCodeBuf.charAt(16 - EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit1.iGetiBitIndex() - 1) == '1') {
                    warningText += EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit1.toString() + " ";
                }
                if (McCodeBuf.charAt(16 - EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit4.iGetiBitIndex() - 1) == '1') {
                    warningText += EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit4.toString() + " ";
                }
                //Bit5與Bit6任一為1，皆顯示Bit5之說明
                if (McCodeBuf.charAt(16 - EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit5.iGetiBitIndex() - 1) == '1' ||
                    McCodeBuf.charAt(16 - EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit6.iGetiBitIndex() - 1) == '1') {
                    warningText += EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit5.toString() + " ";
                }
                if (McCodeBuf.charAt(16 - EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit8.iGetiBitIndex() - 1) == '1') {
                    warningText += EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit8.toString() + " ";
                }
                if (McCodeBuf.charAt(16 - EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit11.iGetiBitIndex() - 1) == '1') {
                    warningText += EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit11.toString() + " ";
                }
                if (McCodeBuf.charAt(16 - EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit12.iGetiBitIndex() - 1) == '1') {
                    warningText += EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit12.toString() + " ";
                }
                break;
            }
            case 44:
                // Fields 44 and 45 add their message whenever their value is nonzero, whether or
                // not the slot is marked set.
                if (getField(44) != null && getField(44).value != 0) {
                    warningText += EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode849.toString() + " ";
                }
                break;
            case 45:
                if (getField(45) != null && getField(45).value != 0) {
                    warningText += EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode850.toString() + " ";
                }
                break;
            case 96: {
                String FinanceMcCodeBuf;
                // Field 96 uses a 10-character string, so bit i is at index 10 - 1 - i.
                FinanceMcCodeBuf = this.getValueText(10, (int) this.getValue(id));//字串長度為10 Bit
                if (FinanceMcCodeBuf.charAt(10 - EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode218_Bit4.iGetiBitIndex() - 1) == '1') {
                    warningText = EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode218_Bit4.toString() + " ";
                }
                if (FinanceMcCodeBuf.charAt(10 - EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode218_Bit5.iGetiBitIndex() - 1) == '1') {
                    warningText += EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode218_Bit5.toString() + " ";
                }
                if (FinanceMcCodeBuf.charAt(10 - EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode218_Bit6.iGetiBitIndex() - 1) == '1') {
                    warningText += EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode218_Bit6.toString() + " ";
                }
                break;
            }
            case 97:
                if (getField(97) != null && getField(97).value != 0) {
                    warningText += EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode219.toString() + " ";
                }
                break;
            case 98:
                if (getField(98) != null && getField(98).value != 0) {
                    warningText += EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode220.toString() + " ";
                }
                break;
            case 99:
                // getValue returns 0 for an id outside the array, and here 0 means no message.
                if (getValue(99) != 0) {
                    warningText += EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode685.toString() + " ";
                }
                break;
            default:
                break;
        }
        // trim drops the last separator, leaving an empty string when no bit matched.
        return warningText.trim();
    }
    //</editor-fold>
    //</editor-fold>
    private String getCombinedWarnings() {
        // Joins the texts of fields 43 and 96 through getText. An empty result means neither field
        // carries a warning, which is what hasWarnings tests.
        String warnings = "";
        warnings += getText(43) + " ";
        if (getText(96).length() != 0) {
            warnings += getText(96) + " ";
        }
        return warnings.trim();
    }

    /**
     * Original service 22 makes getTrendState report plain up or down without comparing the value
     * against fields 4 and 5.
     */
    public static boolean isBondType(byte svcID) {
        byte svcODrg = SymbolManager.getInstance().getOriginalService(svcID);
        return svcODrg == 22;
    }

    /**
     * Stores each incoming slot, then derives dependent fields in a second pass, so every
     * derivation sees all slots of the batch whatever their order in the list. modeFlag is true
     * for realtime batches and enables the quote comparison in applyDependentFields.
     */
    private void applyUpdates(IntValues hot, ArrayList<Slot> itemList, int itemCount, boolean modeFlag) {
        byte svcODrg;

        for (int i = 0; i < itemCount; i++) {
            // For width-8 slots in market types 1 and 8, the decimals are recomputed from the slot
            // flags through RecordParser unless decimalLimit is 99.
            Slot slot = itemList.get(i);
            // <editor-fold defaultstate="collapsed" desc="重新設定報價資料之小數點">
            if (slot.width == 8) {
                //重新計算小數點與位數
                if (this.marketType == 1 ||
                    this.marketType == 8) {
                    if (this.decimalLimit != 99) {
                        slot.kind = RecordParser.resolveType(this.exchange, this.symbolCode, (byte) slot.flags, this.decimalLimit);
                    }
                }
            }
            // </editor-fold>

            setField(slot.id, slot);
            // The stored slot is the very object from itemList, so edits made by the derive pass
            // also reach the caller's list.
            hot.addValue(slot.id);
        }

        // <editor-fold defaultstate="collapsed" desc="報價欄位連動設定">
        boolean blnProcess = false;
        // Market types 8 and 14 translate, 16 in extended mode derives futures fields, and 22
        // derives price change. When the chosen helper does not handle the id,
        // applyDependentFields runs instead. A market type 16 quote not in extended mode goes
        // straight to applyDependentFields.
        for (int i = 0; i < itemCount; i++) {
            blnProcess = false;
            Slot slot = itemList.get(i);
            svcODrg = marketType;
            switch (svcODrg) {
                case 8:
                case 14:
                    blnProcess = applyTranslation(hot, slot);
                    break;
                case 16:
                    if (true == extendedMode) {
                        blnProcess = applyFuturesDerived(hot, slot);
                    }
                    break;
                case 22:
                    blnProcess = applyPriceChange(hot, slot);
                    break;
            }

            if (!blnProcess) {
                applyDependentFields(hot, slot, modeFlag);
            }
        }
        // </editor-fold>
    }

    /**
     * Handles only field 176, copying its text into field 177, translated when the map has a
     * match. It returns true for 176 even when 176 is unset, so the generic derive step never sees
     * that id.
     */
    private boolean applyTranslation(IntValues hot, Slot slot) {
        switch (slot.id) {
            case 176: {
                Slot indexAbb1 = getField(176);
                if (true == indexAbb1.isSet) {
                    Slot indexAbb2 = getField(177);
                    String originalString = indexAbb1.text;
                    String tempString = translator == null ? null : translator.lookupSecond(originalString);
                    String translatedString = tempString != null ? tempString : originalString;
                    indexAbb2.isSet = true;
                    indexAbb2.text = translatedString;
                    setField(177, indexAbb2);
                    hot.addValue(177);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Derives the extended futures fields from one incoming slot and returns true for ids 1, 83,
     * 188, 189 and 191, which keeps applyDependentFields away from them. Each division runs only
     * when its divisor field is set and above zero.
     */
    private boolean applyFuturesDerived(IntValues hot, Slot slot) {
        switch (slot.id) {
            case 1: {
                Slot totalOI1 = getField(192);
                if (true == totalOI1.isSet && totalOI1.value > 0) {
                    Slot totalOI2 = getField(195);
                    // Field 195 is the incoming field 1 value divided by field 192.
                    totalOI2.value = slot.value / totalOI1.value;
                    setField(195, totalOI2);
                }
                return true;
            }
            case 83: {
                Slot refQuote = getField(3);
                Slot tempQuote = getField(83);
                if (refQuote.isSet) {
                    Slot bondPriceChange1 = getField(116);
                    Slot bondPriceChange2 = getField(117);
                    // Field 116 is field 83 minus reference field 3, and field 117 is the same
                    // difference as a percent of field 3. Example: 83 = 101.5 and 3 = 100 give 116
                    // = 1.5 and 117 = 1.5.
                    bondPriceChange1.value = tempQuote.value - refQuote.value;
                    bondPriceChange1.format = FractionFormatter.formatDouble(bondPriceChange1.value, (short) slot.flags);
                    // A difference within one millionth of zero unsets both fields instead of
                    // showing a zero change.
                    if (bondPriceChange1.value > -0.000001 && bondPriceChange1.value < 0.000001) {//reset diff price = 0
                        bondPriceChange1.isSet = false;
                        bondPriceChange2.isSet = false;
                    } else {
                        // The difference keeps the larger decimal count of its two inputs.
                        bondPriceChange1.kind = tempQuote.kind > refQuote.kind ? tempQuote.kind : refQuote.kind;
                        bondPriceChange1.isSet = true;
                        bondPriceChange2.value = (tempQuote.value - refQuote.value) / refQuote.value * 100;
                        bondPriceChange2.isSet = true;
                        bondPriceChange2.kind = 2;
                    }
                    hot.addValue(116);
                    hot.addValue(117);
                }
                return true;
            }
            case 191: {
                Slot settlePrice1 = getField(190);
                if (true == settlePrice1.isSet) {
                    Slot markValue2 = getField(197);
                    // Field 197 is settlement field 190 minus the incoming field 191.
                    markValue2.value = settlePrice1.value - slot.value;
                    setField(197, markValue2);
                }
                return true;
            }
            case 188: {
                Slot settlePrice = getField(190);
                if (true == settlePrice.isSet && settlePrice.value > 0) {
                    Slot totalPostion = getField(193);
                    // Field 193 is the incoming field 188 divided by field 190, and field 196
                    // below is the incoming value minus field 189.
                    totalPostion.value = slot.value / settlePrice.value;
                    setField(193, totalPostion);
                }

                Slot netDelta1 = getField(189);
                if (true == netDelta1.isSet) {
                    Slot netDelta3 = getField(196);
                    netDelta3.value = slot.value - netDelta1.value;
                    setField(196, netDelta3);
                }

                // Reads field 193 as written a few lines above, so field 198 (193 minus 194)
                // reflects this same update.
                Slot netDelta2 = getField(194);
                Slot netDelta5 = getField(193);
                if (true == netDelta2.isSet && true == netDelta5.isSet) {
                    Slot netDelta4 = getField(198);
                    netDelta4.value = netDelta5.value - netDelta2.value;
                    setField(198, netDelta4);
                }
                return true;
            }
            case 189: {
                Slot totalOI = getField(191);
                if (true == totalOI.isSet && totalOI.value > 0) {
                    Slot totalPostion2 = getField(194);
                    // Field 194 is the incoming field 189 divided by field 191.
                    totalPostion2.value = slot.value / totalOI.value;
                    setField(194, totalPostion2);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Market type 22 path: recomputes the change fields from a new last price (id 0) or a new
     * field 83. It returns true for those ids, so the high, low, streak and average logic in
     * applyDependentFields does not run for this market type.
     */
    private boolean applyPriceChange(IntValues hot, Slot slot) {
        Slot refQuote = getField(3);
        switch (slot.id) {
            case 0: {//成交價格資訊異動，變更漲跌、漲跌幅顯示資訊
                if (refQuote.isSet) {
                    Slot priceChange1 = getField(6);//漲跌
                    Slot priceChange2 = getField(7);//漲跌百分比
                    // Example: last 99.5 and reference 100 give field 6 = -0.5 and field 7 = -0.5.
                    priceChange1.value = slot.value - refQuote.value;
                    // A fraction-coded price gives the change a fraction format and its flags;
                    // otherwise only the whole part is filled, with the raw double as text.
                    if (true == FractionFormatter.isFractionCode((short) slot.flags)) {
                        priceChange1.format = FractionFormatter.formatDouble(priceChange1.value, (short) slot.flags);
                        priceChange1.flags = slot.flags;
                    } else {
                        MixedNumber formatValue = new MixedNumber();
                        formatValue.wholePart = String.valueOf(priceChange1.value);
                        priceChange1.format = formatValue;
                    }
                    if (priceChange1.value > -0.000001 && priceChange1.value < 0.000001) {//reset diff price = 0
                        priceChange1.isSet = false;
                        priceChange2.isSet = false;
                    } else {
                        // Decimals come from RecordParser using the change's flags, which in the
                        // fraction case were just copied from the price.
                        priceChange1.kind = RecordParser.resolveType(exchange, symbolCode, (byte) priceChange1.flags, decimalLimit);
                        priceChange1.isSet = true;
                        priceChange2.value = (slot.value - refQuote.value) / refQuote.value * 100;
                        priceChange2.isSet = true;
                    }
                    hot.addValue(6);
                    hot.addValue(7);
                }
                return true;
            }
            case 83: {
                // Same computation as the extended futures case 83: 116 is 83 minus 3, and 117 is
                // that difference as a percent of 3.
                Slot tempQuote = getField(83);
                if (refQuote.isSet) {
                    Slot bondPriceChange1 = getField(116);
                    Slot bondPriceChange2 = getField(117);
                    bondPriceChange1.value = tempQuote.value - refQuote.value;
                    bondPriceChange1.format = FractionFormatter.formatDouble(bondPriceChange1.value, (short) slot.flags);
                    if (bondPriceChange1.value > -0.000001 && bondPriceChange1.value < 0.000001) {//reset diff price = 0
                        bondPriceChange1.isSet = false;
                        bondPriceChange2.isSet = false;
                    } else {
                        bondPriceChange1.kind = tempQuote.kind > refQuote.kind ? tempQuote.kind : refQuote.kind;
                        bondPriceChange1.isSet = true;
                        bondPriceChange2.value = (tempQuote.value - refQuote.value) / refQuote.value * 100;
                        bondPriceChange2.isSet = true;
                        bondPriceChange2.kind = 2;
                    }
                    hot.addValue(116);
                    hot.addValue(117);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Generic derive step for one slot of a batch. It reads other stored fields, which already
     * hold this batch's values. applyUpdates does not read the boolean result.
     */
    private boolean applyDependentFields(IntValues hot, Slot slot, boolean modeFlag) {
        Slot dependentField;
        switch (slot.id) {
            case 0: {//當Slot ID是成交價格。變更最高成交價格，最低成交價格
                // <editor-fold defaultstate="collapsed" desc="若成交價格為0，則不變更最高跟最低成交價格">
                if (slot.value == 0) {
                    // Returning here skips the change, spread, streak and average updates as well,
                    // not only high and low.
                    return true;
                }
                // </editor-fold>
                // <editor-fold defaultstate="collapsed" desc="設定最高最低價格">
                Slot priceMax = getField(10);//最高價格
                // Fields 9, 10 and 11 are set to the incoming slot object itself, so afterwards
                // they share one instance with field 0 until a later batch replaces one of them.
                Slot priceMin = getField(11);//最低價格
                Slot priceFlagMax = getField(9);
                Slot priceFlagMin = getField(32);
                boolean blnMaxChanged = false;
                // When field 32 holds exactly 90000.0, fields 9, 10 and 11 are left unchanged; the
                // change fields below are still computed.
                boolean blnDealState = priceFlagMin.value == 90000.0;
                // Field 9 takes a price only while it is unset, so it keeps the first price seen.
                if ((false == priceFlagMax.isSet && !blnDealState)) {
                    setField(9, slot);
                    hot.addValue(9);
                }
                if ((false == priceMax.isSet || slot.value > priceMax.value) && !blnDealState) {
                    setField(10, slot);
                    hot.addValue(10);
                    blnMaxChanged = true;
                }
                if ((false == priceMin.isSet || slot.value < priceMin.value) && !blnDealState) {
                    setField(11, slot);
                    hot.addValue(11);
                    blnMaxChanged = true;
                }
                // </editor-fold>
                // <editor-fold defaultstate="collapsed" desc="算出最高最低差百分比((最高價格-最低價格)/參考價格 *100)">
                Slot refQuote = getField(3);//參考價格
                // blnMaxChanged is true when either the high or the low moved. Field 8 is then
                // recomputed only if reference field 3 is set and nonzero. Example: high 105, low
                // 98 and reference 100 give 8 = 7.0.
                if (blnMaxChanged) {
                    priceMax = getField(10);
                    priceMin = getField(11);
                    dependentField = getField(8);//差異百分比
                    if (true == refQuote.isSet && refQuote.value != 0) {
                        dependentField.isSet = true;
                        dependentField.value = (priceMax.value - priceMin.value) / refQuote.value * 100;
                        hot.addValue(8);
                    }
                }
                // </editor-fold>
                // <editor-fold defaultstate="collapsed" desc="算出漲跌(最新報價-參考價格),漲跌百分比((最新報價-參考價格)/參考價格*100)">
                if (true == refQuote.isSet) {
                    Slot priceChange1 = getField(6);//漲跌
                    Slot priceChange2 = getField(7);//漲跌百分比
                    priceChange1.value = slot.value - refQuote.value;
                    if (true == FractionFormatter.isFractionCode((short) slot.flags)) {
                        priceChange1.format = FractionFormatter.formatDouble(priceChange1.value, (short) slot.flags);
                        priceChange1.flags = slot.flags;
                    } else {
                        MixedNumber formatValue = new MixedNumber();
                        formatValue.wholePart = String.valueOf(priceChange1.value);
                        priceChange1.format = formatValue;
                    }
                    if (priceChange1.value > -0.000001 && priceChange1.value < 0.000001) {//reset diff price = 0
                        priceChange1.isSet = false;
                        priceChange2.isSet = false;
                    } else {
                        // Unlike the market type 22 path, this path writes ids 6 and 7 into the
                        // slots explicitly and takes the larger of the price and reference decimal
                        // counts.
                        priceChange1.kind = slot.kind > refQuote.kind ? slot.kind : refQuote.kind;
                        priceChange1.id = 6;
                        priceChange1.isSet = true;
                        priceChange2.value = (slot.value - refQuote.value) / refQuote.value * 100;
                        priceChange2.id = 7;
                        priceChange2.isSet = true;
                    }
                    hot.addValue(6);
                    hot.addValue(7);
                }
                // </editor-fold>
                // <editor-fold defaultstate="collapsed" desc="比較成交價與委買委賣價，計算連續相同結果的次數">
                priceFlagMax = getField(40);
                Slot priceFlagMin2 = getField(49);
                double nFlag = priceFlagMax.value;

                if (true == modeFlag) {
                    getField(32);
                    // Compares the price against fields 12 and 14 through compareQuotes, which
                    // yields -1 on exchange 21 and 0, 1 or 2 otherwise.
                    priceFlagMax.value = compareQuotes(getField(32), getField(12), getField(14), slot);
                }

                // Snapshot batches do not recompute field 40, so nFlag equals it and 49 still
                // counts up by one.
                priceFlagMin2.value = nFlag == priceFlagMax.value ? priceFlagMin2.value + 1 : 1;
                // </editor-fold>
                // <editor-fold defaultstate="collapsed" desc="算出和平均成交價差異">
                dependentField = getField(106);
                if (true == dependentField.isSet) {
                    Slot avgDiff1,avgDiff2;
                    avgDiff1 = getField(105);//和平均成交價差異
                    avgDiff2 = getField(104);//和平均成交價差異%
                    // Example: last 50 and average 49 give 105 = 1 and 104 = 2.
                    avgDiff1.value = slot.value - dependentField.value;
                    avgDiff1.kind = slot.kind > dependentField.kind ? slot.kind : dependentField.kind;
                    avgDiff1.isSet = true;
                    avgDiff2.value = avgDiff1.value / slot.value * 100;
                    avgDiff2.kind = (byte) 2;
                    avgDiff2.isSet = true;
                    hot.addValue(105);
                    hot.addValue(104);
                }
                // </editor-fold>
                return true;
            }
            case 7://漲跌百分比
                // Forces two decimals on field 7 and returns false.
                getField(7).kind = 2;
                break;
            case 40:
                // Exchange 21 pins field 40 to -1, the same value compareQuotes returns there.
                getField(40).value = exchange != 21 ? slot.value : -1.0;
                return true;
            case 53: {
                dependentField = getField(54);
                if (true == dependentField.isSet) {
                    Slot currentProfileDiff = getField(56);
                    // Field 56 is field 53 divided by 54 when 54 is set; 56 is marked changed
                    // either way.
                    currentProfileDiff.value = slot.value / dependentField.value;
                    currentProfileDiff.isSet = true;
                    currentProfileDiff.kind = 2;
                }
                hot.addValue(56);
                break;
            }
            case 106: {
                // <editor-fold defaultstate="collapsed" desc="算出成交和平均價差異">
                dependentField = getField(0);//成交價格
                // With field 0 set, 105 and 104 are computed as in case 0 and the method returns.
                // Without it, control falls into case 83 and recomputes 116 and 117.
                if (true == dependentField.isSet) {
                    Slot avgDiff1,avgDiff2;
                    avgDiff1 = getField(105);//和平均成交價差異
                    avgDiff2 = getField(104);//和平均成交價差異%
                    avgDiff1.value = dependentField.value - slot.value;
                    avgDiff1.kind = dependentField.kind > slot.kind ? dependentField.kind : slot.kind;
                    avgDiff1.isSet = true;
                    avgDiff2.value = avgDiff1.value / dependentField.value * 100;
                    avgDiff2.kind = 2;
                    avgDiff2.isSet = true;
                    hot.addValue(105);
                    hot.addValue(104);
                    return true;
                }
                // </editor-fold>
            }
            // 成交價格未設定時，接著計算債券試算差異
            case 83: {
                // <editor-fold defaultstate="collapsed" desc="算出債券試算差異">
                Slot refQuote = getField(3);//參考價格
                // Same 116/117 computation as the market type 22 path, reached for id 83 and by
                // fall-through from id 106.
                Slot tempQuote = getField(83);
                if (refQuote.isSet) {
                    Slot bondPriceChange1 = getField(116);
                    Slot bondPriceChange2 = getField(117);
                    bondPriceChange1.value = tempQuote.value - refQuote.value;
                    bondPriceChange1.format = FractionFormatter.formatDouble(bondPriceChange1.value, (short) slot.flags);
                    if (bondPriceChange1.value > -0.000001 && bondPriceChange1.value < 0.000001) {//reset diff price = 0
                        bondPriceChange1.isSet = false;
                        bondPriceChange2.isSet = false;
                    } else {
                        bondPriceChange1.kind = tempQuote.kind > refQuote.kind ? tempQuote.kind : refQuote.kind;
                        bondPriceChange1.isSet = true;
                        bondPriceChange2.value = (tempQuote.value - refQuote.value) / refQuote.value * 100;
                        bondPriceChange2.isSet = true;
                        bondPriceChange2.kind = 2;
                    }
                    hot.addValue(116);
                    hot.addValue(117);
                }
                // </editor-fold>
                return true;
            }
            case 10: {//當Slot ID是最高成交價格。變更最高最低差百分比
                dependentField = getField(8);
                Slot priceMin = getField(11);
                Slot refQuote = getField(3);//參考價格
                // Field 8 is recomputed from a new high only when low field 11 is set and nonzero;
                // otherwise false is returned and 8 is unchanged.
                if (!priceMin.isSet || priceMin.value == 0) {
                    return false;
                }
                dependentField.isSet = true;
                dependentField.value = (slot.value - priceMin.value) / refQuote.value * 100;
                break;
            }
            case 11: {//當Slot ID是最低成交價格。變更最高最低差百分比
                Slot priceMax = getField(10);
                dependentField = getField(8);
                Slot refQuote = getField(3);//參考價格
                // For a new low, the check is on the incoming slot itself rather than on field 10.
                if (!slot.isSet || slot.value == 0) {
                    return false;
                }
                dependentField.isSet = true;
                dependentField.value = (priceMax.value - slot.value) / refQuote.value * 100;
                break;
            }
            case 77:
            case 78:
                getField(slot.id);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * First stage of a batch: adjusts the decimals and scale of incoming slots for some market
     * types, then applyLinkedFields compares them with the values still stored from the previous
     * batch. The market type is looked up from info.status rather than from this quote's exchange.
     */
    private void normalizeFields(IntValues info, ArrayList<Slot> items, int count) {
        changed = false;
        byte svcODrg = SymbolManager.getInstance().getOriginalService(info.status);
        boolean fieldTranslated = false;

        for (int i = 0; i < count; i++) {
            switch (svcODrg) {
                case 0x6A: {
                    // 0x6A is 106 and 0x6D is 109; their helpers rescale fields 52 to 62.
                    fieldTranslated = normalizeType106Row(info, items.get(i));
                    break;
                }
                // 0x10 and 0x7A are 16 and 122. Both cap slot decimals at decimalLimit and let the
                // slot go on to applyLinkedFields.
                case 0x10: {
                    clampDecimals(items.get(i));
                    break;
                }
                case 0x7A: {
                    clampDecimals(items.get(i));
                    break;
                }
                case 0x6D: {
                    fieldTranslated = normalizeType109Row(info, items.get(i));
                    break;
                }
            }

            if (!fieldTranslated) {
                applyLinkedFields(info, items.get(i));
            }
        }
    }

    /**
     * Rescales fields 52 to 62 for market type 106 and returns true for them, which skips
     * applyLinkedFields for that slot. Example: field 53 set to 0.0325 becomes 3.25 with 2
     * decimals, and 57 to 62 get 4 decimals. Unset slots keep their value.
     */
    private boolean normalizeType106Row(IntValues infoField, Slot itemSlot) {
        switch (itemSlot.id) {
            case 52:
            case 53:
            case 54:
            case 55:
                if (itemSlot.isSet == true) {
                    itemSlot.kind = 2;
                    itemSlot.value = itemSlot.value * 100;
                }
                return true;
            case 56:
                if (itemSlot.isSet == true) {
                    itemSlot.kind = 2;
                }
                return true;
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
                if (itemSlot.isSet == true) {
                    itemSlot.kind = 4;
                }
                return true;
        }
        return false;
    }

    /**
     * Same rules as normalizeType106Row, applied for market type 109.
     */
    private boolean normalizeType109Row(IntValues infoField, Slot itemSlot) {
        switch (itemSlot.id) {
            case 52:
            case 53:
            case 54:
            case 55:
                if (itemSlot.isSet == true) {
                    itemSlot.kind = 2;
                    itemSlot.value = itemSlot.value * 100;
                }
                return true;
            case 56:
                if (itemSlot.isSet == true) {
                    itemSlot.kind = 2;
                }
                return true;
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
                if (itemSlot.isSet == true) {
                    itemSlot.kind = 4;
                }
                return true;
        }
        return false;
    }

    /**
     * Runs before the incoming slot is stored, so getField still returns the previous value and
     * each delta is new minus old. Every branch changes info.sequence only while it is still 0, so
     * the first rule that sets it wins for the batch.
     */
    private boolean applyLinkedFields(IntValues info, Slot slot) {
        switch (slot.id) {

            case 0: {
                Slot tempField;
                // A new or different price sets sequence to 1, which then unsets the delta field
                // (148 for status 17, 2 otherwise) and field 34.
                if (info.sequence == 0) {
                    if ((false == (tempField = getField(slot.id)).isSet || slot.value != tempField.value)) {
                        info.sequence = 1;
                    }

                    if (info.sequence == 1) {
                        (info.status == 17 ? getField(148) : getField(2)).isSet = false;
                        getField(34).isSet = false;
                    }
                }
                // Field 48 receives the slot still stored under 0, which is the previous price
                // object because applyUpdates stores the new one later.
                setField(48, getField(0));
            }
            return true;

            case 1: {
                Slot currDelta = getField(2);
                Slot prevDelta = getField(1);
                // An unset previous total is treated as 0, and that 0 is written into the stored
                // slot.
                if (false == prevDelta.isSet) {
                    prevDelta.value = 0;
                }

                // Delta field 2 changes only when the total grows. Example: stored 1200 and
                // incoming 1250 give 2 = 50; an equal or smaller total leaves 2 as it was.
                if (slot.value > prevDelta.value) {
                    currDelta.value = slot.value - prevDelta.value;
                    currDelta.isSet = true;
                    info.addValue(2);

                    if (info.sequence == 0) {
                        if (extendedMode == false) {
                            info.sequence = 1;
                        } else {
                            info.sequence = 2;
                        }
                    }
                }
            }
            return true;

            case 32: {
                // Handled only in extended mode or for market type 101, and only while sequence is
                // still 0. A different value sets 1, an equal value sets 2, and an unset stored
                // field returns false.
                if (extendedMode == false && marketType != 101) {
                    return false;
                }

                if (info.sequence != 0) {
                    return false;
                }

                Slot tempField = getField(32);
                if (tempField.isSet == true) {
                    if (slot.value != tempField.value) {
                        info.sequence = 1;
                    } else {
                        info.sequence = 2;
                    }
                } else {
                    return false;
                }
                return true;
            }
            case 33: {
                Slot currDelta = getField(34);
                Slot prevDelta = getField(33);
                // Needs a set previous value. Equal values count too, giving a delta of 0 and
                // setting changed.
                if (prevDelta.isSet == true) {
                    if (slot.value >= prevDelta.value) {
                        changed = true;
                        currDelta.value = slot.value - prevDelta.value;
                        currDelta.isSet = true;
                        currDelta.kind = slot.kind;
                        info.addValue(34);

                        if (info.sequence == 0) {
                            if (extendedMode == true) {
                                info.sequence = 2;
                            }
                        }
                    }
                }
            }
            return true;

            case 147: {
                Slot currDelta = getField(148);
                Slot prevDelta = getField(147);
                // Same delta rule as case 1, written into field 148.
                if (prevDelta.isSet == false) {
                    prevDelta.value = 0;
                }

                if (slot.value > prevDelta.value) {
                    currDelta.value = slot.value - prevDelta.value;
                    currDelta.isSet = true;
                    info.addValue(148);

                    if (info.sequence == 0) {
                        if (extendedMode == false) {
                            info.sequence = 1;
                        } else {
                            info.sequence = 2;
                        }
                    }
                }

                // For status 21, 31, 22 and 15 the total and the delta are mirrored into fields 1
                // and 2. Field 2 takes whatever 148 holds, even when no growth was found.
                if (info.status == 21 || info.status == 31 ||
                    info.status == 22 || info.status == 15) {
                    Slot totalField = getField(1);
                    totalField.value = slot.value;
                    totalField.isSet = true;
                    info.addValue(1);

                    Slot diffField = getField(2);
                    diffField.value = currDelta.value;
                    diffField.isSet = true;
                    info.addValue(2);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Caps the decimals of a set slot at decimalLimit. Example: kind 4 with a limit of 2 becomes
     * 2; unset slots are left alone.
     */
    private void clampDecimals(Slot silent) {
        if (silent.isSet == true &&
            silent.kind > decimalLimit) {
            silent.kind = decimalLimit;
        }
    }

    /**
     * Renders a field as text. It gives "-" when the id is out of range, the slot is unset or the
     * value can't be represented, and "0" for an exact zero. Otherwise the value is rounded
     * half-up to the decimals chosen by resolveDecimals. Example: 12.345 with 2 decimals gives
     * "12.35".
     */
    public String getFormattedValue(int field) {
        Slot fieldItem;
        if (field < 0 || field >= fieldCount) {
            return "-";
        }

        synchronized (this) {
            fieldItem = fieldValues[field];
        }
        if (fieldItem.isSet == false) {
            return "-";
        }

        byte svrODrg;
        double doubleValue = fieldItem.value;
        // An exact zero returns "0" with no decimals, whereas getDisplayText pads it.
        if (doubleValue == 0) {
            return "0";
        }
        BigDecimal decimalValue;
        try {
            // BigDecimal.valueOf rejects NaN and infinities with NumberFormatException, so such
            // values render as "-".
            decimalValue = BigDecimal.valueOf(doubleValue);
        } catch (Exception e) {
            return "-";
        }
        // The resolved decimal count is written back into the slot's kind, and later
        // getRoundedValue calls use it.
        doubleValue = decimalValue.setScale(fieldItem.kind = resolveDecimals(fieldItem), BigDecimal.ROUND_HALF_UP).doubleValue();

        DecimalFormat formatter = new DecimalFormat("#.#");
        // Kind 99 means up to 5 decimals with no padding; any other kind fixes both the minimum
        // and the maximum to that count.
        if (fieldItem.kind != 99) {
            formatter.setMaximumFractionDigits(fieldItem.kind);
        } else {
            formatter.setMaximumFractionDigits(5);
        }
        formatter.setMinimumFractionDigits(fieldItem.kind != 99 ? fieldItem.kind : 0);
        String result = formatter.format(doubleValue);

        svrODrg = this.marketType;
        if (svrODrg == 1 ||
            svrODrg == 109 ||
            svrODrg == 106 ||
            svrODrg == 16 ||
            svrODrg == 122 ||
            svrODrg == 105 ||
            svrODrg == 8 ||
            svrODrg == 14) {
            // In the listed market types, fields 12 and 14 holding plus or minus 999999999.0
            // render as "市價".
            if (field == 12 || field == 14) {
                if (fieldItem.value == 999999999.0 || fieldItem.value == -999999999.0) {
                    result = "市價";
                }
            }
        }
        return result;
    }

    /**
     * Formats field 33 divided by divisor. A whole value with a divisor below 10 rounds to no
     * decimals; otherwise two decimals are kept, cut toward zero. Example: 12345 with divisor 1000
     * gives "12.34", 500 with divisor 1 gives "500", and 500.5 with divisor 1 gives "500.50". A
     * zero divisor yields infinity, which BigDecimal.valueOf rejects with NumberFormatException.
     */
    public String getDividedText(int divisor, String suffix) {
        Slot fieldItem;
        synchronized (this) {
            fieldItem = fieldValues[33];
        }

        if (false == fieldItem.isSet) {
            return "-";
        }

        byte tempKind = 0;
        long rounded = Math.round(fieldItem.value);
        BigDecimal packedValue = BigDecimal.valueOf(fieldItem.value / divisor);

        if (fieldItem.value != rounded) {
            tempKind = 1;
        }

        return divisor < 10 && tempKind == 0 ? packedValue.setScale(0, BigDecimal.ROUND_HALF_UP).toString() + suffix :
                packedValue.setScale(2, BigDecimal.ROUND_DOWN).toString() + suffix;
    }

    /**
     * Main display renderer for one field: rounds as getFormattedValue does, then shapes the text
     * by field id and width bits. Field 118 is passed to getText, and fields 6, 7, 116 and 117 get
     * an arrow for the sign.
     */
    @SuppressLint("DefaultLocale")
    public String getDisplayText(int field) {
        Slot fieldItem;
        if (field < 0 || field >= fieldCount) {
            return "-";
        }

        if (118 == field) {
            return getText(field);
        }

        synchronized (this) {
            fieldItem = fieldValues[field];
        }

        if (false == fieldItem.isSet) {
            return "-";
        }

        byte svrODrg;
        double doubleValue = fieldItem.value;
        BigDecimal decimalValue;
        try {
            decimalValue = BigDecimal.valueOf(doubleValue);
        } catch (Exception e) {
            return "-";
        }
        // Zero is not special-cased here, so a zero with 2 decimals shows "0.00".
        decimalValue = decimalValue.setScale(
            fieldItem.kind = resolveDecimals(fieldItem), BigDecimal.ROUND_HALF_UP);
        doubleValue = decimalValue.doubleValue();

        DecimalFormat formatter = new DecimalFormat("#.#");
        if (fieldItem.kind != 99) {
            formatter.setMaximumFractionDigits(fieldItem.kind);
            formatter.setMinimumFractionDigits(fieldItem.kind);
        } else {
            formatter.setMaximumFractionDigits(5);
            formatter.setMinimumFractionDigits(0);
        }
        // The date field is checked first, then the time and percent width bits, then fields 87
        // and 88, and last the market price sentinel.
        if (field != 7 && field != 6 && field != 116 && field != 117) {
            String result = formatter.format(doubleValue);

            // Field 97 splits the rounded integer into the part above 10000 and two 2-digit parts
            // joined by slashes; its width bits are not consulted.
            if (field == 97) {
                //日期yyyyMMdd
                result = String.format("%s/%02d/%02d", (int) (doubleValue / 10000),
                    (int) (((doubleValue % 10000) / 100)), (int) (doubleValue % 100));
            } else if ((fieldItem.width & 4) != 0) {
                //時間HHmmss
                result = String.format("%02d:%02d:%02d", (int) fieldItem.value / 10000, (int) fieldItem.value / 100 % 100, (int) fieldItem.value % 100);
            } else if ((fieldItem.width & 1) != 0) {//百分比
                // Width bit 4 formats the raw value as hours, minutes and seconds, so 93015 gives
                // "09:30:15". Width bit 1 only appends a percent sign to the rounded text.
                result += "%";
            } else if (field == 87) {
                // Field 87 takes the double NumberUtil.getSymbol returns for the formatted text
                // and divides it by 1000, keeping 3 decimals rounded half-up. Example: 12345 gives
                // "12.345".
                double dVal = NumberUtil.getSymbol(formatter.format(doubleValue));
                result = (new BigDecimal(Double.toString(dVal))).divide(new BigDecimal("1000"), 3, BigDecimal.ROUND_HALF_UP).toString();
            } else if (field == 88) {
                // Field 88 prints the rounded value with no decimals.
                result = String.format("%.0f", doubleValue);
            } else {
                svrODrg = marketType;
                if (svrODrg == 1 ||
                    svrODrg == 109 ||
                    svrODrg == 106 ||
                    svrODrg == 16 ||
                    svrODrg == 122 ||
                    svrODrg == 105 ||
                    svrODrg == 8 ||
                    svrODrg == 14) {
                    if (field == 12 || field == 14) {
                        if (fieldItem.value == 999999999.0 || fieldItem.value == -999999999.0) {
                            result = "市價";
                        }
                    }
                }
            }
            return result;
        }

        // The magnitude is formatted and prefixed with ▲ for positive, ▼ for negative or a space
        // for zero. Example: -0.5 with 2 decimals gives "▼0.50", and field 7 at 1.234 with 2
        // decimals gives "▲1.23%".
        String dispText = formatter.format(Math.abs(doubleValue));
        dispText = (doubleValue > 0 ? "▲" : doubleValue < 0 ? "▼" : " ") + dispText;
        if (field == 7 || field == 117) {
            return dispText + "%";
        }

        return dispText;
    }

    /**
     * Shows field 1 as a whole number, switching to thousands with a K suffix from 1000000 up.
     * Example: 2500000 gives "2500K" and 999999 gives "999999".
     */
    @SuppressLint("DefaultLocale")
    public String getVolumeText() {
        Slot quoteItem;
        synchronized (this) {
            quoteItem = fieldValues[1];
        }
        if (false == quoteItem.isSet) {
            return "-";
        }

        return quoteItem.value >= 1000000 ? String.format("%.0fK", quoteItem.value / 1000) :
                String.format("%.0f", quoteItem.value);
    }

    /**
     * Raw value of a field without checking isSet. An out-of-range id also gives 0, so use
     * hasField to tell zero from absent.
     */
    public double getValue(int fieldID) {
        Slot quoteField;
        if (fieldID < 0 || fieldID >= this.fieldCount) {
            return 0;
        }

        double rtnValue;

        synchronized (this) {
            quoteField = this.fieldValues[fieldID];
        }

        rtnValue = quoteField.value;

        return rtnValue;
    }

    /**
    *
    * @param fieldID Field ID
    */
    public double getRoundedValue(int fieldID) {
        // Rounds a field half-up to the decimals stored in its kind without calling
        // resolveDecimals, so the result follows whatever kind the last formatting call left. NaN
        // or infinite values come back unrounded.
        Slot quoteItem;
        if (fieldID < 0 || fieldID >= fieldCount) {
            return 0;
        }

        synchronized (this) {
            quoteItem = fieldValues[fieldID];
        }

        BigDecimal bdValue;
        try {
            bdValue = BigDecimal.valueOf(quoteItem.value);
        } catch (Exception e) {
            return quoteItem.value;
        }
        return bdValue.setScale(quoteItem.kind, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Returns the live stored Slot, or null for an out-of-range id. Internal callers pass fixed
     * ids and do not check for null.
     */
    public Slot getField(int fieldID) {
        if (fieldID < 0 || fieldID >= fieldCount) {
            return null;
        }

        synchronized (this) {
            return fieldValues[fieldID];
        }
    }

    /**
     * Fills the slot's own MixedNumber for display and returns it, so repeated calls edit the same
     * object. An unset slot returns its stored format, which can be null. A new MixedNumber made
     * when the format is null is not stored back.
     */
    public MixedNumber getDisplayField(int fieldID) {
        Slot quoteItem;
        if (fieldID < 0 || fieldID >= this.fieldCount) {
            return null;
        }

        byte svcODrg;
        double dVal;
        String result;

        synchronized (this) {
            quoteItem = this.fieldValues[fieldID];
        }

        MixedNumber formatValue = quoteItem.format;
        if (quoteItem.isSet == false) {
            return formatValue;
        }
        if (formatValue == null) {
            formatValue = new MixedNumber();
        }

        BigDecimal bdValue;
        try {
            bdValue = BigDecimal.valueOf(quoteItem.value);
        } catch (Exception e) {
            return null;
        }
        quoteItem.kind = this.resolveDecimals(quoteItem);
        // Fraction-coded values round to whole numbers and keep the format built by
        // FractionFormatter.
        if (true == FractionFormatter.isFractionCode((short) quoteItem.flags)){
            quoteItem.kind = 0;
        }
        dVal = bdValue.setScale(quoteItem.kind, BigDecimal.ROUND_HALF_UP).doubleValue();

        DecimalFormat formatter = new DecimalFormat("#.#");
        if (quoteItem.kind != 99) {
            formatter.setMaximumFractionDigits(quoteItem.kind);
            formatter.setMinimumFractionDigits(quoteItem.kind);
        } else {
            formatter.setMaximumFractionDigits(5);
            formatter.setMinimumFractionDigits(0);
        }

        if (fieldID != 7 && fieldID != 6 && fieldID != 116 && fieldID != 117) {
            if (fieldID == 97) {
                //日期yyyyMMdd
                String.format("%s/%02d/%02d",
                    (int) (dVal / 10000), (int) (((dVal % 10000) / 100)), (int) (dVal % 100));
                // For field 97, time widths and field 87, the format object is returned as it is.
                return formatValue;
            }
            if ((quoteItem.width & 4) != 0) {
                //時間HHmmss
                String.format("%02d:%02d:%02d",
                    (int) quoteItem.value / 10000, (int) quoteItem.value / 100 % 100, (int) quoteItem.value % 100);
                return formatValue;
            }
            if ((quoteItem.width & 1) != 0) {
                //百分比
                formatValue.label = "%";
                // Percent-width fields only get the "%" label.
                return formatValue;
            }
            if (fieldID == 87) {
                dVal = NumberUtil.getSymbol(formatter.format(dVal));
                (new BigDecimal(Double.toString(dVal))).divide(new BigDecimal("1000"), 3, BigDecimal.ROUND_HALF_UP).toString();
                return formatValue;
            }
            result = formatter.format(dVal);
            svcODrg = marketType;
            // This market list has no 16, 122 or 105, and the sentinel renders as "M" rather than
            // the text getDisplayText uses.
            if (svcODrg == 1 ||
                svcODrg == 109 ||
                svcODrg == 106 ||
                svcODrg == 8 ||
                svcODrg == 14) {
                if (fieldID == 12 || fieldID == 14) {
                    if (quoteItem.value == 999999999.0 || quoteItem.value == -999999999.0) {
                        result = "M";
                    }
                }
            }
            if (true == FractionFormatter.isFractionCode((byte) quoteItem.flags)) {
                return formatValue;
            }
        } else {
            result = formatter.format(Math.abs(dVal));

            result = (dVal > 0 ? "▲" : dVal < 0 ? "▼" : " ") + result;
            if (fieldID == 7 || fieldID == 117) {
                formatValue.label = "%";
            }
            // Only fields 6 and 116 without a fraction code get the arrowed text as their whole
            // part; fields 7 and 117 only get the label.
            if ((fieldID != 6 && fieldID != 116) ||
                (true == FractionFormatter.isFractionCode((byte) quoteItem.flags))) {
                return formatValue;
            }
        }
        // The whole part is the rounded text for non-fraction fields outside the signed group.
        formatValue.wholePart = result;
        return formatValue;
    }

    /**
     * Maps the category code in field 50 to a label. Unset or zero gives "-", and an unlisted code
     * gives "未定義類別". Example: 0x4A gives "櫃認購".
     */
    public String getMarketCategoryText() {
        String str = "-";

        Slot category;

        synchronized (this) {
            category = fieldValues[50];
        }
        if (category.value == 0 || false == category.isSet) {
            return str;
        }

        switch ((int) category.value) {
            case 0x25:    //37
                str = "市熊證";
                break;
            case 0x24://36
                str = "市牛證";
                break;
            case 0x23://35
                str = "市認售";
                break;
            case 0x22://34
                str = "市認購";
                break;

            case 0x4D://77
                str = "櫃熊證";
                break;
            case 0x4C://76
                str = "櫃牛證";
                break;
            case 0x4B://75
                str = "櫃認售";
                break;
            case 0x4A://74
                str = "櫃認購";
                break;
            default:
                str = "未定義類別";
        }
        return str;
    }

    /**
     * Text of a field: warning ids return computed messages, 100 returns the combined warnings of
     * 43 and 96, and 118 returns the value truncated to an int, so 12.9 gives "12". Field 47
     * returns its text plus the rights note when both are non-empty. Other ids return the stored
     * text, which can be null, and out-of-range ids return null.
     */
    public String getText(int fieldID) {
        Slot fieldItem;
        if (fieldID < 0 || fieldID >= fieldCount) {
            return null;
        }

        synchronized (this) {
            fieldItem = fieldValues[fieldID];
        }

        switch (fieldID) {
            case 43:
            case 96:
            case 97:
            case 98:
            case 44:
            case 45:
            case 99:
                return getWarningText(fieldID);
            case 100:
                return getCombinedWarnings();
            case 118:
                return String.valueOf((int) fieldItem.value);
            case 47: {
                String strNote = ItemRights.getRightsNote(getMarketType(), symbolCode, this);
                if (TextUtils.isEmpty(strNote) || TextUtils.isEmpty(fieldItem.text)) {
                    return fieldItem.text;
                } else {
                    return String.format ("%s%s", fieldItem.text, strNote);
                }
            }
            default:
                return fieldItem.text;
        }
    }

    /**
     * Classifies a field's direction: 2 neutral, 0 up, 1 down, 3 up to the value of field 4, and 4
     * down to the value of field 5. An unset field or a missing reference field 3 gives 2.
     */
    public int getTrendState(int fieldID) {
        int rtnVal = 2;
        double fldVal;
        byte svrODrg;

        if (false == this.hasField(fieldID)) {
            return rtnVal;
        }

        fldVal = getValue(fieldID);

        switch (fieldID) {
            case 6:
            case 116:
            case 7:
            case 117: {
                // Change fields are judged by sign alone, and zero stays 2.
                if (fldVal > 0) {
                    rtnVal = 0;
                } else if (fldVal < 0) {
                    rtnVal = 1;
                }
            }
            break;
            default: {
                svrODrg = marketType;
                if (svrODrg == 1 ||
                    svrODrg == 109 ||
                    svrODrg == 106 ||
                    svrODrg == 16 ||
                    svrODrg == 122 ||
                    svrODrg == 105 ||
                    svrODrg == 8 ||
                    svrODrg == 14) {
                    // In the listed market types, a market price sentinel counts as up on field 12
                    // and as down on field 14; it is found through the "市價" text from
                    // getDisplayText.
                    if (fieldID == 12) {
                        if (this.getDisplayText(fieldID).contains("市價")) {
                            return 0;
                        }
                    } else if (fieldID == 14) {
                        if (this.getDisplayText(fieldID).contains("市價")) {
                            return 1;
                        }
                    }
                }

                if (false == hasField(3)) {
                    return rtnVal;
                }

                double refPrice = getValue(3);

                // Fields 4 and 5 are compared at 4 decimals. Example: reference 100, field 4 at
                // 110 and a value of 110.00001 give 3. Bond exchanges give plain 0 or 1.
                if (fldVal > refPrice) {
                    if (isBondType(exchange)) {
                        rtnVal = 0;
                    } else if (compareRounded(fldVal, this.getValue(4), 4) == 0) {
                        rtnVal = 3;
                    } else {
                        rtnVal = 0;
                    }
                } else if (fldVal < refPrice) {
                    if (isBondType(exchange)) {
                        rtnVal = 1;
                    } else if (compareRounded(fldVal, this.getValue(5), 4) == 0) {
                        rtnVal = 4;
                    } else {
                        rtnVal = 1;
                    }
                }
            }
        }   //switch((int)fieldID)
        return rtnVal;
    }

    public void setTranslator(StringPairMap translator) {
        this.translator = translator;
    }

    /**
     * Replaces the stored slot object and ignores out-of-range ids. Unlike the derive steps, which
     * edit slots in place, this swaps the reference held by the array.
     */
    public void setField(int fieldID, Slot item) {
        synchronized (this) {
            if (fieldID < 0 || fieldID >= this.fieldCount) {
                return;
            }
            this.fieldValues[fieldID] = item;
        }
    }

    /**
     * Copies the symbol's static fields from SymbolManager into the existing slots, then fills
     * field 47 from a second source when the file lacks it. Keys of itemMap are used directly as
     * indices, so each must be below fieldCount.
     */
    public void requestLoad() {
        ItemGroup symbolFile = SymbolManager.getInstance().getSymbolFields(exchange, symbolCode);
        Slot item;

        if (symbolFile == null) {
            // With no symbol data, only a debug line is logged and every slot keeps its default.
            DebugLog.info("RDLog", String.format ("%02x|%s symbolFile is null", marketType, symbolCode));
            return;
        }

        for (Integer fld : symbolFile.itemMap.keySet ()) {
            item = symbolFile.getItem(fld);
            if (item != null) {
                // copyFrom writes into the existing slot object rather than replacing it.
                fieldValues[fld].copyFrom(item);
                // The text of field 47 is replaced by the string SymbolManager returns for that
                // field.
                if ( 47 == fld )
                    fieldValues[fld].text = SymbolManager.getInstance().getFieldString(exchange, symbolCode, fld);
            }
        }

        if ( !symbolFile.hasItem(47) && !this.fieldValues[47].isSet ) {
            item = SymbolManager.getInstance().getFieldValueItem(exchange, symbolCode, 47);
            if (null != item) {
                fieldValues[47].copyFrom(item);
                // The fetched item's id is forced to 47.
                fieldValues[47].id = 47;
            }
        }

    }

    /**
     * Builds the no-trade note for market types 16 and 122 on codes not starting with "#". Bit8 of
     * field 43 takes priority over Bit7, and the display texts of fields 44 and 45 go in front of
     * the message. Example: both set give "low~high message", only 44 gives "low message", and
     * neither gives the message alone. Any other case returns "".
     */
    public String getNoTradeMessage() {
        byte svr = marketType;

        if ((svr == 16 || svr == 122) && !symbolCode.startsWith("#")) {
            String szBidLow, szBidHigh, McCodeBuf;
            String szMsg;
            szBidLow = getDisplayText(44);
            szBidHigh = getDisplayText(45);

            McCodeBuf = this.getValueText(16, (int) this.getValue(43));
            EnumItemNoTradeCodeWarnMsgDefine define = EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit8;
            if (McCodeBuf.charAt(16 - define.iGetiBitIndex() - 1) == '1') {
                szMsg = define.toString();
            } else {
                define = EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit7;
                if (McCodeBuf.charAt(16 - define.iGetiBitIndex() - 1) == '1') {
                    szMsg = define.toString();
                } else {
                    szMsg = "";
                }
            }
            if (szMsg.length() > 0) {
                if (!szBidLow.equals("-") && true == szBidHigh.equals("-")) {
                    return String.format("%s %s", szBidLow, szMsg);
                }
                if (!szBidLow.equals("-") && !szBidHigh.equals("-")) {
                    return String.format("%s~%s %s", szBidLow, szBidHigh, szMsg);
                }
                if (true == szBidLow.equals("-") && true == szBidHigh.equals("-")) {
                    return szMsg;
                }
            }
        }
        return "";
    }

    public String getSymbolCode() {
        return this.symbolCode;
    }

    /**
     * Binary text of dwTemp, left-padded with zeros to dwLen characters and never shortened.
     * Example: dwLen 16 and 5 give "0000000000000101"; a negative int always yields 32 characters.
     */
    public String getValueText(int dwLen, int dwTemp) {
        String strOrig = Integer.toBinaryString(dwTemp);
        int iLength = dwLen - strOrig.length();

        for (int i = 0; i < iLength; i++)
            strOrig = "0" + strOrig;

        return strOrig;
    }

    /**
     * Replaces every slot with a fresh one under the lock and reruns initDefaults, which also
     * reloads the static fields. loadState is left as it is, so resetLoadState is needed before
     * data is requested again.
     */
    public void reset() {
        synchronized (this) {
            for (int count = 0; count < fieldCount; count++) {
                fieldValues[count] = new Slot();
                fieldValues[count].width = 0;
                fieldValues[count].isSet = false;
            }
            initDefaults();
        }
    }

    /**
     * Sets display defaults on fresh slots: width bit 1 marks percent fields and bit 2 the signed
     * change fields, so 7 and 117 end with width 3. Widths are added, not assigned, so this must
     * only run on new slots; a second call on the same slots would turn width 3 into 6.
     */
    public void initDefaults() {
        fieldValues[2].kind = 0;
        fieldValues[148].kind = 0;
        fieldValues[141].kind = 2;
        fieldValues[142].kind = 2;

        fieldValues[7].width += 1;
        fieldValues[7].width += 2;
        fieldValues[7].kind = 2;
        fieldValues[117].width += 1;
        fieldValues[117].width += 2;
        fieldValues[117].kind = 2;

        fieldValues[8].width |= 1;
        fieldValues[8].kind = 2;
        fieldValues[6].width += 2;
        fieldValues[116].width += 2;

        // Field 40 starts set at -1, so the first streak comparison in applyDependentFields has a
        // value to compare with.
        fieldValues[40].kind = 0;
        fieldValues[40].value = -1;
        fieldValues[40].isSet = true;

        fieldValues[56].width += 1;
        fieldValues[56].kind = 2;

        // Static fields load after the defaults above, so loaded data can override them. The
        // extended defaults below are set afterwards and win over loaded data.
        this.requestLoad();

        // Extended derived fields start set at 0, so they show 0 before any input arrives.
        if (extendedMode == true) {
            fieldValues[194].kind = 2;
            fieldValues[194].value = 0;
            fieldValues[194].isSet = true;
            fieldValues[193].kind = 2;
            fieldValues[193].value = 0;
            fieldValues[193].isSet = true;

            fieldValues[195].kind = 2;
            fieldValues[195].value = 0;
            fieldValues[195].isSet = true;

            fieldValues[196].kind = 0;
            fieldValues[196].value = 0;
            fieldValues[196].isSet = true;
            fieldValues[197].kind = 0;
            fieldValues[197].value = 0;
            fieldValues[197].isSet = true;
            fieldValues[198].kind = 2;
            fieldValues[198].value = 0;
            fieldValues[198].isSet = true;
        }
    }

    /**
     * Exchange 21 always gives -1. Otherwise fields 4 and 5 are passed as the last two arguments
     * of comparePrices.
     */
    public int compareQuotes(Slot previous, Slot bidLow, Slot bidHigh, Slot current) {
        if (exchange == 21)
            return -1;
        else
            return comparePrices(previous, bidLow, bidHigh, current, getField(4), getField(5));
    }

    /**
     * Classifies the price against the two quotes: 2 when it is nearer bidLow, 1 when it is nearer
     * bidHigh, and 0 when it is equidistant or nothing usable is set.
     */
    int comparePrices(Slot previous, Slot bidLow, Slot bidHigh, Slot current, Slot dayLow, Slot dayHigh) {
        // A sentinel of plus or minus 999999999.0 gives 2 on bidHigh and 1 on bidLow, and these
        // checks come before any isSet test.
        if (bidHigh.value == -999999999.0 || bidHigh.value == 999999999.0) {
            return 2;
        }
        if (bidLow.value == -999999999.0 || bidLow.value == 999999999.0) {
            return 1;
        }
        if (current.isSet == true && (bidLow.isSet == true || bidHigh.isSet == true)) {
            // With only bidLow set, the result is 1 when the price equals dayLow or is above
            // bidLow, and 2 otherwise.
            if (bidHigh.isSet == false) {
                if (dayLow.value == current.value) {
                    return 1;
                }
                if (current.value > bidLow.value) {
                    return 1;
                } else {
                    return 2;
                }
            }

            // With only bidHigh set, the result is 2 when the price equals dayHigh or is below
            // bidHigh, and 1 otherwise.
            if (bidLow.isSet == false) {
                if (dayHigh.value == current.value) {
                    return 2;
                }
                if (current.value < bidHigh.value) {
                    return 2;
                } else {
                    return 1;
                }
            }

            // All three values are scaled by a million with a 1e-07 offset and compared by
            // distance. Example: price 10.02, bidLow 10.0 and bidHigh 10.1 give distances of about
            // 20000 and 80000, so the result is 2.
            double dUp = (current.value + 1e-07) * 1000000;
            double dLowDiff = Math.abs(dUp - (bidLow.value + 1e-07) * 1000000);
            double dHighDiff = Math.abs(dUp - (bidHigh.value + 1e-07) * 1000000);
            if (dLowDiff < dHighDiff) {
                return 2;
            }
            if (dLowDiff > dHighDiff) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * True after a snapshot batch, or once requestLoadAsync found a symbol status of 0.
     */
    public boolean isReady() {
        return this.loadState == 2;
    }

    /**
     * Unlike getValue, this reports whether the slot is set; an out-of-range id gives false.
     */
    public boolean hasField(int field) {
        Slot fieldValue;
        if (field < 0 || field >= this.fieldCount)
            return false;

        synchronized (this) {
            fieldValue = this.fieldValues[field];
        }

        return fieldValue.isSet;
    }

    /**
     * Realtime batch: both stages run under one lock, so setField and other batches cannot
     * interleave. Readers lock only to fetch a slot and may format it while it changes. Always
     * returns true.
     */
    public boolean applyRealtimeUpdate(IntValues info, ArrayList<Slot> data, int count) {
        synchronized (this) {
            normalizeFields(info, data, count);
            applyUpdates(info, data, count, true);
        }

        return true;
    }

    /**
     * Snapshot batch: the same stages with modeFlag false, then the quote is marked ready.
     */
    public boolean applySnapshotUpdate(IntValues info, ArrayList<Slot> data, int count) {
        synchronized (this) {
            normalizeFields(info, data, count);
            applyUpdates(info, data, count, false);
            this.loadState = 2;
        }

        return true;
    }

    /**
     * Sends one load request when loadState is 0 and sets it to 1. The request type starts at 1;
     * the basic right makes it 9, depth or aggregate rights add 2, and inquiry adds 2 and 4.
     * Example: basic plus inquiry gives 15. A status of 0 marks the quote ready without sending a
     * request.
     */
    public void requestLoadAsync() {
        int state, type = 1;
        if (this.loadState == 0) {
            this.loadState = 1;
            IntValues values = new IntValues(5);
            byte right = SymbolManager.getInstance().getSymbolStatus(exchange, symbolCode);
            if (right == 0) {
                state = 2;
            } else {
                if (ItemRights.hasBasicRight(right)) {
                    type = 9;
                }
                if (ItemRights.hasDepthRight(right)
                        || ItemRights.hasAggregateRight(right)
                        ) {
                    type |= 2;
                }
                if (ItemRights.hasInquiryRight(right)) {
                    type |= 2;
                    type |= 4;
                }
                values.defaultType = (byte) type;
                values.status = this.exchange;
                values.message = this.symbolCode;
                // A queued request leaves loadState at 1 until applySnapshotUpdate sets 2. A
                // rejected request sets it back to 0, so a later call retries.
                if (RequestDispatcher.getInstance().enqueue(values)) {
                    return;
                }
                state = 0;
            }
            this.loadState = state;
        }
    }

    /**
     * Lets requestLoadAsync send a new request.
     */
    public void resetLoadState() {
        this.loadState = 0;
    }

    /**
     * True when field 43 or 96 yields any warning text.
     */
    public boolean hasWarnings() {
        return getCombinedWarnings().length() != 0;
    }

    /**
     * True when field 43 is set and has any of bits 0, 1, 4, 5, 6, 11 or 12. Bit 8, which
     * getWarningText also reports, is not in this mask.
     */
    public boolean hasNoTradeFlags() {
        Slot noTradeField;
        noTradeField = getField(43);
        if (noTradeField.isSet == false) {
            return false;
        } else {
            int flags = (int) noTradeField.value, bits = 0;
            bits |= 1 << EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit0.iBitIndex;
            bits |= 1 << EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit1.iBitIndex;
            bits |= 1 << EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit4.iBitIndex;
            bits |= 1 << EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit5.iBitIndex;
            bits |= 1 << EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit6.iBitIndex;
            bits |= 1 << EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit11.iBitIndex;
            bits |= 1 << EnumItemNoTradeCodeWarnMsgDefine.ItemNoTradeCode145_Bit12.iBitIndex;

            if ((flags & bits) != 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean isExtended() {
        return this.extendedMode;
    }

    public byte getMarketType() {
        return this.marketType;
    }

    /**
     * The result is cut to its low 8 bits, so 300 becomes 44. An out-of-range id gives 0.
     */
    public byte getFieldFlag(int field) {
        Slot slot;
        slot = this.getField(field);
        if(null != slot)
            //欄位36讀取 value，其餘讀取 flags
            return (byte) ( (field == 36?(int)slot.value:slot.flags) );
        else
            return 0x00;
    }
}
