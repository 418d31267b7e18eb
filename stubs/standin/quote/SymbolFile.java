package standin.quote;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The symbol file of one service (section 130 of the symbol fetch), stands in for the quote
 * service's symbol database: an SQLite 3 database file, as the client's
 * app.symbols.SymbolDatabaseManager opens and reads it, with one table F1_XX_S2_U8 (XX the
 * service in hex) and a row per symbol of the data file: "ID" the symbol id and the fields the
 * client maps through app.fraction.RecordParser.lookupIndex (1019: the name, field 154; 309: the
 * exchange, field 157, T or O; 1021: the category code, field 50, 0 for an index; 20001: the
 * trading sessions, field 180, "HHmm,HHmm" pairs). The
 * other columns the client selects stay NULL: the data file holds no such figures.
 */
final class SymbolFile {

    /** The columns the client selects from a service's table, after "ID". */
    static final List<String> COLUMNS = Arrays.asList("177", "275", "290", "309", "632", "1019", "1020",
            "1021", "1057", "20001", "20066");

    private static final int PAGE = 4096;

    private SymbolFile() {
    }

    /** The database file of a service's symbols of the book. */
    static byte[] of(QuoteBook book, int service) {
        String sessions = sessions(book, service);
        List<List<String>> rows = new ArrayList<>();
        Set<String> products = new HashSet<>();
        for (QuoteBook.Symbol s : book.symbols()) {
            if (s.service != service)
                continue;
            List<String> row = new ArrayList<>();
            row.add(s.id);
            Integer code = book.categoryCode(s);
            for (String c : COLUMNS)
                row.add(c.equals("1019") ? s.name
                        : c.equals("309") ? exchange(s.board)
                        : c.equals("1021") && code != null ? code.toString()
                        : c.equals("20001") ? sessions : null);
            rows.add(row);
            // a future's fields are looked up by its product, the id without its month code (TXF of
            // TXFC4, as the client's SymbolContract.stripSuffix keys service 1), an option's by the id
            // before its month and strike (TXO of TXO03;17400C, service 109): a row per product, its
            // session and category code (its first symbol's)
            int strike = s.id.indexOf(';');
            String product = service == 1 ? s.id.substring(0, Math.max(0, s.id.length() - 2))
                    : service == 109 && strike > 2 ? s.id.substring(0, strike - 2) : null;
            if (product != null && products.add(product)) {
                rows.add(new ArrayList<>(List.of(product)));
                for (String c : COLUMNS)
                    rows.get(rows.size() - 1).add(c.equals("20001") ? sessions
                            : c.equals("1021") && code != null ? code.toString() : null);
            }
        }
        return database(String.format("F1_%02X_S2_U8", service), rows);
    }

    private static String exchange(QuoteBook.Board board) {
        return board == QuoteBook.Board.OTC ? "O" : board == QuoteBook.Board.IDX ? null : "T";
    }

    /**
     * The service's trading session as its trades show it: from the earliest trade time of any day,
     * down to the half hour, to the latest, up to the half hour ("0900,1330"; at least half an hour);
     * null without trades.
     */
    static String sessions(QuoteBook book, int service) {
        int first = Integer.MAX_VALUE;
        int last = -1;
        for (QuoteBook.Symbol s : book.symbols())
            if (s.service == service)
                for (QuoteBook.Day d : s.days)
                    for (QuoteBook.Trade t : d.trades) {
                        int minute = t.time / 10000 * 60 + t.time / 100 % 100;
                        first = Math.min(first, minute);
                        last = Math.max(last, minute + (t.time % 100 > 0 ? 1 : 0));
                    }
        if (last < 0)
            return null;
        first -= first % 30;
        last = Math.min(24 * 60 - 1, Math.max(first + 30, last + (30 - last % 30) % 30));
        return String.format("%02d%02d,%02d%02d", first / 60, first % 60, last / 60, last % 60);
    }

