/*
 * Keeps a per-symbol list of six-slot minute records, built once from a snapshot packet and then
 * extended tick by tick, and turns their slots into display text or raw numbers. request and
 * setRequestId send a request through RequestDispatcher. onPacket accepts only the reply whose
 * count matches requestId and rebuilds the list in parsePacket, and addTick then merges live ticks
 * into the last record or appends a new one. The status field links these calls: 0 before any
 * request, 1 after a successful enqueue, 2 once a packet is accepted or reset runs, and 3 when
 * request was called without a requestId. One shared DecimalFormat has its fraction digits reset
 * by each formatting call.
 */
package com.midero.aBkManager.symbol;

import android.annotation.SuppressLint;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import app.fraction.FractionFormatter;
import app.fraction.RecordParser;
import app.config.parser.SymbolManager;
import app.log.DebugLog;
import app.market.DraroVik;
import app.model.MixedNumber;
import app.model.OffsetTable;
import app.model.Slot;
import app.model.SixSlotRecord;
import request.FlagInfo;
import request.RequestDispatcher;
import request.SymbolArrayData;

public class MinData {
	/**
	 * Records in time order. parsePacket and addTick change the list under the object's lock,
	 * while getDisplayText, getValue and getItem index it directly.
	 */
	private ArrayList<SixSlotRecord> items = new ArrayList<>();

	/**
	 * Request state read and written by request, setRequestId, onPacket, reset and clearState.
	 * From 3, setRequestId sends the delayed request.
	 */
	private int status = 0;

	private String stockCode = null;
	private String tradeDate = null;
	private byte dataType = 0;
	private boolean subscribed = false;
	/**
	 * A reply packet is accepted only when its count equals this value. Zero means no id has been
	 * assigned, so request waits in status 3.
	 */
	private int requestId = 0;
	private byte decimals = 0;
	/**
	 * Written into the flags of slots 1 to 4 during parsePacket and used by getDisplayValue for
	 * fraction decoding. It stays 0 until setDecimals is called.
	 */
	private byte rawDecimals = 0;

	private QuoteListener callback;
	/**
	 * Every formatting method sets the fraction digits before it formats, so the settings from one
	 * call carry over into the next.
	 */
	private NumberFormat formatter = new DecimalFormat("#.#");

	public MinData(QuoteListener listener, byte dataType, String stockCode, String tradeDate, boolean subscribed, byte decimals) {
		this.callback = listener;
		this.dataType = dataType;
		this.stockCode = stockCode;
		this.tradeDate = tradeDate;
		this.subscribed = subscribed;
		this.decimals = decimals;

		// Equal minimum and maximum make values print with exactly decimals digits; for example, 2
		// turns 3.5 into "3.50".
		this.formatter.setMaximumFractionDigits(decimals);
		this.formatter.setMinimumFractionDigits(this.decimals);
	}

	// ── Snapshot parsing ────────────────────────────────────────────────

