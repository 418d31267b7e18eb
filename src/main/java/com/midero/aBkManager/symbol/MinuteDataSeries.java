/*
 * Builds a per-minute series of TwelveSlotRecord rows from single FiveSlotSet ticks and serves
 * their values by position. appendMinute decodes each tick's signal bits into added, removed and
 * dealt volume on the buy or sell side, and keeps running dealt buy and sell totals. It then
 * either adds the tick into the last row when both share the same rounded time, or appends new
 * rows, padding skipped minutes with empty rows. getDoubleValue and getFlag read rows back by
 * index, and reset empties the series and both totals.
 */
package com.midero.aBkManager.symbol;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import app.log.DebugLog;
import app.market.DraroVik;
import app.model.FiveSlotSet;
import app.model.OffsetTable;
import app.model.SixSlotRecord;
import app.model.Slot;
import app.model.TwelveSlotRecord;

public class MinuteDataSeries {
   private double buyVolume = 0.0D;
   private byte decimalPlaces = 0;
   private String exchangeCode = null;
   private boolean isNightSession = false;
   private QuoteListener listener;
   private ArrayList<TwelveSlotRecord> minutes = new ArrayList<TwelveSlotRecord>();
   private byte marketType = 0;
   private NumberFormat numberFormat = new DecimalFormat("#.#");
   private int periodLength = 0;
   private String productCode = null;
   private byte scale = 0;
   private double sellVolume = 0.0D;


   public MinuteDataSeries(QuoteListener listener, byte marketType, String productCode, String exchangeCode, boolean isNightSession, byte decimalPlaces) {
      this.listener = listener;
      this.marketType = marketType;
      this.productCode = productCode;
      this.exchangeCode = exchangeCode;
      this.isNightSession = isNightSession;
      this.decimalPlaces = decimalPlaces;
      this.numberFormat.setMaximumFractionDigits(decimalPlaces);
      this.numberFormat.setMinimumFractionDigits(this.decimalPlaces);
   }

   public void appendMinute(FiveSlotSet tick) {
      int count = this.size();
      Slot timeSlot = tick.slots[0];
      Slot volumeSlot = tick.slots[3];
      Slot signalSlot = tick.slots[4];
      Slot addedBuy = new Slot();
      Slot addedSell = new Slot();
      Slot removedBuy = new Slot();
      Slot removedSell = new Slot();
      Slot dealt = new Slot();
      Slot dealtBuy = new Slot();
      Slot dealtSell = new Slot();
      OffsetTable offsets = DraroVik.getInstance().getOrCreateQuote(this.marketType, this.exchangeCode, this.productCode);
      // Padding to six digits lets each bit be read from the right: bit n sits at index 5 - n, so
      // signal 5 gives "000101" with bits 0 and 2 set.
      String signalBits = this.padBinary(6, (int)signalSlot.value);
      boolean isAdded = signalBits.charAt(6 - EnumItemNoOriginalSignalDataDefine.SIGNAL_ADDDEL.iGetValue() - 1) == '1';
      boolean isDeal = signalBits.charAt(6 - EnumItemNoOriginalSignalDataDefine.SIGNAL_DEAL.iGetValue() - 1) == '1';
      boolean isBuySide = signalBits.charAt(6 - EnumItemNoOriginalSignalDataDefine.SIGNAL_ASKBID.iGetValue() - 1) == '1';
      // A tick counts as either an addition or a removal on one side, so exactly one of the four
      // added/removed tallies is set; the deal test below is separate, so a dealt tick is counted
      // in both places.
      if(isAdded) {
         if(isBuySide) {
            addedBuy.isSet = true;
            addedBuy.value = addedBuy.value + volumeSlot.value;
         } else {
            addedSell.isSet = true;
            addedSell.value = addedSell.value + volumeSlot.value;
         }
      } else if(isBuySide) {
         removedBuy.isSet = true;
         removedBuy.value = removedBuy.value + volumeSlot.value;
      } else {
         removedSell.isSet = true;
         removedSell.value = removedSell.value + volumeSlot.value;
      }

      if(isDeal) {
         dealt.isSet = true;
         dealt.value = dealt.value + volumeSlot.value;
         if(isBuySide) {
            dealtBuy.isSet = true;
            dealtBuy.value = dealtBuy.value + volumeSlot.value;
            // Unlike the per-row slots, buyVolume and sellVolume keep growing across every
            // appended tick until reset.
            this.buyVolume = this.buyVolume + volumeSlot.value;
         } else {
            dealtSell.isSet = true;
            dealtSell.value = dealtSell.value + volumeSlot.value;
            this.sellVolume = this.sellVolume + volumeSlot.value;
         }
      }

      // Only the list update runs under the lock; the tallies built above are local to this call.
      synchronized(this) {
         TwelveSlotRecord record;
         ArrayList<TwelveSlotRecord> target;
         if(count > 0) {
            TwelveSlotRecord last = this.minutes.get(count - 1);
            int lastTime = (int)last.slots[0].value;
            // The tick time is rounded through SixSlotRecord.roundUpTime with the quote's
            // OffsetTable before it is compared with the last row's time in slot 0.
            int tickTime = SixSlotRecord.roundUpTime(timeSlot.value, offsets);
            // Same time: each set tally is added into the last row (3 volume, 5 added buy, 6 added
            // sell, 7 removed buy, 8 removed sell, 9 dealt, 10 dealt buy, 11 dealt sell) and no
            // row is appended.
            if(lastTime == tickTime) {
               if(volumeSlot.isSet) {
                  last.slots[3].isSet = true;
                  last.slots[3].value = last.slots[3].value + volumeSlot.value;
               }

               if(addedBuy.isSet) {
                  last.slots[5].isSet = true;
                  last.slots[5].value = last.slots[5].value + addedBuy.value;
               }

               if(addedSell.isSet) {
                  last.slots[6].isSet = true;
                  last.slots[6].value = last.slots[6].value + addedSell.value;
               }

               if(removedBuy.isSet) {
                  last.slots[7].isSet = true;
                  last.slots[7].value = last.slots[7].value + removedBuy.value;
               }

               if(removedSell.isSet) {
                  last.slots[8].isSet = true;
                  last.slots[8].value = last.slots[8].value + removedSell.value;
               }

               if(dealt.isSet) {
                  last.slots[9].isSet = true;
                  last.slots[9].value = last.slots[9].value + dealt.value;
               }

               if(dealtBuy.isSet) {
                  last.slots[10].isSet = true;
                  last.slots[10].value = last.slots[10].value + dealtBuy.value;
               }

               if(dealtSell.isSet) {
                  last.slots[11].isSet = true;
                  last.slots[11].value = last.slots[11].value + dealtSell.value;
               }

               return;
            }

            // Times are read as HHMMSS-style numbers: the gap in minutes comes from the hour
            // difference plus the MMSS difference. For example, last 95900 and tick 100100 give
            // hourDiff 1 and (6000 + 100 - 5900) / 100 = 2, while last 93000 and tick 93300 give
            // 300 / 100 = 3.
            int hourDiff = tickTime / 10000 - lastTime / 10000;
            int minuteDiff = (hourDiff > 0 ? hourDiff * 60 * 100 + tickTime % 10000 - lastTime % 10000 : tickTime % 10000 - lastTime % 10000) / 100;
            if(minuteDiff > 1) {
               // skipped minutes get empty records; the last one carries this tick
               for(int step = 0; step < minuteDiff; ++step) {
                  TwelveSlotRecord filler = new TwelveSlotRecord(tick, new Slot(), new Slot(), new Slot(), new Slot(), new Slot(), new Slot(), new Slot(), false, offsets);
                  // With a gap of 3, two empty rows built with false are added and the third row
                  // carries this tick's tallies with true.
                  if(step == minuteDiff - 1) {
                     filler = new TwelveSlotRecord(tick, addedBuy, addedSell, removedBuy, removedSell, dealt, dealtBuy, dealtSell, true, offsets);
                  }

                  this.minutes.add(filler);
               }

               return;
            }

            // Any gap of 1 or less that did not match the last row's time appends one row for this
            // tick.
            record = new TwelveSlotRecord(tick, addedBuy, addedSell, removedBuy, removedSell, dealt, dealtBuy, dealtSell, true, offsets);
            target = this.minutes;
         } else {
            // The first tick of an empty series starts it with a single row.
            record = new TwelveSlotRecord(tick, addedBuy, addedSell, removedBuy, removedSell, dealt, dealtBuy, dealtSell, true, offsets);
            target = this.minutes;
         }

         target.add(record);
      }

   }

