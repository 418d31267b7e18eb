/*
 * Fetches and holds the rows of one symbol as FiveSlotSet records and formats their fields for
 * display. A status code drives loading: 0 idle, 1 after a request is enqueued, 2 loaded or ready,
 * 3 waiting for a request count. requestData and setRequestCount enqueue an IntListRequest whose
 * field ids depend on product type and layout. loadIfReady, startLoad and markReady turn
 * GroupRequest entries into records and notify the QuoteListener. indexOfField maps a field id to
 * a slot index, and hasValue, getValue, formatValue and getTrendState all read slots through it.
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
import app.model.FiveSlotSet;
import app.model.MixedNumber;
import app.model.Slot;
import request.GroupRequest;
import request.IntListRequest;
import request.RequestDispatcher;
import rights.ItemRights;

public class SymbolDataSet {
   private byte decimalPlaces;
   private byte marketType;
   private SymbolQuote quoteSnapshot;
   private byte productType;
   private ArrayList<FiveSlotSet> records;
   private int requestCount;
   private int status;
   private String symbolCode;
   private QuoteListener listener;
   private NumberFormat numberFormat;
   private boolean altLayout;

   /**
    * productType comes from SymbolManager for the market and selects the field list, decimal rules
    * and slot mapping used by every later call.
    */
   public SymbolDataSet(QuoteListener listener, byte marketType, String symbolCode, boolean altLayout, byte decimalPlaces, byte extra, SymbolQuote quoteSnapshot) {
      this.records = new ArrayList<FiveSlotSet>();
      this.status = 0;
      this.symbolCode = null;
      this.marketType = 0;
      this.productType = 0;
      this.altLayout = false;
      this.requestCount = 0;
      this.decimalPlaces = 0;
      this.numberFormat = new DecimalFormat("#.#");
      this.quoteSnapshot = null;
      this.listener = listener;
      this.marketType = marketType;
      this.productType = SymbolManager.getInstance().getOriginalService(this.marketType);
      this.symbolCode = symbolCode;
      this.altLayout = altLayout;
      this.decimalPlaces = decimalPlaces;
      this.quoteSnapshot = quoteSnapshot;
      this.numberFormat.setMaximumFractionDigits(decimalPlaces);
      this.numberFormat.setMinimumFractionDigits(this.decimalPlaces);
   }

   // Every group of five entries becomes one record; once an incomplete group is met, later groups are skipped too.
   private boolean buildRecords(GroupRequest request) {
      synchronized(this) {
         boolean allSet = true;
         // request.entries must hold at least total * 5 entries, grouped five per record.
         for(int group = 0; group < request.total; ++group) {
            for(int slot = 0; slot < 5; ++slot) {
               // allSet is never reset per group, and the break only leaves the inner loop, which
               // is why one incomplete group stops every later record.
               if(!request.entries.get(group * 5 + slot).isSet) {
                  allSet = false;
                  break;
               }
            }

            if(allSet) {
               FiveSlotSet record = new FiveSlotSet(this.marketType, this.altLayout);
               int base = group * 5;
               // The record holds the request's Slot objects themselves, so later changes to those
               // Slots show through the record.
               record.slots[0] = request.entries.get(base);
               record.slots[1] = request.entries.get(base + 1);
               record.slots[2] = request.entries.get(base + 2);
               record.slots[3] = request.entries.get(base + 3);
               record.slots[4] = request.entries.get(base + 4);
               this.records.add(record);
               // Each added record fires onRemove, onAdd and onReplace in that order while this
               // object's lock is held.
               this.listener.onRemove(record);
               this.listener.onAdd(record);
               this.listener.onReplace(record);
            }
         }

         // Returns true even when no group was complete.
         return true;
      }
   }

   /**
    * This list is what requestData and setRequestCount send; an empty list makes them mark the set
    * loaded without sending anything.
    */
   private ArrayList<Integer> buildFieldIds() {
      ArrayList<Integer> ids = new ArrayList<Integer>();
      if(true == this.altLayout) {
         switch(this.productType) {
         case 16:
         case 22:
         case 105:
         case 122:
            ids.add(143);
            ids.add(505);
            ids.add(404);
            ids.add(423);
            ids.add(501);
            ids.add(508);
            ids.add(506);
            ids.add(509);
            ids.add(507);
            ids.add(530);
            ids.add(531);
            ids.add(532);
            ids.add(791);
            ids.add(792);
            ids.add(793);
            ids.add(533);
            ids.add(534);
            ids.add(535);
            ids.add(483);
            break;
         case 21:
         case 101:
            ids.add(143);
            ids.add(125);
            break;
         default:
            // Other product types return the empty list here and skip the 413 that is appended
            // below for the matched types.
            return ids;
         }

         ids.add(413);
      } else {
         switch(this.productType) {
         case 1:
         case 8:
            ids.add(143);
            ids.add(125);
            ids.add(413);
            ids.add(101);
            ids.add(102);
            ids.add(113);
            ids.add(114);
            break;
         case 101:
            ids.add(143);
            ids.add(125);
            ids.add(413);
            break;
         case 14:
         case 15:
         case 16:
         case 21:
         case 22:
         case 105:
         case 106:
         case 109:
         case 122:
            ids.add(143);
            ids.add(125);
            ids.add(413);
            ids.add(101);
            ids.add(102);
            ids.add(392);
            break;
         case 17:
            ids.add(143);
            ids.add(125);
            ids.add(410);
            ids.add(101);
            ids.add(102);
            break;
         default:
            break;
         }

         // In the standard layout, type 22 alone gets 721 after its six common ids.
         if(22 == this.productType) {
            ids.add(721);
         }
      }

      return ids;
   }

   /**
    * Clears earlier records and calls onResume, onPause and onStop on the listener before the
    * rebuild fires the callbacks for the new records.
    */
   private boolean reloadData(GroupRequest request) {
      this.records.clear();
      this.listener.onResume();
      this.listener.onPause();
      this.listener.onStop();
      return this.buildRecords(request);
   }

   /**
    * Check order matters: width 16 wins and uses the slot's own kind. Next, types 16, 122 and 17
    * use the configured decimalPlaces, type 30 gives slot id 0 two places, and type 21 takes
    * RecordParser's count capped at 2. Widths 1 and 8 use decimalPlaces for type 101, 2 when the
    * symbol's rights call for it, and kind otherwise.
    */
   private byte resolveDecimals(Slot slot) {
      if(16 == slot.width) {
         return slot.kind;
      } else {
         boolean fixedDecimals;
         if(16 != this.productType && 122 != this.productType && 17 != this.productType) {
            fixedDecimals = false;
         } else {
            fixedDecimals = true;
         }

         if(fixedDecimals) {
            return this.decimalPlaces;
         } else if(this.productType == 30 && slot.id == 0) {
            return (byte)2;
         } else if(this.productType == 21) {
            // For example, a computed 4 becomes 2 and a computed 1 stays 1; the parser is called a
            // second time when the first result is 2 or less.
            return RecordParser.computeDecimals(this.productType, slot, this.decimalPlaces) > 2?(byte)2:RecordParser.computeDecimals(this.productType, slot, this.decimalPlaces);
         } else if(1 == slot.width || 8 == slot.width) {
            if(101 == this.productType) {
               return this.decimalPlaces;
            } else if(true == ItemRights.usesTwoDecimals(SymbolManager.getInstance().getSymbolStatus(this.marketType, this.symbolCode))) {
               return (byte)2;
            } else {
               return slot.kind;
            }
         } else {
            return slot.kind;
         }
      }
   }

   /**
    * Records are built only once status is 2; otherwise nothing is added and false is returned.
    */
   public boolean loadIfReady(GroupRequest request) {
      return this.status == 2?this.buildRecords(request):false;
   }

   /**
    * Only an idle set (status 0) moves to 2, but records are cleared whatever the status.
    */
   public void markReady() {
      if(this.status == 0) {
         this.status = 2;
      }

      this.records.clear();
   }

   /**
    * Returns a shallow copy taken under the lock, so callers can iterate while buildRecords
    * appends; the FiveSlotSet objects inside are shared.
    */
   @SuppressWarnings("unchecked")
   public ArrayList<FiveSlotSet> getRecords() {
      synchronized(this) {
         return (ArrayList<FiveSlotSet>)this.records.clone();
      }
   }

   public boolean isLoaded() {
      return this.status == 2;
   }

   /**
    * The same id can land on different slots across types and layouts: id 2 is slot 5 for types 1
    * and 8 in the alternate layout but slot 2 in the standard one. Unknown product types and
    * unlisted ids give -1.
    */
   public int indexOfField(int fieldId) {
      switch(this.productType) {
      default:
         return -1;
      case 1:
      case 8:
         if(true == this.altLayout) {
            if(fieldId == 32) {
               return 0;
            }

            if(fieldId == 0) {
               return 1;
            }

            if(fieldId == 1) {
               return 2;
            }

            if(fieldId == 33) {
               return 3;
            }

            if(fieldId == 34) {
               return 4;
            }

            if(fieldId == 2) {
               return 5;
            }

            return -1;
         } else {
            if(fieldId == 32) {
               return 0;
            }

            if(fieldId == 0) {
               return 1;
            }

            if(fieldId == 2) {
               return 2;
            }

            if(fieldId == 12) {
               return 3;
            }

            if(fieldId == 14) {
               return 4;
            }

            if(fieldId == 13) {
               return 5;
            }

            if(fieldId == 15) {
               return 6;
            }

            return -1;
         }
      case 17:
         if(fieldId == 32) {
            return 0;
         } else {
            if(fieldId == 0) {
               return 1;
            }

            if(fieldId == 148) {
               return 2;
            }

            if(fieldId == 12) {
               return 3;
            }

            if(fieldId == 14) {
               return 4;
            }

            return -1;
         }
      case 21:
         if(true == this.altLayout) {
            if(fieldId == 32) {
               return 0;
            }

            // In this layout ids 0, 12 and 14 all share slot 1.
            if(fieldId != 0 && fieldId != 12 && fieldId != 14) {
               if(fieldId == 2) {
                  return 2;
               }

               return -1;
            }

            return 1;
         }

         if(fieldId == 32) {
            return 0;
         }

         if(fieldId == 0) {
            return 1;
         }

         if(fieldId == 2) {
            return 2;
         }

         if(fieldId == 12) {
            return 3;
         }

         if(fieldId == 14) {
            return 4;
         }

         return -1;
      case 15:
      case 22:
         if(fieldId == 32) {
            return 0;
         } else {
            if(fieldId == 0) {
               return 1;
            }

            if(fieldId == 2) {
               return 2;
            }

            if(fieldId == 12) {
               return 3;
            }

            if(fieldId == 14) {
               return 4;
            }

            if(fieldId == 42) {
               return 5;
            }

            return -1;
         }
      case 101:
         if(fieldId == 32) {
            return 0;
         } else {
            if(fieldId != 0 && fieldId != 12 && fieldId != 14) {
               if(fieldId == 2) {
                  return 2;
               }

               return -1;
            }

            return 1;
         }
      case 14:
      case 16:
      case 106:
      case 109:
      case 122:
         if(true == this.altLayout) {
            if(fieldId != 32) {
               if(fieldId == 0) {
                  return 1;
               }

               if(fieldId == 1) {
                  return 2;
               }

               if(fieldId == 33) {
                  return 3;
               }

               if(fieldId == 34) {
                  return 4;
               }

               if(fieldId == 2) {
                  return 5;
               }

               return -1;
            }
         } else {
            // The standard layout for these types uses ids 167 to 171 for slots 0 to 4, matching
            // MinuteDataSeries.getDoubleValue.
            if(fieldId == 167) {
               return 0;
            }

            if(fieldId == 168) {
               return 1;
            }

            if(fieldId == 169) {
               return 2;
            }

            if(fieldId == 170) {
               return 3;
            }

            if(fieldId == 171) {
               return 4;
            }

            return -1;
         }
      }

      // Reached only by the alternate layout of types 14, 16, 106, 109 and 122 with field id 32,
      // which maps to slot 0.
      return 0;
   }

   /**
    * The mapped slot must also be set; null records and unmapped ids give false.
    */
   public boolean hasValue(FiveSlotSet record, int fieldId) {
      if(record == null) {
         return false;
      } else {
         int index = this.indexOfField(fieldId);
         if(index < 0) {
            return false;
         } else {
            return record.slots[index].isSet;
         }
      }
   }

   /**
    * Sets status 2 before rebuilding, so unlike loadIfReady it loads whatever the current status
    * was.
    */
   public boolean startLoad(GroupRequest request) {
      this.status = 2;
      return this.reloadData(request);
   }

   /**
    * Runs only from status 0. With no request count yet it parks in status 3 so that
    * setRequestCount can send later. Otherwise it moves to 1 and enqueues a type 76 request
    * carrying market, symbol, count and field ids. No field ids leaves nothing to fetch, so status
    * goes straight to 2, and a refused enqueue drops back to 0 so that a later call can retry.
    */
   public void requestData() {
      if(this.status == 0) {
         if(this.requestCount == 0) {
            this.status = 3;
         } else {
            this.status = 1;
            IntListRequest request = new IntListRequest(76);
            request.status = this.marketType;
            request.message = this.symbolCode;
            request.index = this.requestCount;
            request.values = this.buildFieldIds();
            if(request.values.size() <= 0) {
               this.status = 2;
               return;
            }

            if(!RequestDispatcher.getInstance().enqueue(request)) {
               this.status = 0;
               return;
            }
         }
      }
   }

   public void invalidate() {
      this.status = 0;
   }

   /**
    * Stores the count, and when requestData deferred for lack of one (status 3) it sends the same
    * request now; a refused enqueue keeps status 3 so that the next count retries.
    */
   public void setRequestCount(int requestCount) {
      this.requestCount = requestCount;
      if(this.status == 3) {
         this.status = 1;
         IntListRequest request = new IntListRequest(76);
         request.status = this.marketType;
         request.message = this.symbolCode;
         request.index = requestCount;
         request.values = this.buildFieldIds();
         if(request.values.size() > 0) {
            if(!RequestDispatcher.getInstance().enqueue(request)) {
               this.status = 3;
               return;
            }
         } else {
            this.status = 2;
         }
      }

   }

   /**
    * Unmapped ids, indexes past the record's slot array and unset slots all show "-".
    */
   @SuppressLint("DefaultLocale")
   public String formatValue(FiveSlotSet record, int fieldId) {
      int index = this.indexOfField(fieldId);
      if(index < 0) {
         return "-";
      } else if(record.slots.length <= index) {
         return "-";
      } else if(!record.slots[index].isSet) {
         return "-";
      } else {
         String text;
         if(fieldId == 167) {
            // value holds HHMMSS; hours from 24 on wrap past midnight
            int time = (int)(record.slots[index].value % 1000000.0D);
            // For example, 253015 gives hour 25 and shows as "01:30:15".
            int hour = time / 10000;
            text = String.format("%02d:%02d:%02d", Integer.valueOf(hour >= 24 ? hour - 24 : hour), Integer.valueOf(time / 100 % 100), Integer.valueOf(time % 100));
         } else if(fieldId == 171) {
            // Field 171 shows as at least six binary digits, so 5 shows as "000101".
            text = this.toPaddedBinary(6, (int)record.slots[index].value);
         } else {
            byte decimals = this.resolveDecimals(record.slots[index]);
            // Rounds half-up at the resolved scale before formatting. The shared numberFormat is
            // reconfigured on every call, so the constructor's digit settings do not last. A scale
            // of 99 means up to five fraction digits with none forced, so 1.5 shows as "1.5".
            double rounded = BigDecimal.valueOf(record.slots[index].value).setScale(decimals, BigDecimal.ROUND_HALF_UP).doubleValue();
            if(decimals != 99) {
               this.numberFormat.setMaximumFractionDigits(decimals);
               this.numberFormat.setMinimumFractionDigits(decimals);
            } else {
               this.numberFormat.setMaximumFractionDigits(5);
               this.numberFormat.setMinimumFractionDigits(0);
            }

            text = this.numberFormat.format(rounded);
            if(record.slots[index].format != null) {
               // Only the low byte of flags is used as the fraction code; when it is one, the
               // mixed-number text replaces the decimal text.
               short fractionType = (short)(byte)record.slots[index].flags;
               if(true == FractionFormatter.isFractionCode(fractionType)) {
                  MixedNumber mixed = FractionFormatter.formatDouble(record.slots[index].value, fractionType);
                  if(mixed != null) {
                     text = mixed.toDisplayText();
                  }
               }
            }

            // For these product types, fields 12, 14 and 169 holding ±999999999 (9.99999999E8)
            // show the 市價 text instead of a number.
            if((this.productType == 1 || this.productType == 109 || this.productType == 16 || this.productType == 122 || this.productType == 8 || this.productType == 14) && (fieldId == 12 || fieldId == 14 || fieldId == 169) && (rounded == 9.99999999E8D || rounded == -9.99999999E8D)) {
               text = "市價";
            }
         }

         return text;
      }
   }

   /**
    * isSet is not checked, so an unset but mapped slot returns whatever value it holds; null
    * records and unmapped ids give 0.
    */
   public double getValue(FiveSlotSet record, int fieldId) {
      if(record == null) {
         return 0.0D;
      } else {
         int index = this.indexOfField(fieldId);
         return index < 0?0.0D:record.slots[index].value;
      }
   }

   /**
    * Returns 0 to 4. It gives 2 when there is no value or no reference. Fields 6 and 7 go by the
    * value's sign (0 positive, 1 negative, 2 zero). Other fields compare with quote field 3,
    * giving 0 above and 1 below, raised to 3 when at or above field 4 and to 4 when at or below
    * field 5.
    */
   public int getTrendState(FiveSlotSet record, int fieldId) {
      if(!this.hasValue(record, fieldId)) {
         return 2;
      } else {
         double value = this.getValue(record, fieldId);
         if(fieldId != 6 && fieldId != 7) {
            if(this.productType == 1 || this.productType == 109 || this.productType == 106 || this.productType == 16 || this.productType == 122 || this.productType == 8 || this.productType == 14) {
               // The 市價 text decides the state before any comparison: field 12 gives 0, field 14
               // gives 1, and field 169 goes by the value's sign.
               if(fieldId == 12) {
                  if(this.formatValue(record, fieldId).endsWith("市價")) {
                     return 0;
                  }
               } else if(fieldId == 14) {
                  if(this.formatValue(record, fieldId).endsWith("市價")) {
                     return 1;
                  }
               } else if(fieldId == 169 && this.formatValue(record, fieldId).endsWith("市價")) {
                  if(value > 0.0D) {
                     return 0;
                  }

                  if(value < 0.0D) {
                     return 1;
                  }
               }
            }

            if(this.quoteSnapshot == null) {
               return 2;
            } else if(!this.quoteSnapshot.hasField(3)) {
               return 2;
            } else {
               double reference = this.quoteSnapshot.getValue(3);
               // For example, with reference 100 and field 4 at 110, a value of 110 gives 3 and a
               // value of 105 gives 0.
               if(value > reference) {
                  return value >= this.quoteSnapshot.getValue(4)?3:0;
               } else if(value < reference) {
                  return value <= this.quoteSnapshot.getValue(5)?4:1;
               } else {
                  return 2;
               }
            }
         } else if(value > 0.0D) {
            return 0;
         } else {
            return value < 0.0D?1:2;
         }
      }
   }

   /**
    * Pads with leading zeros up to length; longer values are returned as they are.
    */
   public String toPaddedBinary(int length, int value) {
      StringBuilder builder = new StringBuilder(Integer.toBinaryString(value));

      while(builder.length() < length) {
         builder.insert(0, "0");
      }

      return builder.toString();
   }
}
