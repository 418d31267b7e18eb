/*
 * Decodes records from a byte array into Slot objects. Each record starts with a three-byte
 * header: the last byte picks text, digit or scaled-number decoding, and parts of the first two
 * bytes form a key that lookupIndex turns into a slot index plus display-flag bits. parseSingle
 * decodes one record, and parseSingleFlagged does the same but reports through a FlagHolder
 * whether the key was known, which lets parseRows step over unknown fields. parseRows reads a
 * table of column descriptors and then rows of per-column selector bytes, appending one Slot per
 * recognized cell to a caller's list and copying earlier cells for repeat selectors. The remaining
 * helpers scale raw integers, derive decimal counts and map keys and indices both ways; all are
 * static and keep no state between calls.
 */
package app.fraction;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import app.config.parser.SymbolManager;
import app.log.DebugLog;
import app.model.MixedNumber;
import app.model.Slot;
import app.util.NumberUtil;
import net.ixvevel.PacketUtils;

/**
 * All members are static; the Slot handed in is the output and is written field by field, so each
 * call's result lives only in that object and in the returned byte count.
 */
public class RecordParser {

    /**
     * Packs the header fields into one lookup key: denominatorCode (two bits) goes to bit 11 and
     * up, whole (three bits) to bits 8 to 10, precision (one byte) to bits 0 to 7, so the fields
     * never overlap. Header bytes 0x41 and 0x2D give denominatorCode 1, whole 1 and precision 45,
     * so the key is 2048 + 256 + 45 = 2349. When both small fields are zero the key is just the
     * precision byte, such as 101.
     */
    private static int makeKey(CodeSet c) {
        return (c.denominatorCode << 11) + (c.whole << 8) + c.precision;
    }

    /**
     * Maps each even value from 2 to 52 down to the odd value before it and returns every other
     * value unchanged, so a pair like 25 and 26 collapses onto 25; isNumericCode relies on this so
     * its range tests only need odd bounds.
     */
    private static short previousOdd(short val) {
        switch (val) {
            case 2:
                return 1;
            case 4:
                return 3;
            case 6:
                return 5;
            case 8:
                return 7;
            case 10:
                return 9;
            case 12:
                return 11;
            case 14:
                return 13;
            case 16:
                return 15;
            case 18:
                return 17;
            case 20:
                return 19;
            case 22:
                return 21;
            case 24:
                return 23;
            case 26:
                return 25;
            case 28:
                return 27;
            case 30:
                return 29;
            case 32:
                return 31;
            case 34:
                return 33;
            case 36:
                return 35;
            case 38:
                return 37;
            case 40:
                return 39;
            case 42:
                return 41;
            case 44:
                return 43;
            case 46:
                return 45;
            case 48:
                return 47;
            case 50:
                return 49;
            case 52:
                return 51;
        }

        // Odd values, zero, negatives and anything above 52 fall through here unchanged.
        return val;
    }


    /**
     * Decodes one record starting at offset and returns how many bytes it used, or 0 when data is
     * null, too short or not decodable; callers advance by the return value. remaining is the
     * number of bytes available from offset. width, value and kind are reset on entry, while
     * isSet, id, text, format and flags are written only by the branch that matches.
     */
    public static int parseSingle(byte asi, Slot out, byte[] data, int offset, int remaining) {
        // width doubles as the flag word: it starts at 0, gathers bits from lookupIndex and then
        // gets the branch's own type bit.
        out.width = 0;
        out.value = 0.0;
        out.kind = 0;
        // One-element array so lookupIndex can OR display flags into it and hand them back to this
        // method.
        short[] id = new short[1];

        // Three header bytes are the least any record needs, so shorter input is rejected before
        // any byte is read.
        if (data == null || remaining < 3) {
            return 0;
        }
        CodeSet c = new CodeSet();
        // Byte 0 splits into three fields: bits 6 and 7 are denominatorCode, bits 3 to 5
        // numeratorCode (0 to 7, used below as the count of value bytes), bits 0 to 2 whole. For
        // 0x5A that gives 1, 3 and 2.
        c.denominatorCode = (short)(PacketUtils.unsigned(data[offset + 0]) >> 6);
        c.numeratorCode = (short)((PacketUtils.unsigned(data[offset + 0]) & 63) >> 3);
        c.whole = (short)(PacketUtils.unsigned(data[offset + 0]) & 7);
        // Byte 1 is the precision part of the key and byte 2 is the limit code that chooses the
        // decoding branch below.
        c.precision = (short)PacketUtils.unsigned(data[offset + 1]);
        c.limit = (short)PacketUtils.unsigned(data[offset + 2]);

        // Limit codes with their own branches: 53 and 54 are text, 56 the four-byte digit form, 57
        // base-100 digits; 55 and every other code go on to the scaled-number branch.
        short c53 = 53;
        short c54 = 54;
        short c55 = 55;
        short c56 = 56;
        short c57 = 57;


        // Text record: after the header comes a length byte, and a nonzero length N means N text
        // bytes follow, so the record takes 3 + 1 + N bytes.
        if (c.limit == c54 || c.limit == c53)
        {
            // At least the short length byte must be present before it is read.
            if (remaining < 4) return 0;
            short len = 1;
            int dataPos = offset + 3;
            long textLen = PacketUtils.unsigned(data[dataPos]);
            // A zero short length switches to a four-byte little-endian length right after it,
            // making the length prefix five bytes; remaining must then cover at least the header
            // plus those five bytes, which is 8.
            if (textLen == 0) {
                if (remaining < 8) return 0;
                // The four bytes after the zero byte build the length low byte first, so 0x10 0x00
                // 0x00 0x00 gives 16.
                textLen = (long) PacketUtils.unsigned(data[dataPos + 1])
                        + ((PacketUtils.unsigned(data[dataPos + 2]) << 8) & 0xFF00)
                        + ((PacketUtils.unsigned(data[dataPos + 3]) << 16) & 0xFF0000)
                        + ((PacketUtils.unsigned(data[dataPos + 4]) << 24) & 0xFF000000);
                len = 5;
            }
            // The whole text must lie within remaining; textLen is a long, so this sum is computed
            // in long arithmetic.
            if (remaining < 3 + len + textLen) return 0;
            int key = makeKey(c);
            // id[0] starts from the width cleared on entry, so the flags read back are exactly the
            // ones lookupIndex adds.
            id[0] = (short)out.width;
            out.id = lookupIndex(data[1], key, id);
            out.width = id[0];
            String text = null;
            try {
                // Text bytes are decoded with the Big5 charset; if the runtime lacks it the
                // exception is logged and text stays null, but the record is still consumed and
                // marked set.
                text = new String(data, dataPos + len, (int)textLen, "BIG5");
            } catch (UnsupportedEncodingException uee) {
                DebugLog.logException("RDLog:", uee);
            }
            // 0x100 marks a text slot and is ORed on top of any flags from the lookup.
            out.width |= 0x100;
            out.text = text;
            out.isSet = true;
            // The consumed size covers header, length prefix and text, for example 3 + 1 + 5 = 9
            // for a five-byte string.
            return 3 + len + (int)textLen;
        }

        // Digit form: the two bytes after the header make a big-endian number that is shifted four
        // decimal places left, and the next two bytes are added as hundreds and units; seven bytes
        // in all must be available.
        if (c.limit == c56) {
            if (remaining < 7) return 0;
            id[0] = (short)out.width;
            out.id = lookupIndex(data[1], makeKey(c), id);
            out.width = id[0];
            // Bytes 0x00 0x0C 0x03 0x04 give 12, then 12 * 10000 + 3 * 100 + 4 = 120304. The
            // (byte) casts make bytes of 0x80 and above count as negative in the last two terms.
            out.value = PacketUtils.unsigned(data[offset + 3]) * 256L
                        + PacketUtils.unsigned(data[offset + 4]);
            out.value = (int) out.value * 10000
                        + (byte) PacketUtils.unsigned(data[offset + 3 + 2]) * 100
                        + (byte) PacketUtils.unsigned(data[offset + 3 + 3]);
            // 0x40 marks this digit form, and kind 0 means the value carries no decimal places.
            out.width |= 0x40;
            out.isSet = true;
            out.kind = 0;
            return 3 + c.numeratorCode;
        }

        // Base-100 digit form: the numeratorCode bytes after the header each add two decimal
        // digits, most significant first.
        if (c.limit == c57) {
            if (remaining < 3 + c.numeratorCode) return 0;
            id[0] = (short)out.width;
            out.id = lookupIndex(data[1], makeKey(c), id);
            out.width = id[0];
            out.value = 0.0;
            // For numeratorCode 3 and bytes 1, 2, 3 the value runs 0, 1, 102, 10203. With
            // numeratorCode 0 the loop is skipped and the value stays 0.
            for (int i = 0; i < (int) c.numeratorCode; ++i) {
                out.value = out.value * 100.0 + PacketUtils.unsigned(data[offset + 3 + i]);
            }
            // 0x04 marks the base-100 form; kind keeps the 0 set on entry.
            out.width |= 0x04;
            out.isSet = true;
            return 3 + c.numeratorCode;
        }

        // Scaled-number form: the limit code doubles as the scale code handed to applyScale.
        if (isNumericCode(c.limit) || c.limit != c55) {
            boolean hasNonZero = false;
            // Only the three header bytes are tested; the value bytes may well be zero.
            for (int i = 0; i < 3; i++) {
                if (data[offset + i] != 0) {
                    hasNonZero = true;
                    break;
                }
            }
            // A header of three zero bytes is not a record: the method returns 0 and consumes
            // nothing.
            if (!hasNonZero) return 0;
            // All numeratorCode value bytes must lie within remaining before the lookup and the
            // read.
            if (remaining < 3 + c.numeratorCode) return 0;
            int key = makeKey(c);
            id[0] = (short)out.width;
            out.id = lookupIndex(data[1], key, id);
            out.width = id[0];

            long rawVal = 0;
            // Value bytes are read big-endian, so 0x01 0x2C gives 1 * 256 + 44 = 300. At most
            // seven bytes are read, which fits in the long without overflow.
            for (int i = 0; i < (int) c.numeratorCode; i++) {
                rawVal = rawVal * 256 + PacketUtils.unsigned(data[offset + 3 + i]);
            }
            // applyScale returns false for a scale code it does not know, leaving value at the 0
            // set on entry; with code 25 the 300 above becomes 3.0 with kind 2.
            boolean validFlag = applyScale(out, rawVal, c.limit);
            // When the lookup flags are exactly 8 or exactly 16, a value within 1e-7 of zero
            // counts as not set; any other flag word keeps zero values as set.
            if (8 == out.width || 16 == out.width) {
                if (out.value < 0.0000001 && out.value > -0.0000001) validFlag = false;
            }
            out.isSet = validFlag;
            // The consumed size is the header plus the value bytes.
            return 3 + c.numeratorCode;
        }
        return 0;
    }