	private boolean parsePacket(SymbolArrayData packet) {
		// Looked up before the lock is taken. addTick uses the same table to place ticks into
		// buckets.
		OffsetTable offset = DraroVik.getInstance().getOrCreateQuote(this.dataType, this.tradeDate, this.stockCode);

		synchronized (this) {
			this.items.clear();

			// start counts slots at six per row, and integer division drops a trailing partial
			// row; for example, start 20 gives 3 rows.
			if (packet.start > 0) {
				double prevMinuteValue = 0.0D;
				int offsetIndex = 0;

				for (int rowIndex = 0; rowIndex < packet.start / 6; ++rowIndex) {
					boolean rowValid = true;
					int slotCheck = 0;

					// A row is used only if all six of its slots are set. A skipped row leaves
					// prevMinuteValue unchanged, so the next valid row's difference also covers
					// the skipped row.
					while (true) {
						if (slotCheck >= 6) {
							break;
						}

						if (!packet.sources[rowIndex * 6 + slotCheck].isSet) {
							rowValid = false;
							break;
						}

						++slotCheck;
					}

					if (rowValid) {
						int baseIdx = rowIndex * 6;
						int timeValue = (int) packet.sources[baseIdx + 0].value;
						// Minute values at or past 1440 wrap into the same day; for example, 1450
						// becomes 10.
						if (timeValue >= 1440) {
							timeValue -= 1440;
						}

						if (offset != null) {
							int offsetCount = offset.count;

							// falls back to the first range when no range contains the time
							offsetIndex = 0;
							for (int offIdx = 0; offIdx < offsetCount; ++offIdx) {
								int start = offset.keys[offIdx];
								int end = offset.values[offIdx];
								
								// handle the case where end < start (crossing 24:00)
								if (end < start) {
									end += 24 * 60; // convert to a continuous minute range
								}

								if (start <= timeValue && timeValue <= end) {
									offsetIndex = offIdx;
									break;
								}
							}
						}

						// Packs minutes of the day as hour*10000 + minute*100. For example, 570
						// becomes 93000, which getDisplayText reads back as 09:30.
						packet.sources[baseIdx + 0].value = timeValue / 60 * 10000 + (timeValue % 60) * 100;
						// Slots 1 to 4 get the price decimals, so adjustDecimals and
						// getDisplayText can read them per slot. Slot 5 keeps whatever kind the
						// packet gave it.
						packet.sources[baseIdx + 1].flags = this.rawDecimals;
						packet.sources[baseIdx + 2].flags = this.rawDecimals;
						packet.sources[baseIdx + 3].flags = this.rawDecimals;
						packet.sources[baseIdx + 4].flags = this.rawDecimals;
						packet.sources[baseIdx + 1].kind = this.decimals;
						packet.sources[baseIdx + 2].kind = this.decimals;
						packet.sources[baseIdx + 3].kind = this.decimals;
						packet.sources[baseIdx + 4].kind = this.decimals;

						// Slot 5 arrives as a running total, and each row keeps only its own
						// share; for example, 100 then 250 become 100 and 150. The total is saved
						// first because the slot is overwritten.
						double newMinuteValue = packet.sources[baseIdx + 5].value;
						packet.sources[baseIdx + 5].value = packet.sources[baseIdx + 5].value - prevMinuteValue;

						SixSlotRecord minObj = new SixSlotRecord(packet.sources[baseIdx + 0], packet.sources[baseIdx + 1], packet.sources[baseIdx + 2], packet.sources[baseIdx + 3], packet.sources[baseIdx + 4], packet.sources[baseIdx + 5]);
						this.items.add(minObj);

						prevMinuteValue = newMinuteValue;
					}
				}

				// The listener is notified only when the packet held at least one slot. The method
				// returns true in both cases.
				this.callback.onStart();
			}

			return true;
		}
	}

	private byte resolveDecimals(int fieldId, double value, byte category, int flags) {
		Slot tmpSlot = new Slot(fieldId, value, true, category, flags, null);
		return adjustDecimals(tmpSlot);
	}

	/**
	 * When the original service for dataType is 21, RecordParser derives the count from the slot
	 * and the current decimals. Otherwise the slot's own kind is used.
	 */
	private byte adjustDecimals(Slot slot) {
		return SymbolManager.getInstance().getOriginalService(this.dataType) == 21 ? RecordParser.computeDecimals(this.dataType, slot, this.decimals) : slot.kind;
	}

	/**
	 * When roundUpTime puts the tick in the same bucket as the last record, slot 3 keeps the
	 * higher price, slot 4 the lower, slot 2 takes the latest price and slot 5 adds the volume.
	 * The first tick, or a tick in another bucket, builds a new record. The listener is called
	 * after the lock is released.
	 */
	public void addTick(Slot priceSlot, Slot timeSlot, Slot volumeSlot, boolean subscribed) {
		OffsetTable offset = DraroVik.getInstance().getOrCreateQuote(this.dataType, this.tradeDate, this.stockCode);
		
		SixSlotRecord minObj;
		synchronized (this) {
			// The count is read under the lock, so a concurrent parsePacket cannot change the
			// list between this read and get(size - 1).
			int size = this.getCount();
			if (size > 0) {
				minObj = this.items.get(size - 1);
				int bucket = SixSlotRecord.roundUpTime(timeSlot.value, offset);
				if ((int) minObj.slots[0].value == bucket) {
					if (priceSlot.value > minObj.slots[3].value) {
						minObj.slots[3].copyFrom(priceSlot);
					}

					if (priceSlot.value < minObj.slots[4].value) {
						minObj.slots[4].copyFrom(priceSlot);
					}

					minObj.slots[2].copyFrom(priceSlot);
					if (volumeSlot.isSet) {
						minObj.slots[5].isSet = true;
						minObj.slots[5].value += volumeSlot.value;
					}
				} else {
					minObj = new SixSlotRecord(priceSlot, timeSlot, volumeSlot, offset);
					this.items.add(minObj);
				}
			} else {
				minObj = new SixSlotRecord(priceSlot, timeSlot, volumeSlot, offset);
				this.items.add(minObj);
			}
		}

		this.callback.onEvent(minObj, volumeSlot, subscribed);
	}

	/**
	 * Moves an idle instance straight to ready without a request and empties the list. A status of
	 * 1 or 3 is left unchanged.
	 */
	public void reset() {
		if (this.status == 0) {
			this.status = 2;
		}

		this.items.clear();
	}

	public boolean isReady() {
		return this.status == 2;
	}

