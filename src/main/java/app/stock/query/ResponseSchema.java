/*
 * Issues one kind of settings query and decodes its binary reply into rows of Slot values plus a
 * list of names. submitRequest returns the stored results when the last parsed reply carries the
 * caller's ID; otherwise it queues a new request under a fresh sequence ID and returns false.
 * parseResponse accepts only a reply whose count equals that ID. state is 0 at first and after a
 * failed enqueue, 1 once a request is queued, and 2 once a reply is parsed. Numbers are
 * little-endian and strings are zero-terminated BIG5 bytes.
 */
package app.stock.query;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import app.fraction.RecordParser;
import app.log.DebugLog;
import app.model.Slot;
import app.model.SlotBlock;

import request.ReplyPacket;
import request.RequestDispatcher;
import request.SettingsRequest;

public class ResponseSchema {
    /**
     * Static, so IDs are shared by all instances; nextId yields 1 to 29999, wraps from 29999 back
     * to 1, and never returns 0.
     */
    static int sequenceNumber = 0;
    private ArrayList<String> strings = null;
    private ArrayList<SlotBlock> groups = null;
    private byte messageType;
    private byte version;
    private int state;
    private int currentId;

    public ResponseSchema(Byte messageType) {
        this.messageType = messageType;
        this.version = 1;
        this.state = 0;
        this.currentId = 0;
        this.groups = new ArrayList<>();
    }

    // Decodes one field at offset into slot and returns the number of bytes consumed, or -1 if the field runs past the end of data
    private int decodeField(Slot slot, byte[] data, int offset) {
        if (data == null) {
            return 0;
        } else if (slot == null) {
            return 0;
        } else {
            // Numeric members and flags are reset before decoding; text is only written for the
            // string form.
            slot.id = 0;
            slot.value = 0.0;
            slot.kind = 0;
            slot.width = 0;
            slot.isSet = false;
            if (offset < 0 || offset >= data.length) {
                return -1;
            }
            byte marker = data[offset];
            int pos = offset + 1;
            int length;
            // Markers -5 to -1 select special forms: -5 a zero-terminated string, -4 three packed
            // bytes, -3 a date, -1 a record read by RecordParser, and -2 a bare one-byte field
            // with the slot left unset. Any other byte starts a number.
            if (marker != -5) {
                if (marker != -4) {
                    if (marker != -3) {
                        if (marker != -2) {
                            if (marker != -1) {
                                // The marker byte is also the number's header, so decoding starts
                                // on it.
                                --pos;
                                length = this.decodeNumber(slot, data, pos);
                                if (length < 0) {
                                    return -1;
                                }
                                pos += length;
                            } else {
                                length = RecordParser.parseSingle((byte)0, slot, data, pos, data.length);
                                // A non-positive length counts the field as its marker byte only.
                                if (length > 0) {
                                    pos += length;
                                }
                            }
                        }
                    } else {
                        // Year as an offset from 1900, then month and day
                        if (pos + 3 > data.length) {
                            return -1;
                        }
                        int year = (data[pos] & 255) + 1900;
                        int month = data[pos + 1] & 255;
                        int day = data[pos + 2] & 255;
                        pos += 3;
                        slot.isSet = true;
                        // Packed as year*10000 + month*100 + day, so larger values are later
                        // dates.
                        slot.value = (double)(year * 10000 + month * 100 + day);
                        slot.width |= 64;
                    }
                } else {
                    if (pos + 3 > data.length) {
                        return -1;
                    }
                    int first = data[pos] & 255;
                    int second = data[pos + 1] & 255;
                    int third = data[pos + 2] & 255;
                    pos += 3;
                    slot.isSet = true;
                    // Bytes 9, 30, 5 give 9*10000 + 30*100 + 5 = 93005.
                    slot.value = (double)(first * 10000 + second * 100 + third);
                    slot.width |= 4;
                }
            } else {
                String text = this.readString(data, pos);
                pos += this.stringLength(data, pos) + 1;
                slot.isSet = true;
                slot.text = text;
                slot.width |= 256;
            }

            // On success this is at least one byte, which parseResponse relies on.
            return pos - offset;
        }
    }

    private int nextId() {
        ++sequenceNumber;
        if (sequenceNumber >= 30000) {
            sequenceNumber = 1;
        }

        return sequenceNumber;
    }