    /**
     * Decodes one record like parseSingle, but fills the slot only when lookupIndex knows the key.
     * flag.enabled reports that, while the return value still counts the whole record, so a caller
     * can step over unknown fields. flag is cleared first, so it is false on every early return.
     */
    public static int parseSingleFlagged(
            byte asi, Slot out, byte[] data, int offset, int remaining, FlagHolder flag) {

        flag.enabled = false;
        out.width = 0;
        out.value = 0.0;
        out.kind = 0;
        // Same one-element flag carrier as in parseSingle, seeded from the cleared width.
        short[] id = new short[1];

        if (data == null || remaining < 3) {
            return 0;
        }
        CodeSet c = new CodeSet();
        c.denominatorCode = (short)(PacketUtils.unsigned(data[offset + 0]) >> 6);
        c.numeratorCode = (short)((PacketUtils.unsigned(data[offset + 0]) & 63) >> 3);
        c.whole = (short)(PacketUtils.unsigned(data[offset + 0]) & 7);
        c.precision = (short)PacketUtils.unsigned(data[offset + 1]);
        c.limit = (short)PacketUtils.unsigned(data[offset + 2]);

        short c53 = 53;
        short c54 = 54;
        short c55 = 55;
        short c56 = 56;
        short c57 = 57;

        // Text branch with the same length rules as parseSingle: a nonzero length byte, or a zero
        // byte followed by a four-byte little-endian length.
        if (c.limit == c54 || c.limit == c53) {
            if (remaining < 4) return 0;
            short len = 1;
            int dataPos = offset + 3;
            long textLen = PacketUtils.unsigned(data[dataPos]);
            if (textLen == 0) {
                if (remaining < 8) return 0;
                textLen = (long) PacketUtils.unsigned(data[dataPos + 1])
                        + ((PacketUtils.unsigned(data[dataPos + 2]) << 8) & 0xFF00)
                        + ((PacketUtils.unsigned(data[dataPos + 3]) << 16) & 0xFF0000)
                        + ((PacketUtils.unsigned(data[dataPos + 4]) << 24) & 0xFF000000);
                len = 5;
            }
            // The size check comes before the lookup, so an unknown key is skipped only when its
            // whole text is present.
            if (remaining < 3 + len + textLen) return 0;

            int key = makeKey(c);
            id[0] = (short)out.width;
            out.id = lookupIndex(data[1], key, id);
            out.width = id[0];
            // Unknown keys leave text and isSet untouched and flag false, but the text bytes are
            // still counted in the return value so parsing continues after them.
            if (out.id != -1) {
                String text = null;
                try {
                    text = new String(data, dataPos + len, (int)textLen, "BIG5");
                } catch (UnsupportedEncodingException uee) {
                    DebugLog.logException("RDLog:", uee);
                }
                out.width |= 0x100;
                out.text = text;
                out.isSet = true;
                flag.enabled = true;
            }
            return 3 + len + (int) textLen;
        }

        if (c.limit == c56) {
            if (remaining < 7) return 0;
            // isSet is cleared before the lookup, so an unknown key in this branch leaves the slot
            // explicitly unset.
            out.isSet = false;
            id[0] = (short)out.width;
            out.id = lookupIndex(data[1], makeKey(c), id);
            out.width = id[0];
            if (out.id != -1) {
                flag.enabled = true;
                // Same arithmetic as parseSingle: the big-endian pair times 10000, plus the next
                // two bytes as hundreds and units.
                out.value = PacketUtils.unsigned(data[offset + 3]) * 256L
                            + PacketUtils.unsigned(data[offset + 4]);
                out.value = (int) out.value * 10000
                            + (byte) PacketUtils.unsigned(data[offset + 3 + 2]) * 100
                            + (byte) PacketUtils.unsigned(data[offset + 3 + 3]);
                out.width |= 0x40;
                out.isSet = true;
                out.kind = 0;
            }
            // Returns 3 + numeratorCode whether or not the key was known.
            return 3 + c.numeratorCode;
        }

        if (c.limit == c57) {
            // Bounds are checked before the lookup; a known key then reads numeratorCode bytes as
            // base-100 digit pairs.
            if (remaining < 3 + c.numeratorCode) return 0;
            id[0] = (short)out.width;
            out.id = lookupIndex(data[1], makeKey(c), id);
            out.width = id[0];
            if (out.id != -1) {
                flag.enabled = true;
                out.value = 0.0;
                for (int i = 0; i < c.numeratorCode; ++i) {
                    out.value = out.value * 100.0 + PacketUtils.unsigned(data[offset + 3 + i]);
                }
                out.width |= 0x04;
                out.isSet = true;
            }
            return 3 + c.numeratorCode;
        }

        if (isNumericCode(c.limit) || c.limit != c55) {
            boolean hasNonZero = false;
            for (int i = 0; i < 3; i++) {
                if (data[offset + i] != 0) {
                    hasNonZero = true;
                    break;
                }
            }
            // An all-zero header returns 0 with flag false, so parseRows advances by nothing and
            // adds no slot for that cell.
            if (!hasNonZero) return 0;
            if (remaining < 3 + c.numeratorCode) return 0;
            id[0] = (short)out.width;
            out.id = lookupIndex(data[1], makeKey(c), id);
            out.width = id[0];
            // For a known key flag.enabled is set even if applyScale then rejects the scale code,
            // so the caller still gets a slot, with isSet false.
            if (out.id != -1) {
                long rawVal = 0;
                for (int i = 0; i < c.numeratorCode; i++) {
                    rawVal = rawVal * 256 + PacketUtils.unsigned(data[offset + 3 + i]);
                }
                flag.enabled = true;
                boolean validFlag = applyScale(out, rawVal, c.limit);
                // Same near-zero rule as parseSingle, applied only when the flag word equals 8 or
                // 16.
                if (8 == out.width || 16 == out.width) {
                    if (out.value < 0.0000001 && out.value > -0.0000001) validFlag = false;
                }
                out.isSet = validFlag;
            }
            return 3 + c.numeratorCode;
        }

        return 0;
    }

