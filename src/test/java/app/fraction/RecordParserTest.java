/*
 * Feeds byte records built by hand to RecordParser.parseSingle and parseRows and checks the filled
 * Slot objects and the returned byte counts. Each record starts with a three-byte header, whose
 * layout is given below, and the value bytes follow it; parseSingle returns the bytes it consumed,
 * or 0 when the record does not fit.
 */
package app.fraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.model.Slot;
import java.util.ArrayList;
import org.junit.Test;

public class RecordParserTest {

    // header: byte0 = denominator << 6 | value length << 3 | whole, byte1 = precision, byte2 = type

    @Test
    public void scaledNumber() {
        Slot s = new Slot();
        // key 101 is field slot 12; type 25 divides by 100 and keeps 2 decimals
        byte[] rec = {(byte) (2 << 3), 101, 25, 0x04, (byte) 0xD2};
        assertEquals(5, RecordParser.parseSingle((byte) 1, s, rec, 0, rec.length));
        assertEquals(12, s.id);
        assertEquals(12.34, s.value, 1e-9);
        assertEquals(2, s.kind);
        assertTrue(s.isSet);
    }

    @Test
    public void big5Text() throws Exception {
        Slot s = new Slot();
        byte[] name = "台積電".getBytes("BIG5");
        // Header byte 0, key 101, type 53, a one-byte length, then the BIG5 bytes; the whole array
        // is expected to be consumed.
        byte[] rec = new byte[4 + name.length];
        rec[1] = 101;
        rec[2] = 53;
        rec[3] = (byte) name.length;
        System.arraycopy(name, 0, rec, 4, name.length);
        assertEquals(rec.length, RecordParser.parseSingle((byte) 1, s, rec, 0, rec.length));
        assertEquals("台積電", s.text);
        assertEquals(0x100, s.width & 0x100);
    }

    @Test
    public void dateAndBase100Digits() {
        Slot date = new Slot();
        // Value length 4: 0x07E8 = 2024, then month 3 and day 15, combined as 20240315.
        byte[] d = {(byte) (4 << 3), 0, 56, 0x07, (byte) 0xE8, 3, 15};
        assertEquals(7, RecordParser.parseSingle((byte) 1, date, d, 0, d.length));
        assertEquals(20240315.0, date.value, 0);

        Slot digits = new Slot();
        // Each of 12, 34 and 56 is two decimal digits: 12 * 10000 + 34 * 100 + 56 = 123456.
        byte[] b = {(byte) (3 << 3), 0, 57, 12, 34, 56};
        assertEquals(6, RecordParser.parseSingle((byte) 1, digits, b, 0, b.length));
        assertEquals(123456.0, digits.value, 0);
    }

    @Test
    public void refusesATruncatedRecord() {
        // The header promises two value bytes but only one follows, so nothing is consumed.
        byte[] rec = {(byte) (2 << 3), 101, 25, 0x04};
        assertEquals(0, RecordParser.parseSingle((byte) 1, new Slot(), rec, 0, rec.length));
    }

    @Test
    public void rowsSkipTheValueOfAnUnknownField() {
        // columns: (code 3, key 999: no field) and (code 1, type 25, key 101); one row: 00 + 3 bytes, 00 + 1 byte
        byte[] rows = {3, 0, (byte) 0xE7, 0x03, 1, 25, 101, 0, 0, 1, 2, 3, 0, 50};
        ArrayList<Slot> result = new ArrayList<>();
        // The last argument, 2, matches the two column descriptions at the head of the array.
        RecordParser.parseRows((byte) 1, result, rows, 0, rows.length, 2);
        assertEquals(1, result.size());
        assertEquals(12, result.get(0).id);
        assertEquals(0.5, result.get(0).value, 1e-9);
    }
}