	/**
	 * A reply for a different request id returns false and leaves both the status and the list
	 * unchanged.
	 */
	public boolean onPacket(SymbolArrayData packet) {
		if (packet.count == this.requestId) {
			this.status = 2;
			return this.parsePacket(packet);
		} else {
			return false;
		}
	}

	/**
	 * Acts only from status 0. With a requestId it enqueues a type-12 FlagInfo carrying dataType,
	 * stockCode, requestId and subscribed. If the dispatcher refuses, status goes back to 0 so a
	 * later call can retry; with no requestId, status waits at 3.
	 */
	public void request() {
		if (this.status == 0) {
			if (this.requestId != 0) {
				this.status = 1;
				FlagInfo info = new FlagInfo(12);
				info.status = this.dataType;
				info.message = this.stockCode;
				info.count = this.requestId;
				info.enabled = this.subscribed;
				boolean result = RequestDispatcher.getInstance().enqueue(info);
				if (!result) {
					this.status = 0;
				}
			} else {
				this.status = 3;
			}
		}
	}

	/**
	 * Returns to status 0 so that request can send again.
	 */
	public void clearState() {
		this.status = 0;
	}

	public void setDecimals(byte decimals, byte rawDecimals) {
		this.decimals = decimals;
		this.rawDecimals = rawDecimals;

		this.formatter.setMaximumFractionDigits(decimals);
		this.formatter.setMinimumFractionDigits(this.decimals);
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
		// Sends the request that request held back. If the enqueue is refused, status goes back to
		// 3 so the next setRequestId retries.
		if (this.status == 3) {
			this.status = 1;
			FlagInfo info = new FlagInfo(12);
			info.status = this.dataType;
			info.message = this.stockCode;
			info.count = this.requestId;
			info.enabled = this.subscribed;
			boolean result = RequestDispatcher.getInstance().enqueue(info);
			if (!result) {
				this.status = 3;
			}
		}
	}

	/**
	 * Decimals come from a temporary slot with field 0 and flags 8. Rounding mode 4 is
	 * BigDecimal.ROUND_HALF_UP. A result of 99 prints up to five fraction digits with no padding;
	 * any other value prints exactly that many digits.
	 */
	public String formatValue(double value, byte flags) {
		byte decimals = this.resolveDecimals(0, value, RecordParser.mapCategory(flags), 8);
		double valueToUse = BigDecimal.valueOf(value).setScale(decimals, 4).doubleValue();
		if (decimals != 99) {
			this.formatter.setMaximumFractionDigits(decimals);
			this.formatter.setMinimumFractionDigits(decimals);
		} else {
			this.formatter.setMaximumFractionDigits(5);
			this.formatter.setMinimumFractionDigits(0);
		}

		return this.formatter.format(valueToUse);
	}

	public String formatPrice(double value, byte kind) {
		int nDecimal = 0;

		// Fraction codes are returned as mixed-number text and never touch the shared formatter.
		if (true == FractionFormatter.isFractionCode((short) kind)) {
			MixedNumber fraction = FractionFormatter.formatDouble(value, (short) kind);
			return fraction.toDisplayText();
		} else {
			BigDecimal bigval = BigDecimal.valueOf(value);
			nDecimal = RecordParser.mapCategory(kind);
			double modifiedval = bigval.setScale(nDecimal, BigDecimal.ROUND_HALF_UP).doubleValue();

			if (nDecimal != 99) {
				this.formatter.setMaximumFractionDigits(nDecimal);
				this.formatter.setMinimumFractionDigits(nDecimal);
			} else {
				this.formatter.setMaximumFractionDigits(5);
				this.formatter.setMinimumFractionDigits(0);
			}

			return this.formatter.format(modifiedval);
		}
	}