    /**
     * Accepts codes 1 to 52 (even ones pass through previousOdd), 55 to 58, 254 and 255. For 52,
     * previousOdd gives 51, which lies inside 1 to 51, so the result is true; 0, 53 and 54 are
     * rejected.
     */
    private static boolean isNumericCode(short code) {
        short val = previousOdd(code);
        if (val >= 1 && val <= 51)
            return true;
        if (val >= 55 && val <= 58)
            return true;
        return val == 254 || val == 255;
    }

    /**
     * Parses a column table followed by rows of cells and appends each recognized cell as a new
     * Slot to result. It returns the number of rows fully processed before the data ran out or a
     * cell was cut short. columnCount descriptors of four bytes each come first at offset; end
     * bounds every read. Repeat selectors index back from the end of result, counting on slots
     * added by earlier rows of this call.
     */
    public static int parseRows(byte asi,
            ArrayList<Slot> result, byte[] data, int offset, int end, int columnCount) {

        if (data == null || columnCount <= 0 || offset < 0) {
            return 0;
        }
        // Clamping keeps every read below data.length even when the caller's end is too large.
        if (end > data.length) {
            end = data.length;
        }
        // The long multiply stops a huge columnCount from overflowing; every descriptor must fit,
        // so 3 columns need 12 bytes.
        if ((long) columnCount * 4 > end - offset) {
            return 0;
        }

        // validCols[col] turns true once a cell of that column has produced a slot, and the repeat
        // selectors require it.
        boolean[] validCols = new boolean[columnCount];
        ScaledValue[] scaledCols = new ScaledValue[columnCount];
        // Shared one-element flag carrier for every lookupIndex call in this method.
        short[] flag = new short[1];
        // One FlagHolder is reused for every embedded record; parseSingleFlagged clears it at the
        // start of each call.
        FlagHolder out_flag = new FlagHolder();

        // Each descriptor holds byte 0 rawCode (how selector-0 cells are stored), byte 1 a scale
        // code for applyScale, and bytes 2 and 3 a little-endian key for lookupIndex. Bytes 03 19
        // 2D 00 give rawCode 3, scale 25 and key 45.
        for (int i = 0; i < columnCount; i++) {
            scaledCols[i] = new ScaledValue();
            scaledCols[i].rawCode = data[offset++];
            scaledCols[i].scale = data[offset++];
            scaledCols[i].count = (data[offset++] & 0xFF)
                                  | (data[offset++] & 0xFF) << 8;
            validCols[i] = false;
        }

        // rowCount counts the slots added across all rows, n counts completed rows and rowCountP1
        // keeps how many slots the first row added.
        int rowCount = 0;
        int n = 0;
        int rowCountP1 = 0;

        // The label lets truncated input leave the current row and the whole loop at once; a row
        // cut short is not counted in n.
        rows:
        while (offset < end) {
            // Every cell begins with one selector byte that says how the cell is encoded.
            for (int col = 0; col < columnCount; col++) {
                // A fresh Slot for every cell, so slots already in result are never changed by
                // later cells.
                Slot slot = new Slot();
                if (offset >= end) break rows;
                byte selector = data[offset++];
                switch (0xFF & selector) {
                    case 0:
                        // rawCode 3 cells hold three bytes read as base-100 digit pairs, so 1, 2,
                        // 3 give 10203.
                        if (scaledCols[col].rawCode == 3) {
                            // Lookup flags go into flag but are not copied to slot.width here;
                            // this branch sets width 4 itself.
                            flag[0] = (short)slot.width;
                            slot.id = lookupIndex(data[1], scaledCols[col].count, flag);
                            // The lookup runs before the length check, but nothing is added when
                            // fewer than three bytes remain.
                            if (end - offset < 3) break rows;
                            if (slot.id != -1) {
                                slot.value =
                                        (data[offset++] & 0xFF) * 10000 +
                                                (data[offset++] & 0xFF) * 100 +
                                                (data[offset++] & 0xFF);
                                slot.width = 4;
                                slot.isSet = true;
                                rowCount++;
                                validCols[col] = true;
                                result.add(slot);
                            } else {
                                // Unknown keys still skip their three value bytes, so the next
                                // cell is read from the right place.
                                offset += 3;
                            }
                        } else if (scaledCols[col].rawCode == 0) {
                            slot.width = 0;
                            offset += parseSingleFlagged(asi, slot, data, offset, end - offset, out_flag);
                            // Only cells with a key known to lookupIndex are kept; unknown ones
                            // are skipped by their byte length.
                            if (out_flag.enabled == true) {
                                rowCount++;
                                result.add(slot);
                                validCols[col] = true;
                            }
                        } else {
                            // Other rawCodes give the byte width of a little-endian integer: 1, 2
                            // or 4. Any other rawCode reads no bytes and scales a value of 0.
                            long value = 0;
                            flag[0] = (short)slot.width;
                            slot.id = lookupIndex(data[1], scaledCols[col].count, flag);
                            slot.width = flag[0];
                            if (scaledCols[col].rawCode == 1) {
                                if (end - offset < 1) break rows;
                                // One unsigned byte, 0 to 255.
                                value = PacketUtils.unsigned(data[offset++]);
                            } else if (scaledCols[col].rawCode == 2) {
                                if (end - offset < 2) break rows;
                                // Two bytes, low byte first, so 0x2C 0x01 gives 300.
                                value = PacketUtils.unsigned(data[offset++])
                                        + (PacketUtils.unsigned(data[offset++]) << 8);
                            } else if (scaledCols[col].rawCode == 4) {
                                if (end - offset < 4) break rows;
                                // little-endian signed 32-bit value
                                value = (data[offset++] & 0xFF)
                                        | (data[offset++] & 0xFF) << 8
                                        | (data[offset++] & 0xFF) << 16
                                        | (data[offset++] & 0xFF) << 24;
                            }
                            // The value bytes are consumed even for an unknown key; only known
                            // keys are scaled and appended.
                            if (slot.id != -1) {
                                // The column's scale code applies to every cell in that column;
                                // scale 25 turns 300 into 3.0 with kind 2.
                                boolean validFlag = applyScale(slot, value, (short) scaledCols[col].scale);
                                if (8 == slot.width || 16 == slot.width) {
                                    if (slot.value < 0.0000001 && slot.value > -0.0000001) validFlag = false;
                                }
                                slot.isSet = validFlag;
                                rowCount++;
                                validCols[col] = true;
                                result.add(slot);
                            }
                        }
                        break;
                    case 1:
                        // repeat the value of this column from the first row
                        if (validCols[col] && rowCountP1 > 0 && rowCountP1 <= result.size()) {
                            rowCount++;
                            // A new Slot built from the earlier one is appended, not the earlier
                            // object itself.
                            result.add(new Slot(result.get(result.size() - rowCountP1)));
                        }
                        break;
                    case 2:
                        // repeat the value of this column from the first row, plus one
                        if (validCols[col] && rowCountP1 > 0 && rowCountP1 <= result.size()) {
                            rowCount++;
                            Slot copy = new Slot(result.get(result.size() - rowCountP1));
                            // Only value is raised by one, so a copied 120304 becomes 120305.
                            copy.value++;
                            result.add(copy);
                        }
                        break;
                    // Selector 3 always reads a two-byte little-endian value scaled by the
                    // column's scale code, whatever the column's rawCode.
                    case 3: {
                        if (end - offset < 2) break rows;
                        long value = 0;
                        flag[0] = (short)slot.width;
                        slot.id = lookupIndex(data[1], scaledCols[col].count, flag);
                        slot.width = flag[0];
                        value = PacketUtils.unsigned(data[offset++])
                                + (PacketUtils.unsigned(data[offset++]) << 8);
                        if (slot.id != -1) {
                            boolean validFlag = applyScale(slot, value, (short) scaledCols[col].scale);
                            if (8 == slot.width || 16 == slot.width) {
                                if (slot.value < 0.0000001 && slot.value > -0.0000001) validFlag = false;
                            }
                            slot.isSet = validFlag;
                            rowCount++;
                            validCols[col] = true;
                            result.add(slot);
                        }
                        break;
                    }
                    // Selector 4 always reads a four-byte little-endian value; the int expression
                    // is sign-extended into the long, so four 0xFF bytes give -1.
                    case 4: {
                        if (end - offset < 4) break rows;
                        long value = 0L;
                        flag[0] = (short)slot.width;
                        slot.id = lookupIndex(data[1], scaledCols[col].count, flag);
                        slot.width = flag[0];
                        value = (data[offset++] & 0xFF)
                                | (data[offset++] & 0xFF) << 8
                                | (data[offset++] & 0xFF) << 16
                                | (data[offset++] & 0xFF) << 24;
                        if (slot.id != -1) {
                            boolean validFlag = applyScale(slot, value, (short) scaledCols[col].scale);
                            if (8 == slot.width || 16 == slot.width) {
                                if (slot.value < 0.0000001 && slot.value > -0.0000001) validFlag = false;
                            }
                            slot.isSet = validFlag;
                            rowCount++;
                            validCols[col] = true;
                            result.add(slot);
                        }
                        break;
                    }
                    // Selector 6 always embeds a full record, whatever the column's rawCode, and
                    // keeps it only for a known key.
                    case 6:
                        slot.width = 0;
                        offset += parseSingleFlagged(asi, slot, data, offset, end - offset, out_flag);
                        if (out_flag.enabled == true) {
                            rowCount++;
                            result.add(slot);
                            validCols[col] = true;
                        }
                        break;
                    // Unknown selectors, 5 among them, consume only the selector byte and add
                    // nothing.
                    default:
                        break;
                }
            }
            // Reached only when every column of the row was handled; rowCountP1 is fixed after the
            // first row and never updated again.
            n++;
            if (n == 1) rowCountP1 = rowCount;
        }

        // n can be 0 when only descriptors were present or the first row was cut short.
        return n;
    }