   public void reset() {
      this.minutes.clear();
      this.buyVolume = 0.0D;
      this.sellVolume = 0.0D;
   }

   /**
    * Field ids 167 to 171 map straight to slots 0 to 4; ids 111, 333, 222, 444, 555, 666 and 777
    * map to slots 5, 6, 7, 8, 9, 10 and 11. Unknown ids, out-of-range positions and null rows all
    * give 0.
    */
   public double getDoubleValue(int position, int fieldId) {
      double result = 0.0D;
      if(position >= 0 && position < this.minutes.size()) {
         TwelveSlotRecord minute = this.minutes.get(position);
         if(minute == null) {
            DebugLog.error("RDLOG", "[MinData][getDoubleValue]minObj null");
            return 0.0D;
         }

         if(fieldId != 167 && fieldId != 168 && fieldId != 169 && fieldId != 170 && fieldId != 171) {
            if(fieldId == 111) {
               return minute.slots[5].value;
            } else if (fieldId == 222) {
               return minute.slots[7].value;
            } else if (fieldId == 333) {
               return minute.slots[6].value;
            } else if (fieldId == 444) {
               return minute.slots[8].value;
            } else if (fieldId == 555) {
               return minute.slots[9].value;
            } else if (fieldId == 666) {
               return minute.slots[10].value;
            } else if (fieldId == 777) {
               return minute.slots[11].value;
            }
         } else {
            return minute.slots[fieldId - 167].value;
         }
      }

      return result;
   }

   /**
    * Out-of-range positions give false rather than throwing.
    */
   public boolean getFlag(int position) {
      return position >= 0 && position < this.minutes.size()?this.minutes.get(position).flag:false;
   }

   public int size() {
      return this.minutes == null?0:this.minutes.size();
   }


   public double getSellVolume() {
      return this.sellVolume;
   }

   public double getBuyVolume() {
      return this.buyVolume;
   }

   /**
    * Leading zeros are added up to length; longer values are returned unchanged, and a negative
    * value gives its 32-digit two's-complement form.
    */
   public String padBinary(int length, int value) {
      StringBuilder builder = new StringBuilder(Integer.toBinaryString(value));

      while(builder.length() < length) {
         builder.insert(0, "0");
      }

      return builder.toString();
   }
}