    /**
     * Per message type, sets width bit 64 on the listed columns. For type 78 it sets kind 2 on
     * columns 4 and 5, replacing the decimal count. For type 73 it divides set values in columns
     * 22 and 24 by 1000, so 1500 becomes 1.5. Other types are left as decoded.
     */
    private void applyTypeFlags(Slot slot, int column) {
        switch (this.messageType) {
            case 73:
                if (2 == column || 6 <= column && 16 >= column) {
                    slot.width |= 64;
                }

                if (22 == column || 24 == column) {
                    if (slot.isSet) {
                        slot.value /= 1000.0;
                    }
                }
                break;
            case 74:
                if (2 != column && 3 != column) {
                    return;
                }

                slot.width |= 64;
                return;
            case 75:
                if (3 == column) {
                    slot.width |= 64;
                    return;
                }

                return;
            case 76:
                if (2 == column || 6 == column || 7 == column) {
                    slot.width |= 64;
                    return;
                }

                return;
            case 77:
                if (2 == column) {
                    slot.width |= 64;
                    return;
                }

                return;
            case 78:
                if (0 != column && 10 != column && 11 != column && 13 != column && 14 != column && 15 != column) {
                    if (4 != column && 5 != column) {
                        return;
                    }

                    slot.kind = 2;
                    return;
                }

                slot.width |= 64;
                return;
            case 79:
                if (2 == column) {
                    slot.width |= 64;
                    return;
                }

                return;
            default:
        }

    }

    // The low two bits of the header byte select the value size; the rest gives the sign and the decimal places
    private int decodeNumber(Slot slot, byte[] data, int offset) {
        // The header is signed, so the division truncates toward zero. For example, header 13
        // gives size 1 (two bytes), scale 3, one decimal and an odd scale, so bytes 13, 210, 4
        // decode 1234 to -123.4.
        int scale = data[offset] / 4;
        int decimals = scale / 2;
        double divisor = Math.pow(10.0, decimals);
        int size = (data[offset] & 255) % 4;
        int pos = offset + 1;
        // Sizes 0 to 3 need 1, 2, 4 or 8 value bytes; this is checked before any read so later
        // reads stay in bounds.
        int needed = size == 0 ? 1 : (size == 1 ? 2 : (size == 2 ? 4 : 8));
        if (pos + needed > data.length) {
            return -1;
        }
        if (size == 0) {
            slot.value = (double)(data[pos] & 255);
            ++pos;
        } else if (1 == size) {
            slot.value = (double)((data[pos] & 255) + ((data[pos + 1] & 255) << 8));
            pos += 2;
        } else if (2 == size) {
            long raw = this.readUInt32(data, pos);
            double number = -1.0;

            try {
                number = Long.valueOf(raw).doubleValue();
            } catch (Exception ignored) {
                ;
            }

            slot.value = number;
            pos += 4;
        } else if (3 == size) {
            // Eight little-endian bytes form a double's bit pattern, and 1.0 is subtracted from
            // the result before scaling.
            long bits = (long)(data[pos] & 255) + ((long)(data[pos + 1] & 255) << 8) + ((long)(data[pos + 2] & 255) << 16) + ((long)(data[pos + 3] & 255) << 24) + ((long)(data[pos + 4] & 255) << 32) + ((long)(data[pos + 5] & 255) << 40) + ((long)(data[pos + 6] & 255) << 48) + ((long)(data[pos + 7] & 255) << 56);
            slot.value = Double.longBitsToDouble(bits) - 1.0;
            pos += 8;
        }

        double scaled = slot.value / divisor;
        slot.value = scaled;
        slot.kind = (byte)decimals;
        slot.isSet = true;
        if (scale % 2 == 1) {
            slot.value = scaled * -1.0;
        }

        return pos - offset;
    }

    /**
     * Counts bytes before the first zero or the end of data, whichever comes first; an offset at
     * or past the end gives 0.
     */
    private int stringLength(byte[] data, int offset) {
        int end = data.length;

        int length;
        for(length = 0; offset < end && data[offset] != 0; ++length) {
            ++offset;
        }

        return length;
    }

    private String readString(byte[] data, int offset) {
        int length = this.stringLength(data, offset);
        // A zero length and an unavailable BIG5 charset both yield an empty string.
        if (length == 0) {
            return "";
        }

        try {
            return new String(data, offset, length, "BIG5");
        } catch (UnsupportedEncodingException e) {
            DebugLog.logException("RDLog:", e);
            return "";
        }
    }