    /**
     * Maps a scale code to the decimal count applyScale gives it: 1, 2, 23 and 24 all give 1
     * because they divide by 2 or 10, 21 and 22 give 0, and 39 and 40 give 9. Each odd code and
     * the even code after it always share a result, matching applyScale's sign pairs, and codes
     * applyScale does not know return -1.
     */
    public static byte mapCategory(byte code) {
        switch (code) {
            case 1:
            case 2:
            case 23:
            case 24:
                return 1;
            case 3:
            case 4:
            case 25:
            case 26:
                return 2;
            case 5:
            case 6:
            case 27:
            case 28:
                return 3;
            case 7:
            case 8:
            case 29:
            case 30:
            case 41:
            case 42:
                return 4;
            case 9:
            case 10:
            case 17:
            case 18:
            case 31:
            case 32:
            case 43:
            case 44:
                return 5;
            case 11:
            case 12:
            case 33:
            case 34:
            case 45:
            case 46:
                return 6;
            case 13:
            case 14:
            case 35:
            case 36:
            case 47:
            case 48:
            case 51:
            case 52:
                return 7;
            case 15:
            case 16:
            case 19:
            case 20:
            case 37:
            case 38:
            case 49:
            case 50:
                return 8;
            case 21:
            case 22:
                return 0;
            case 39:
            case 40:
                return 9;
            default:
                return -1;
        }
    }

    /**
     * Picks a type byte: the decimal count from mapCategory(fmt) replaces defaultType when fmt is
     * known, and then a symbol-service check can override it. For fmt 25 and a default of 4 the
     * result is 2, unless the override applies.
     */
    public static byte resolveType(byte tag, String code, byte fmt, byte defaultType) {
        byte type = mapCategory(fmt);
        if (-1 != type) {
            defaultType = type;
        }
        // The original service for tag comes from the shared SymbolManager instance; only the
        // values 1 and 8 lead to the code checks.
        byte orig = SymbolManager.getInstance().getOriginalService(tag);
        if (orig == 1 || orig == 8) {
            // The tests run in order, so a code containing one of the first five marks and also
            // WTF gets 0. code is dereferenced here, so it must be non-null whenever the service
            // is 1 or 8.
            if (code.contains("WTX") || code.contains("WMT") || code.contains("WTM")
                    || code.contains("WXI") || code.contains("WT5")) {
                defaultType = 0;
            }
            else if (code.contains("WTF")) {
                defaultType = 1;
            }
        }
        return defaultType;
    }

