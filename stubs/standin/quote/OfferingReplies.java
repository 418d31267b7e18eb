package standin.quote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The offerings (承銷公告) of the quote file, for an admitted login: the string-table request 24
 * (PacketBuilder.sendRangeRequest: E4 10 03 00 01 user16, u8 table 78, u8 version, u8 0, u32 the
 * request's id, the name up to a 0 byte, u32 n, n x (u32 key column, the parameter up to a 0 byte);
 * the parameters of table 78 are "78", the first and the last date yyyymmdd) gets reply 25 with the
 * offerings dated within those dates, in date order. After u8 25, u8 service, pstring key (the
 * request's label) comes what StockQueryParser.parsePacket reads:
 * <pre>
 *   E4 10 03 00      the request's leading bytes
 *   u8 0x81          flags: the head packet (1) that completes the reply (0x80)
 *   u8 78            the table
 *   u8 0             no column names (the client keeps its own)
 *   u32 id           the request's id
 *   u32 1            one block
 *   u8 0             no block header strings
 *   u16 16, u16 n    the block's columns (the table's 16) and its rows
 *   per row 16 cells: FD (year - 1900, month, day) the date, FB code 00, FB name 00 (BIG5), FE (empty:
 *                    the kind), 12 u32 the price in hundredths (a number of two decimals), then
 *                    FE for the eleven columns the file does not hold
 * </pre>
 */
final class OfferingReplies implements Replies {
    private static final int COLUMNS = 16;
    private static final int EMPTY = 0xFE, DATE = 0xFD, TEXT = 0xFB, HUNDREDTHS_U32 = 0x12;

    @Override
    public boolean answer(Request r, Session session) throws IOException {
        if (!r.startsWith(0xE4, 0x10, 0x03))
            return false;
        if (!session.admitted)
            return true;
        r.seek(21);
        int table = r.u8();
        if (table != 78)
            return false;
        r.u8();                                  // the table's version
        r.u8();
        long id = r.u32();
        r.cstring();                             // the name
        String[] parameters = new String[(int) r.u32()];
        for (int i = 0; i < parameters.length; i++) {
            r.u32();                             // the key column
            parameters[i] = r.cstring();
        }
        int from = Integer.parseInt(parameters[1]), to = Integer.parseInt(parameters[2]);

        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        int n = 0;
        for (Offering o : session.book().offerings) {
            if (o.date < from || o.date > to)
                continue;
            n++;
            rows.write(DATE);
            rows.write(o.date / 10000 - 1900);
            rows.write(o.date / 100 % 100);
            rows.write(o.date % 100);
            text(rows, o.code);
            text(rows, o.name);
            rows.write(EMPTY);
            rows.write(HUNDREDTHS_U32);
            Frames.le(rows, o.price, 4);
            for (int c = 5; c < COLUMNS; c++)
                rows.write(EMPTY);
        }
        Payload p = new Payload(25, r.service, r.label)
                .u8(0xE4).u8(0x10).u8(0x03).u8(0)
                .u8(0x81).u8(78).u8(0)
                .i32(id).i32(1)
                .u8(0).u16(COLUMNS).u16(n)
                .bytes(rows.toByteArray());
        session.send(p);
        return true;
    }

    private static void text(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(Frames.BIG5);
        out.write(TEXT);
        out.write(b, 0, b.length);
        out.write(0);
    }
}