    // Little-endian unsigned 32-bit value, or -1 if it cannot be read
    private long readUInt32(byte[] data, int offset) {
        long value;
        try {
            // Built from the highest byte down, shifting 8 bits each step: bytes 1, 2, 0, 0 give
            // 2*256 + 1 = 513.
            value = 0L + (data[offset + 3] & 255);
            value <<= 8;
            value += (long)(data[offset + 2] & 255);
            value <<= 8;
            value += (long)(data[offset + 1] & 255);
            value <<= 8;
            value += (long)(data[offset] & 255);
        } catch (Exception e) {
            return -1L;
        }

        return value;
    }

    /**
     * On the cached path, result shares the schema's lists rather than copies of them.
     */
    public boolean submitRequest(CalendarData result, byte queryType, String[] tags, int[] ids) {
        if (this.state == 2) {
            int id = this.currentId;
            // nextId never issues 0, so a zero ID means no request has been made.
            if (0 != id && result.codecId == id) {
                result.stringValues = this.strings;
                result.groupValues = this.groups;
                return true;
            }
        }

        this.currentId = this.nextId();
        SettingsRequest request = new SettingsRequest(24);
        request.queryType = queryType;
        request.mode = this.messageType;
        request.subType = this.version;
        request.count = this.currentId;
        request.tags = tags;
        request.ids = ids;
        // Stamping result with the new ID lets a later call with the same result collect the
        // parsed reply.
        result.codecId = this.currentId;
        this.state = 1;
        // A fresh list keeps rows already handed to an earlier result from being cleared by the
        // next parse.
        this.groups = new ArrayList<>();
        boolean queued = RequestDispatcher.getInstance().enqueue(request);
        // If the enqueue is refused, state falls back to 0, but result still carries the new ID.
        if (!queued) {
            this.state = 0;
        }

        result.stringValues = this.strings;
        return false;
    }

    /**
     * dataB holds a count byte, then that many names. dataA holds a header-count byte, then
     * reply.index blocks; each block has that many skipped strings, a 16-bit column count, a
     * 16-bit row count and rows × columns fields. Any overrun clears the rows and returns false.
     */
    public boolean parseResponse(ReplyPacket reply) {
        if (reply.count != this.currentId) {
            return false;
        } else {
            if (reply.lengthB > 0) {
                ArrayList<String> names = new ArrayList<>();
                byte[] nameData = reply.dataB;
                // The count byte is signed, so a count above 127 reads as negative and yields no
                // names.
                byte nameCount = nameData != null && nameData.length > 0 ? nameData[0] : 0;
                int offset = 1;

                for (int index = 0; index < nameCount && offset < nameData.length; ++index) {
                    String name = this.readString(nameData, offset);
                    offset += this.stringLength(nameData, offset) + 1;
                    names.add(name);
                }

                this.setStrings(names);
            }

            // Cleared in place, so any result or reply still holding this list sees it empty.
            if (this.groups != null) {
                this.groups.clear();
            }

            byte[] data = reply.dataA;
            if (data == null || data.length == 0) {
                return false;
            }

            // Also signed: a header count above 127 skips no header strings.
            byte headerCount = data[0];
            int pos = 1;

            for (int block = 0; block < reply.index; ++block) {
                // Header strings are read past without being kept
                for (int header = 0; header < headerCount; ++header) {
                    this.readString(data, pos);
                    pos += this.stringLength(data, pos) + 1;
                }

                if (pos + 4 > data.length) {
                    this.groups.clear();
                    return false;
                }

                // Bytes 3, 0 give 3 columns, and bytes 2, 1 give 2 + 256 = 258 rows.
                int columnCount = data[pos] & 255 | (data[pos + 1] & 255) << 8;
                pos += 2;
                int rowCount = data[pos] & 255 | (data[pos + 1] & 255) << 8;
                pos += 2;

                // Every field takes at least one byte
                if ((long) rowCount * columnCount > data.length - pos) {
                    this.groups.clear();
                    return false;
                }

                for (int row = 0; row < rowCount; ++row) {
                    SlotBlock group = new SlotBlock(columnCount);

                    for (int column = 0; column < columnCount; ++column) {
                        group.slots[column] = new Slot();
                        int consumed = this.decodeField(group.slots[column], data, pos);
                        // A failed field rejects the whole reply rather than keeping part of it.
                        if (consumed <= 0) {
                            this.groups.clear();
                            return false;
                        }
                        pos += consumed;
                        this.applyTypeFlags(group.slots[column], column);
                    }

                    this.groups.add(group);
                }
            }

            reply.items = this.groups;
            reply.names = this.strings;
            if (this.currentId != reply.count) {
                this.groups.clear();
            }

            this.state = 2;
            return true;
        }
    }

    public void setStrings(ArrayList<String> strings) {
        this.strings = strings;
    }
}