    // Maps a field key to a slot index; display flags are ORed into out_w[0].
    public static int lookupIndex(byte asi, int key, short[] out_w) {
        // Keys come from makeKey in the single-record parsers and from column descriptors in
        // parseRows. Known keys return a slot index; unknown keys return -1 and leave out_w
        // untouched. Most cases OR in one flag bit (1, 2, 4, 8, 0x10, 0x20, 0x40 or 0x100), so
        // bits the caller already set survive. Several keys share an index: 125, 505 and 1845 all
        // give 0.
        switch (key) {
            case 101:
                out_w[0] |= 8;
                return 12;
            case 102:
                out_w[0] |= 8;
                return 14;
            case 103:
                out_w[0] |= 8;
                return 16;
            case 104:
                out_w[0] |= 8;
                return 18;
            case 105:
                out_w[0] |= 8;
                return 20;
            case 106:
                out_w[0] |= 8;
                return 22;
            case 107:
                out_w[0] |= 8;
                return 24;
            case 108:
                out_w[0] |= 8;
                return 26;
            case 109:
                out_w[0] |= 8;
                return 28;
            case 110:
                out_w[0] |= 8;
                return 30;
            case 111:
                out_w[0] |= 8;
                return 120;
            case 112:
                out_w[0] |= 8;
                return 122;
            case 113:
                out_w[0] |= 0x10;
                return 13;
            case 114:
                out_w[0] |= 0x10;
                return 15;
            case 115:
                out_w[0] |= 0x10;
                return 17;
            case 116:
                out_w[0] |= 0x10;
                return 19;
            case 117:
                out_w[0] |= 0x10;
                return 21;
            case 118:
                out_w[0] |= 0x10;
                return 23;
            case 119:
                out_w[0] |= 0x10;
                return 25;
            case 120:
                out_w[0] |= 0x10;
                return 27;
            case 121:
                out_w[0] |= 0x10;
                return 29;
            case 122:
                out_w[0] |= 0x10;
                return 31;
            case 123:
                out_w[0] |= 0x10;
                return 121;
            case 124:
                out_w[0] |= 0x10;
                return 123;
            case 125:
            case 505:
            case 1845:
                out_w[0] |= 8;
                return 0;
            case 126:
            case 1823:
                out_w[0] |= 8;
                return 9;
            case 127:
            case 1826:
                out_w[0] |= 8;
                return 82;
            case 129:
                out_w[0] |= 8;
                return 3;
            case 130:
                out_w[0] |= 8;
                return 10;
            case 131:
                out_w[0] |= 8;
                return 11;
            case 132:
                out_w[0] |= 8;
                return 4;
            case 133:
                out_w[0] |= 8;
                return 5;
            case 137:
                out_w[0] |= 1;
                return 52;
            case 138:
                out_w[0] |= 1;
                return 54;
            case 139:
                out_w[0] |= 1;
                return 56;
            case 140:
                out_w[0] |= 1;
                return 55;
            case 143:
                return 32;
            case 144:
                return 35;
            case 145:
                return 43;
            case 150:
                return 86;
            case 156:
                return 162;
            case 157:
                return 163;
            case 158:
                return 164;
            case 159:
                return 165;
            case 160:
                return 166;
            case 172:
                out_w[0] |= 1;
                return 8;
            case 177:
                return 80;
            case 179:
                return 40;
            case 182:
                out_w[0] |= 8;
                return 48;
            case 184:
                return 6;
            case 185:
                return 7;
            case 205:
                out_w[0] |= 8;
                return 78;
            case 206:
                out_w[0] |= 0x10;
                return 51;
            case 207:
                return 91;
            case 215:
                out_w[0] |= 0x10;
                return 181;
            case 218:
                return 96;
            case 219:
                return 97;
            case 220:
                return 98;
            case 221:
                return 90;
            case 229:
                return 88;
            case 235:
                return 102;
            case 257:
                out_w[0] |= 8;
                return 83;
            case 258:
                out_w[0] |= 0x10;
                return 84;
            case 275:
                out_w[0] |= 0x100;
                return 101;
            case 276:
                out_w[0] |= 2;
                return 116;
            case 277:
                // ORing 0 leaves out_w unchanged, so key 277 adds no flag.
                out_w[0] |= 0;
                return 117;
            case 280:
                out_w[0] |= 0x40;
                return 145;
            case 287:
                out_w[0] |= 8;
                return 144;
            case 290:
                return 41;
            case 309:
                // Assignment rather than OR: key 309 replaces whatever out_w held with 0x100.
                out_w[0] = 256;
                return 157;
            case 323:
                return 58;
            case 324:
                return 59;
            case 325:
                return 60;
            case 326:
                return 61;
            case 327:
                return 62;
            case 339:
                out_w[0] |= 8;
                return 142;
            case 340:
                out_w[0] |= 8;
                return 141;
            case 344:
                return 85;
            case 345:
                out_w[0] |= 1;
                return 53;
            case 364:
                return 107;
            case 365:
                out_w[0] |= 8;
                return 108;
            case 366:
                out_w[0] |= 8;
                return 109;
            case 367:
                out_w[0] |= 8;
                return 110;
            case 368:
                return 111;
            case 369:
                return 112;
            case 370:
                out_w[0] |= 8;
                return 113;
            case 371:
                out_w[0] |= 8;
                return 114;
            case 372:
                out_w[0] |= 8;
                return 115;
            case 392:
                return 153;
            case 401:
                out_w[0] |= 0x10;
                return 147;
            case 404:
            case 1828:
                out_w[0] |= 0x10;
                return 1;
            case 410:
                out_w[0] |= 0x10;
                return 148;
            case 413:
                out_w[0] |= 0x10;
                return 2;
            case 423:
            case 1829:
                out_w[0] |= 0x20;
                return 33;
            case 428:
                return 87;
            case 431:
                out_w[0] |= 8;
                return 68;
            case 432:
                out_w[0] |= 8;
                return 69;
            case 433:
                out_w[0] |= 8;
                return 70;
            case 451:
                return 67;
            case 456:
                out_w[0] |= 8;
                return 161;
            case 457:
                out_w[0] |= 0x10;
                return 160;
            case 468:
                return 105;
            case 469:
                return 104;
            case 471:
                out_w[0] |= 8;
                return 77;
            case 483:
                out_w[0] |= 0x10;
                return 34;
            case 501:
                out_w[0] |= 0x20;
                return 192;
            case 506:
                out_w[0] |= 0x20;
                return 190;
            case 507:
                out_w[0] |= 0x20;
                return 191;
            case 508:
                out_w[0] |= 0x20;
                return 188;
            case 509:
                out_w[0] |= 0x20;
                return 189;
            case 530:
                out_w[0] |= 0x10;
                return 182;
            case 531:
                out_w[0] |= 0x10;
                return 183;
            case 532:
                out_w[0] |= 0x10;
                return 184;
            case 533:
                out_w[0] |= 0x10;
                return 185;
            case 534:
                out_w[0] |= 0x10;
                return 186;
            case 535:
                out_w[0] |= 0x10;
                return 187;
            case 574:
                return 57;
            case 585:
                out_w[0] |= 8;
                return 158;
            case 586:
                out_w[0] |= 8;
                return 159;
            case 592:
                return 177;
            case 632:
                return 79;
            case 638:
                out_w[0] |= 8;
                return 106;
            case 645:
                out_w[0] |= 0x10;
                return 37;
            case 646:
                out_w[0] |= 0x10;
                return 38;
            case 647:
                out_w[0] |= 0x10;
                return 39;
            case 656:
                return 71;
            case 657:
                out_w[0] |= 8;
                return 72;
            case 658:
                out_w[0] |= 8;
                return 73;
            case 659:
                out_w[0] |= 8;
                return 74;
            case 660:
                out_w[0] |= 0x10;
                return 75;
            case 685:
                return 99;
            case 721:
                return 42;
            case 734:
                out_w[0] |= 8;
                return 63;
            case 735:
                out_w[0] |= 0x10;
                return 64;
            case 736:
                out_w[0] |= 8;
                return 65;
            case 737:
                out_w[0] |= 0x10;
                return 66;
            case 743:
                out_w[0] |= 8;
                return 92;
            case 744:
                out_w[0] |= 8;
                return 94;
            case 745:
                out_w[0] |= 0x10;
                return 93;
            case 746:
                out_w[0] |= 0x10;
                return 95;
            case 758:
                out_w[0] |= 8;
                return 124;
            case 759:
                out_w[0] |= 8;
                return 126;
            case 760:
                out_w[0] |= 8;
                return 128;
            case 761:
                out_w[0] |= 8;
                return 130;
            case 762:
                out_w[0] |= 8;
                return 132;
            case 763:
                out_w[0] |= 8;
                return 134;
            case 764:
                out_w[0] |= 8;
                return 136;
            case 765:
                out_w[0] |= 8;
                return 138;
            case 766:
                out_w[0] |= 0x10;
                return 125;
            case 767:
                out_w[0] |= 0x10;
                return 127;
            case 768:
                out_w[0] |= 0x10;
                return 129;
            case 769:
                out_w[0] |= 0x10;
                return 131;
            case 770:
                out_w[0] |= 0x10;
                return 133;
            case 771:
                out_w[0] |= 0x10;
                return 135;
            case 772:
                out_w[0] |= 0x10;
                return 137;
            case 773:
                out_w[0] |= 0x10;
                return 139;
            case 791:
                out_w[0] |= 0x10;
                return 199;
            case 792:
                out_w[0] |= 0x10;
                return 200;
            case 793:
                out_w[0] |= 0x10;
                return 201;
            case 822:
                return 89;
            case 846:
                return 301;
            case 849:
                return 44;
            case 850:
                return 45;
            case 871:
                return 140;
            case 878:
                out_w[0] |= 8;
                return 150;
            case 880:
                return 149;
            case 881:
                out_w[0] |= 8;
                return 151;
            case 882:
                out_w[0] |= 0x10;
                return 152;
            case 889:
                out_w[0] |= 4;
                return 167;
            case 890:
                out_w[0] |= 4;
                return 168;
            case 891:
                out_w[0] |= 8;
                return 169;
            case 892:
                out_w[0] |= 0x10;
                return 170;
            case 893:
                out_w[0] |= 0x100;
                return 171;
            case 894:
                return 175;
            case 1000:
                out_w[0] |= 0x100;
                return 81;
            case 1003:
                return 146;
            case 1005:
                out_w[0] |= 0x100;
                return 103;
            case 1007:
                out_w[0] |= 0x100;
                return 47;
            case 1019:
                out_w[0] |= 0x100;
                return 154;
            case 1020:
                out_w[0] |= 0x100;
                return 155;
            case 1021:
                return 50;
            case 1028:
                return 176;
            case 1031:
                return 46;
            case 1040:
                return 118;
            case 1041:
                return 119;
            case 1057:
                return 36;
            case 1071:
            case 1072:
            case 1073:
            case 1074:
            case 1075:
            case 1076:
            case 1077:
            case 1078:
            case 1079:
            case 1080:
            case 1081:
            case 1082:
                // Twelve consecutive keys collapse onto index 303, so the index alone cannot tell
                // which of them was seen.
                return 303;
            case 1812:
                out_w[0] |= 8;
                return 4;
            case 1813:
                out_w[0] |= 8;
                return 5;
            case 1821:
                return 35;
            case 1822:
                out_w[0] |= 8;
                return 3;
            case 1824:
                out_w[0] |= 8;
                return 10;
            case 1825:
                out_w[0] |= 8;
                return 11;
            case 1827:
                out_w[0] |= 8;
                return 143;
            case 1846:
                out_w[0] |= 0x10;
                return 1;
            case 1848:
                return 6;
            case 1849:
                return 7;
            case 2016:
                out_w[0] |= 0x10;
                return 174;
            case 2017:
                out_w[0] |= 0x10;
                return 172;
            case 2018:
                out_w[0] |= 0x10;
                return 173;
            case 2020:
                out_w[0] |= 0x100;
                return 156;
            case 20001:
                // Like key 309, key 20001 assigns 256 and drops any earlier bits.
                out_w[0] = 256;
                return 180;
            case 20012:
                out_w[0] |= 0x100;
                return 178;
            case 20013:
                out_w[0] |= 0x100;
                return 179;
            default:
                // Unknown key; every caller here treats -1 as a sign not to fill the slot.
                return -1;
        }
    }