    /** An SQLite 3 file of one table ("ID" then COLUMNS, all TEXT) holding the rows, page size 4096. */
    static byte[] database(String table, List<List<String>> rows) {
        List<byte[]> pages = new ArrayList<>();
        pages.add(null);                                    // page 1: the header and the schema
        // the leaves: cells of (payload size, rowid, record), in rowid order
        List<List<byte[]>> leaves = new ArrayList<>();
        List<Long> lastKeys = new ArrayList<>();
        List<byte[]> cells = new ArrayList<>();
        int used = 8;
        for (int i = 0; i < rows.size(); i++) {
            byte[] record = record(rows.get(i).toArray());
            if (record.length > PAGE - 35)
                throw new IllegalArgumentException("a symbol row too long for one page");
            ByteArrayOutputStream cell = new ByteArrayOutputStream();
            varint(cell, record.length);
            varint(cell, i + 1);
            cell.write(record, 0, record.length);
            if (used + 2 + cell.size() > PAGE) {
                leaves.add(cells);
                lastKeys.add((long) i);
                cells = new ArrayList<>();
                used = 8;
            }
            cells.add(cell.toByteArray());
            used += 2 + cell.size();
        }
        leaves.add(cells);
        lastKeys.add((long) rows.size());
        List<Integer> level = new ArrayList<>();
        for (List<byte[]> leaf : leaves) {
            pages.add(page(0x0D, leaf, 0, 0));
            level.add(pages.size());
        }
        // interior pages over each level until one page is the root
        while (level.size() > 1) {
            List<Integer> upper = new ArrayList<>();
            List<Long> upperKeys = new ArrayList<>();
            cells = new ArrayList<>();
            used = 12;
            for (int i = 0; i < level.size(); i++) {
                boolean last = i == level.size() - 1;
                ByteArrayOutputStream cell = new ByteArrayOutputStream();
                int child = level.get(i);
                cell.write(child >>> 24);
                cell.write(child >>> 16);
                cell.write(child >>> 8);
                cell.write(child);
                varint(cell, lastKeys.get(i));
                if (last || used + 2 + cell.size() + 13 > PAGE) {
                    // this child becomes the page's right-most pointer
                    pages.add(page(0x05, cells, child, 0));
                    upper.add(pages.size());
                    upperKeys.add(lastKeys.get(i));
                    cells = new ArrayList<>();
                    used = 12;
                } else {
                    cells.add(cell.toByteArray());
                    used += 2 + cell.size();
                }
            }
            level = upper;
            lastKeys = upperKeys;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append(" (\"ID\" TEXT");
        for (String c : COLUMNS)
            sql.append(", \"").append(c).append("\" TEXT");
        sql.append(')');
        ByteArrayOutputStream master = new ByteArrayOutputStream();
        byte[] schema = record(new Object[] {"table", table, table, (long) level.get(0), sql.toString()});
        varint(master, schema.length);
        varint(master, 1);
        master.write(schema, 0, schema.length);
        pages.set(0, page(0x0D, List.of(master.toByteArray()), 0, 100));
        byte[] file = new byte[PAGE * pages.size()];
        for (int i = 0; i < pages.size(); i++)
            System.arraycopy(pages.get(i), 0, file, i * PAGE, PAGE);
        header(file, pages.size());
        return file;
    }

    /** The 100-byte database header at the start of page 1. */
    private static void header(byte[] f, int pageCount) {
        byte[] magic = "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(magic, 0, f, 0, magic.length);
        be(f, 16, PAGE, 2);        // page size
        f[18] = 1;                  // write and read format: rollback journal
        f[19] = 1;
        f[21] = 64;                 // payload fractions, fixed by the format
        f[22] = 32;
        f[23] = 32;
        be(f, 24, 1, 4);            // file change counter
        be(f, 28, pageCount, 4);    // database size in pages
        be(f, 40, 1, 4);            // schema cookie
        be(f, 44, 4, 4);            // schema format 4
        be(f, 56, 1, 4);            // text encoding: UTF-8
        be(f, 92, 1, 4);            // version-valid-for: the change counter
        be(f, 96, 3045000, 4);      // the SQLite version that wrote it
    }

    /** A b-tree page: its header at `at` (100 on page 1), the cell pointers, the cells at the end. */
    private static byte[] page(int kind, List<byte[]> cells, int rightMost, int at) {
        byte[] p = new byte[PAGE];
        p[at] = (byte) kind;
        be(p, at + 3, cells.size(), 2);
        int top = PAGE;
        int pointer = at + (kind == 0x05 ? 12 : 8);
        for (byte[] c : cells) {
            top -= c.length;
            System.arraycopy(c, 0, p, top, c.length);
            be(p, pointer, top, 2);
            pointer += 2;
        }
        be(p, at + 5, top == PAGE ? 0 : top, 2);   // 0 stands for 65536 (an empty page)
        if (kind == 0x05)
            be(p, at + 8, rightMost, 4);
        return p;
    }

    /** A record: the header (its size, a serial type per value), then the values. */
    private static byte[] record(Object[] values) {
        ByteArrayOutputStream types = new ByteArrayOutputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object v : values) {
            if (v == null) {
                varint(types, 0);
            } else if (v instanceof Long) {
                varint(types, 4);                   // a 32-bit integer
                long n = (Long) v;
                for (int s = 24; s >= 0; s -= 8)
                    body.write((int) (n >>> s));
            } else {
                byte[] b = ((String) v).getBytes(StandardCharsets.UTF_8);
                varint(types, 13 + 2L * b.length);
                body.write(b, 0, b.length);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = types.size() + 1;
        if (size > 127)
            size++;
        varint(out, size);
        out.write(types.toByteArray(), 0, types.size());
        out.write(body.toByteArray(), 0, body.size());
        return out.toByteArray();
    }

    /** SQLite's big-endian varint (7 bits a byte, the high bit for more); values below 2^56. */
    private static void varint(ByteArrayOutputStream out, long v) {
        byte[] b = new byte[8];
        int n = 0;
        do {
            b[n++] = (byte) (v & 0x7F);
            v >>>= 7;
        } while (v != 0);
        for (int i = n - 1; i >= 0; i--)
            out.write(b[i] | (i > 0 ? 0x80 : 0));
    }

    private static void be(byte[] b, int at, long v, int bytes) {
        for (int i = 0; i < bytes; i++)
            b[at + i] = (byte) (v >>> (8 * (bytes - 1 - i)));
    }
}