	/**
	 * Returns "-" for an out-of-range index, an unknown pid or an unset slot. Pids 9, 10, 11 and 3
	 * read slots 1, 3, 4 and 2, rounded half up to the adjustDecimals count. Pids 2 and 148 print
	 * slot 5 unrounded, using its own kind as the digit count.
	 */
	@SuppressLint("DefaultLocale")
	public String getDisplayText(int index, int pid) {
		String result = "-";
		if (index >= 0 && index < this.items.size()) {
			SixSlotRecord minObj = this.items.get(index);
			double value = 0;
			byte nDecimal = 0;

			switch (pid) {
				case 32:
					// Reads the packed time built by parsePacket, and hours of 24 or more wrap;
					// for example, 253000 shows as "01:30".
					int time = (int) (minObj.slots[0].value % 1000000);
					int hour = time / 10000;
					int minutes = time / 100 % 100;
					return String.format("%02d:%02d", hour >= 24 ? hour - 24 : hour, minutes);
	
				case 9:
					if (!minObj.slots[1].isSet) {
						return result;
					}

					nDecimal = this.adjustDecimals(minObj.slots[1]);
					value = BigDecimal.valueOf(minObj.slots[1].value)
						.setScale(nDecimal, RoundingMode.HALF_UP)
						.doubleValue();
					if (nDecimal != 99) {
						this.formatter.setMaximumFractionDigits(nDecimal);
						this.formatter.setMinimumFractionDigits(nDecimal);
						break;
					}
					
					this.formatter.setMaximumFractionDigits(5);
					this.formatter.setMinimumFractionDigits(0);
					break;

				case 10:
					if (!minObj.slots[3].isSet) {
						return result;
					}

					nDecimal = this.adjustDecimals(minObj.slots[3]);
					value = BigDecimal.valueOf(minObj.slots[3].value)
						.setScale(nDecimal, RoundingMode.HALF_UP)
						.doubleValue();
					if (nDecimal != 99) {
						this.formatter.setMaximumFractionDigits(nDecimal);
						this.formatter.setMinimumFractionDigits(nDecimal);
						break;
					}
		
					this.formatter.setMaximumFractionDigits(5);
					this.formatter.setMinimumFractionDigits(0);
					break;
			
				case 11:
					if (!minObj.slots[4].isSet) {
						return result;
					}

					nDecimal = this.adjustDecimals(minObj.slots[4]);
					value = BigDecimal.valueOf(minObj.slots[4].value)
						.setScale(nDecimal, RoundingMode.HALF_UP)
						.doubleValue();
					if (nDecimal != 99) {
							this.formatter.setMaximumFractionDigits(nDecimal);
							this.formatter.setMinimumFractionDigits(nDecimal);
							break;
					}
					
					this.formatter.setMaximumFractionDigits(5);
					this.formatter.setMinimumFractionDigits(0);
					break;

				case 3:
					if (!minObj.slots[2].isSet) {
						return result;
					}

					nDecimal = this.adjustDecimals(minObj.slots[2]);
					value = BigDecimal.valueOf(minObj.slots[2].value)
						.setScale(nDecimal, RoundingMode.HALF_UP)
						.doubleValue();
					if (nDecimal != 99) {
							this.formatter.setMaximumFractionDigits(nDecimal);
							this.formatter.setMinimumFractionDigits(nDecimal);
							break;
					}
					
					this.formatter.setMaximumFractionDigits(5);
					this.formatter.setMinimumFractionDigits(0);
					break;

				case 148:
				case 2:
					if (!minObj.slots[5].isSet) {
						return result;
					}

					nDecimal = minObj.slots[5].kind;
					value = minObj.slots[5].value;
					this.formatter.setMaximumFractionDigits(nDecimal);
					this.formatter.setMinimumFractionDigits(nDecimal);
					break;

				default:		
					return result;
			}

			result = this.formatter.format(value);
		}

		return result;
	}

	/**
	 * Uses the same pid-to-slot mapping as getDisplayText but returns raw values, so pid 32 gives
	 * the packed time. It returns 0.0 for an out-of-range index, a null record or an unknown pid.
	 */
	public double getValue(int index, int pid) {
		double result = 0.0D;
		if (index >= 0 && index < this.items.size()) {
			SixSlotRecord minObj = this.items.get(index);
			if (minObj == null) {
				DebugLog.error("RDLOG", "[MinData][getDoubleValue]minObj null");
				return 0.0D;
			}

			switch (pid) {
				case 32:
					result = minObj.slots[0].value;
					break;
		
				case 9:
					result = minObj.slots[1].value;
					break;
		
				case 10:
					result = minObj.slots[3].value;
					break;
		
				case 11:
					result = minObj.slots[4].value;
					break;
		
				case 3:
					result = minObj.slots[2].value;
					break;
		
				case 148:
				case 2:
					result = minObj.slots[5].value;
					break;
			}
		}

		return result;
	}

	public SixSlotRecord getItem(int index) {
		return index >= 0 && index < this.items.size() ? this.items.get(index) : null;
	}

	public int getCount() {
		// A null list counts as empty.
		return this.items == null ? 0 : this.items.size();
	}

	/**
	 * Get a MixedNumber value for display rendering, decoded with the symbol's rawDecimals.
	 *
	 * @param index array index in the list
	 * @param pid   column PID
	 * @return MixedNumber with fraction/integer formatting
	 */
	public MixedNumber getDisplayValue(int index, int pid) {
		// An unknown pid or a bad index yields 0.0 here, and that zero is what gets formatted.
		double val = getValue(index, pid);
		return FractionFormatter.formatDouble(val, (short) rawDecimals);
	}
}