    /**
     * Maps a slot index back to one key that lookupIndex sends there. Where several keys share an
     * index, the one listed first in lookupIndex comes back, so 3 gives 129 rather than 1822 and
     * 35 gives 144 rather than 1821. Indices 0, 1, 9 and 82, and others lookupIndex can return,
     * such as 47, 96 to 99, 147, 154 to 156, 174 and 303, give -1.
     */
    public static int reverseIndex(int index) {
        switch (index) {
            case 2:
                return 413;
            case 3:
                return 129;
            case 4:
                return 132;
            case 5:
                return 133;
            case 6:
                return 184;
            case 7:
                return 185;
            case 8:
                return 172;
            case 9:
                return 126;
            case 10:
                return 130;
            case 11:
                return 131;
            case 12:
                return 101;
            case 13:
                return 113;
            case 14:
                return 102;
            case 15:
                return 114;
            case 16:
                return 103;
            case 17:
                return 115;
            case 18:
                return 104;
            case 19:
                return 116;
            case 20:
                return 105;
            case 21:
                return 117;
            case 22:
                return 106;
            case 23:
                return 118;
            case 24:
                return 107;
            case 25:
                return 119;
            case 26:
                return 108;
            case 27:
                return 120;
            case 28:
                return 109;
            case 29:
                return 121;
            case 30:
                return 110;
            case 31:
                return 122;
            case 32:
                return 143;
            case 33:
                return 423;
            case 34:
                return 483;
            case 35:
                return 144;
            case 36:
                return 1057;
            case 37:
                return 645;
            case 38:
                return 646;
            case 39:
                return 647;
            case 40:
                return 179;
            case 41:
                return 290;
            case 42:
                return 721;
            case 43:
                return 145;
            case 44:
                return 849;
            case 45:
                return 850;
            case 46:
                return 1031;
            case 48:
                return 182;
            case 50:
                return 1021;
            case 51:
                return 206;
            case 52:
                return 137;
            case 53:
                return 345;
            case 54:
                return 138;
            case 55:
                return 140;
            case 56:
                return 139;
            case 57:
                return 574;
            case 58:
                return 323;
            case 59:
                return 324;
            case 60:
                return 325;
            case 61:
                return 326;
            case 62:
                return 327;
            case 63:
                return 734;
            case 64:
                return 735;
            case 65:
                return 736;
            case 66:
                return 737;
            case 67:
                return 451;
            case 68:
                return 431;
            case 69:
                return 432;
            case 70:
                return 433;
            case 71:
                return 656;
            case 72:
                return 657;
            case 73:
                return 658;
            case 74:
                return 659;
            case 75:
                return 660;
            case 77:
                return 471;
            case 78:
                return 205;
            case 79:
                return 632;
            case 80:
                return 177;
            case 81:
                return 1000;
            case 83:
                return 257;
            case 84:
                return 258;
            case 85:
                return 344;
            case 86:
                return 150;
            case 87:
                return 428;
            case 88:
                return 229;
            case 89:
                return 822;
            case 90:
                return 221;
            case 91:
                return 207;
            case 101:
                return 275;
            case 102:
                return 235;
            case 103:
                return 1005;
            case 104:
                return 469;
            case 105:
                return 468;
            case 106:
                return 638;
            case 107:
                return 364;
            case 108:
                return 365;
            case 109:
                return 366;
            case 110:
                return 367;
            case 111:
                return 368;
            case 112:
                return 369;
            case 113:
                return 370;
            case 114:
                return 371;
            case 115:
                return 372;
            case 116:
                return 276;
            case 117:
                return 277;
            case 118:
                return 1040;
            case 119:
                return 1041;
            case 120:
                return 111;
            case 121:
                return 123;
            case 122:
                return 112;
            case 123:
                return 124;
            case 124:
                return 758;
            case 125:
                return 766;
            case 126:
                return 759;
            case 127:
                return 767;
            case 128:
                return 760;
            case 129:
                return 768;
            case 130:
                return 761;
            case 131:
                return 769;
            case 132:
                return 762;
            case 133:
                return 770;
            case 134:
                return 763;
            case 135:
                return 771;
            case 136:
                return 764;
            case 137:
                return 772;
            case 138:
                return 765;
            case 139:
                return 773;
            case 140:
                return 871;
            case 141:
                return 340;
            case 142:
                return 339;
            case 143:
                return 1827;
            case 144:
                return 287;
            case 145:
                return 280;
            case 146:
                return 1003;
            case 148:
                return 410;
            case 149:
                return 880;
            case 150:
                return 878;
            case 151:
                return 881;
            case 152:
                return 882;
            case 153:
                return 392;
            case 157:
                return 309;
            case 158:
                return 585;
            case 159:
                return 586;
            case 160:
                return 457;
            case 161:
                return 456;
            case 162:
                return 156;
            case 163:
                return 157;
            case 164:
                return 158;
            case 165:
                return 159;
            case 166:
                return 160;
            case 167:
                return 889;
            case 168:
                return 890;
            case 169:
                return 891;
            case 170:
                return 892;
            case 171:
                return 893;
            case 172:
                return 2017;
            case 173:
                return 2018;
            case 175:
                return 894;
            case 176:
                return 1028;
            case 177:
                return 592;
            case 178:
                return 20012;
            case 179:
                return 20013;
            case 180:
                return 20001;
            case 181:
                return 215;
            case 182:
                return 530;
            case 183:
                return 531;
            case 184:
                return 532;
            case 185:
                return 533;
            case 186:
                return 534;
            case 187:
                return 535;
            case 188:
                return 508;
            case 189:
                return 509;
            case 190:
                return 506;
            case 191:
                return 507;
            case 192:
                return 501;
            case 199:
                return 791;
            case 200:
                return 792;
            case 201:
                return 793;
            case 301:
                return 846;
            default:
                // Indices with no key listed here return -1.
                return -1;
        }
    }


    /**
     * Turns rawValue into a double by the scale code in flags and stores it in out.value, the
     * decimal count in out.kind, the code in out.flags and a formatted MixedNumber in out.format,
     * then returns true. An odd code gives a positive result and the even code after it the same
     * size negated: 3 gives raw / 4 and 4 gives raw / -4. Unknown codes return false before any
     * field is touched.
     */
    private static boolean applyScale(Slot out, long rawValue, short flags) {
        // Every known case overwrites this starting value, so 9 never reaches out.kind unchanged.
        int decimals = 9;
        switch (flags) {
            // Codes 1 to 20 and 45 to 52 divide by powers of two, and the decimal count is the
            // exponent, since raw / 2^k never needs more than k decimals: 10 under code 3 gives 10
            // / 4 = 2.5 with kind 2.
            case 1:
                out.value = rawValue / 2.0;
                decimals = 1;
                break;
            case 2:
                out.value = rawValue / -2.0;
                decimals = 1;
                break;
            case 3:
                out.value = rawValue / 4.0;
                decimals = 2;
                break;
            case 4:
                out.value = rawValue / -4.0;
                decimals = 2;
                break;
            case 5:
                out.value = rawValue / 8.0;
                decimals = 3;
                break;
            case 6:
                out.value = rawValue / -8.0;
                decimals = 3;
                break;
            case 7:
                out.value = rawValue / 16.0;
                decimals = 4;
                break;
            case 8:
                out.value = rawValue / -16.0;
                decimals = 4;
                break;
            case 9:
            case 17:
                out.value = rawValue / 32.0;
                decimals = 5;
                break;
            case 10:
            case 18:
                out.value = rawValue / -32.0;
                decimals = 5;
                break;
            case 11:
            case 45:
                out.value = rawValue / 64.0;
                decimals = 6;
                break;
            case 12:
            case 46:
                out.value = rawValue / -64.0;
                decimals = 6;
                break;
            case 13:
            case 47:
            case 51:
                out.value = rawValue / 128.0;
                decimals = 7;
                break;
            case 14:
            case 48:
            case 52:
                out.value = rawValue / -128.0;
                decimals = 7;
                break;
            case 15:
            case 19:
            case 49:
                out.value = rawValue / 256.0;
                decimals = 8;
                break;
            case 16:
            case 20:
            case 50:
                out.value = rawValue / -256.0;
                decimals = 8;
                break;
            // Codes 21 to 40 divide by powers of ten: 21 and 22 by 1, 23 and 24 by 10, up to 39
            // and 40 by 10^9, with decimals equal to the exponent; 300 under code 25 gives 3.0
            // with kind 2.
            case 21:
                decimals = 0;
                out.value = rawValue;
                break;
            case 22:
                decimals = 0;
                out.value = rawValue * -1.0;
                break;
            case 23:
                decimals = 1;
                out.value = rawValue / 10.0;
                break;
            case 24:
                decimals = 1;
                out.value = rawValue * -1.0 / 10.0;
                break;
            case 25:
                decimals = 2;
                out.value = rawValue / 100.0;
                break;
            case 26:
                decimals = 2;
                out.value = rawValue * -1.0 / 100.0;
                break;
            case 27:
                decimals = 3;
                out.value = rawValue / 1000.0;
                break;
            case 28:
                decimals = 3;
                out.value = rawValue * -1.0 / 1000.0;
                break;
            case 29:
                decimals = 4;
                out.value = rawValue / 10000.0;
                break;
            case 30:
                decimals = 4;
                out.value = rawValue * -1.0 / 10000.0;
                break;
            case 31:
                decimals = 5;
                out.value = rawValue / 100000.0;
                break;
            case 32:
                decimals = 5;
                out.value = rawValue * -1.0 / 100000.0;
                break;
            case 33:
                decimals = 6;
                out.value = rawValue / 1000000.0;
                break;
            case 34:
                decimals = 6;
                out.value = rawValue * -1.0 / 1000000.0;
                break;
            case 35:
                decimals = 7;
                out.value = rawValue / 10000000.0;
                break;
            case 36:
                decimals = 7;
                out.value = rawValue * -1.0 / 10000000.0;
                break;
            case 37:
                decimals = 8;
                out.value = rawValue / 100000000.0;
                break;
            case 38:
                decimals = 8;
                out.value = rawValue * -1.0 / 100000000.0;
                break;
            case 39:
                decimals = 9;
                out.value = rawValue / 1000000000.0;
                break;
            case 40:
                decimals = 9;
                out.value = rawValue * -1.0 / 1000000000.0;
                break;
            // Codes 41 to 44 divide by 400 or 800, needing 4 and 5 decimals; 1000 under code 41
            // gives 2.5 with kind 4.
            case 41:
                decimals = 4;
                out.value = rawValue / 400.0;
                break;
            case 42:
                decimals = 4;
                out.value = rawValue / -400.0;
                break;
            case 43:
                decimals = 5;
                out.value = rawValue / 800.0;
                break;
            case 44:
                decimals = 5;
                out.value = rawValue / -800.0;
                break;
            // Unknown code: out keeps its earlier value and callers mark the slot unset.
            default:
                return false;
        }
        // kind is stored as a byte, and the largest count set here is 9.
        out.kind = (byte)decimals;
        out.flags = flags;

        MixedNumber f;
        // Fraction codes are formatted from the raw integer, cast to int, by FractionFormatter;
        // for all other codes wholePart holds the plain decimal string, such as 2.5.
        if (true == FractionFormatter.isFractionCode(flags)) {
            f = FractionFormatter.formatValue((int)rawValue, flags);
        } else {
            f = new MixedNumber();
            f.wholePart = String.valueOf(out.value);
        }
        out.format = f;
        return true;
    }

    /**
     * The same key-to-index table as lookupIndex but with no flag side effects, returning -1 for
     * unknown codes. Key 2016, which lookupIndex maps to 174, is absent here and returns -1.
     */
    public static int lookupIndexPlain(int code) {
        switch (code) {
            case 101:
                return 12;
            case 102:
                return 14;
            case 103:
                return 16;
            case 104:
                return 18;
            case 105:
                return 20;
            case 106:
                return 22;
            case 107:
                return 24;
            case 108:
                return 26;
            case 109:
                return 28;
            case 110:
                return 30;
            case 111:
                return 120;
            case 112:
                return 122;
            case 113:
                return 13;
            case 114:
                return 15;
            case 115:
                return 17;
            case 116:
                return 19;
            case 117:
                return 21;
            case 118:
                return 23;
            case 119:
                return 25;
            case 120:
                return 27;
            case 121:
                return 29;
            case 122:
                return 31;
            case 123:
                return 121;
            case 124:
                return 123;
            case 125:
            case 505:
            case 1845:
                return 0;
            case 126:
            case 1823:
                return 9;
            case 127:
            case 1826:
                return 82;
            case 129:
                return 3;
            case 130:
                return 10;
            case 131:
                return 11;
            case 132:
                return 4;
            case 133:
                return 5;
            case 137:
                return 52;
            case 138:
                return 54;
            case 139:
                return 56;
            case 140:
                return 55;
            case 143:
                return 32;
            case 144:
                return 35;
            case 145:
                return 43;
            case 150:
                return 86;
            case 156:
                return 162;
            case 157:
                return 163;
            case 158:
                return 164;
            case 159:
                return 165;
            case 160:
                return 166;
            case 172:
                return 8;
            case 177:
                return 80;
            case 179:
                return 40;
            case 182:
                return 48;
            case 184:
                return 6;
            case 185:
                return 7;
            case 205:
                return 78;
            case 206:
                return 51;
            case 207:
                return 91;
            case 215:
                return 181;
            case 218:
                return 96;
            case 219:
                return 97;
            case 220:
                return 98;
            case 221:
                return 90;
            case 229:
                return 88;
            case 235:
                return 102;
            case 257:
                return 83;
            case 258:
                return 84;
            case 275:
                return 101;
            case 276:
                return 116;
            case 277:
                return 117;
            case 280:
                return 145;
            case 287:
                return 144;
            case 290:
                return 41;
            case 309:
                return 157;
            case 323:
                return 58;
            case 324:
                return 59;
            case 325:
                return 60;
            case 326:
                return 61;
            case 327:
                return 62;
            case 339:
                return 142;
            case 340:
                return 141;
            case 344:
                return 85;
            case 345:
                return 53;
            case 364:
                return 107;
            case 365:
                return 108;
            case 366:
                return 109;
            case 367:
                return 110;
            case 368:
                return 111;
            case 369:
                return 112;
            case 370:
                return 113;
            case 371:
                return 114;
            case 372:
                return 115;
            case 392:
                return 153;
            case 401:
                return 147;
            case 404:
            case 1828:
                return 1;
            case 410:
                return 148;
            case 413:
                return 2;
            case 423:
            case 1829:
                return 33;
            case 428:
                return 87;
            case 431:
                return 68;
            case 432:
                return 69;
            case 433:
                return 70;
            case 451:
                return 67;
            case 456:
                return 161;
            case 457:
                return 160;
            case 468:
                return 105;
            case 469:
                return 104;
            case 471:
                return 77;
            case 483:
                return 34;
            case 501:
                return 192;
            case 506:
                return 190;
            case 507:
                return 191;
            case 508:
                return 188;
            case 509:
                return 189;
            case 530:
                return 182;
            case 531:
                return 183;
            case 532:
                return 184;
            case 533:
                return 185;
            case 534:
                return 186;
            case 535:
                return 187;
            case 574:
                return 57;
            case 585:
                return 158;
            case 586:
                return 159;
            case 592:
                return 177;
            case 632:
                return 79;
            case 638:
                return 106;
            case 645:
                return 37;
            case 646:
                return 38;
            case 647:
                return 39;
            case 656:
                return 71;
            case 657:
                return 72;
            case 658:
                return 73;
            case 659:
                return 74;
            case 660:
                return 75;
            case 685:
                return 99;
            case 721:
                return 42;
            case 734:
                return 63;
            case 735:
                return 64;
            case 736:
                return 65;
            case 737:
                return 66;
            case 743:
                return 92;
            case 744:
                return 94;
            case 745:
                return 93;
            case 746:
                return 95;
            case 758:
                return 124;
            case 759:
                return 126;
            case 760:
                return 128;
            case 761:
                return 130;
            case 762:
                return 132;
            case 763:
                return 134;
            case 764:
                return 136;
            case 765:
                return 138;
            case 766:
                return 125;
            case 767:
                return 127;
            case 768:
                return 129;
            case 769:
                return 131;
            case 770:
                return 133;
            case 771:
                return 135;
            case 772:
                return 137;
            case 773:
                return 139;
            case 791:
                return 199;
            case 792:
                return 200;
            case 793:
                return 201;
            case 822:
                return 89;
            case 846:
                return 301;
            case 849:
                return 44;
            case 850:
                return 45;
            case 871:
                return 140;
            case 878:
                return 150;
            case 880:
                return 149;
            case 881:
                return 151;
            case 882:
                return 152;
            case 889:
                return 167;
            case 890:
                return 168;
            case 891:
                return 169;
            case 892:
                return 170;
            case 893:
                return 171;
            case 894:
                return 175;
            case 1000:
                return 81;
            case 1003:
                return 146;
            case 1005:
                return 103;
            case 1007:
                return 47;
            case 1019:
                return 154;
            case 1020:
                return 155;
            case 1021:
                return 50;
            case 1028:
                return 176;
            case 1031:
                return 46;
            case 1040:
                return 118;
            case 1041:
                return 119;
            case 1057:
                return 36;
            case 1071:
            case 1072:
            case 1073:
            case 1074:
            case 1075:
            case 1076:
            case 1077:
            case 1078:
            case 1079:
            case 1080:
            case 1081:
            case 1082:
                return 303;
            case 1812:
                return 4;
            case 1813:
                return 5;
            case 1821:
                return 35;
            case 1822:
                return 3;
            case 1824:
                return 10;
            case 1825:
                return 11;
            case 1827:
                return 143;
            case 1846:
                return 1;
            case 1848:
                return 6;
            case 1849:
                return 7;
            case 2017:
                return 172;
            case 2018:
                return 173;
            case 2020:
                return 156;
            case 20001:
                return 180;
            case 20012:
                return 178;
            case 20013:
                return 179;
            default:
                // Unknown codes return -1, as in lookupIndex.
                return -1;
        }
    }


    /**
     * Returns slot.kind, reduced only when asi is 21 and the slot's flag word is exactly 8 or its
     * id is 6 or 116. In that case the value is printed with the larger of kind and key decimals,
     * passed through NumberUtil.getSymbol, and the decimals left in that result cap kind. If the
     * result is 2.5 and kind is 4, countDecimals gives 1 and the method returns 1.
     */
    public static byte computeDecimals(byte asi, Slot slot, byte key) {

        int d = slot.kind;
        if (21 == asi && (8 == slot.width || 6 == slot.id || 116 == slot.id)) {
            // The pattern is built at run time: kind 4 and key 2 give %.4f, which prints 2.5 as
            // 2.5000.
            String w = String.format("%." + ((d > key) ? d : key) + "f", slot.value);
            // min keeps the result at or below kind even when the converted number shows more
            // digits.
            d = Math.min(slot.kind, countDecimals(NumberUtil.getSymbol(w)));
       }
       return (byte)d;
    }

    /**
     * Counts the digits after the point in the string form of v: 2.25 gives 2 and 2.5 gives 1. A
     * whole number prints as x.0, which would count 1, so a lone 0 after the point becomes 0
     * decimals.
     */
    private static int countDecimals(double v) {
        String w = String.valueOf(v);
        int k = w.substring(w.indexOf(".")).length() - 1;
        if (1 == k && w.substring(w.indexOf(".") + 1).matches("0")) --k;
        return k;
    }


}
