package standin.quote;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The symbol-file fetch after a login (app.market.SymbolFetchManager): the batch query 83 (one
 * entry per service and section with the client's copy date) and the section requests 61, both
 * PacketBuilder.sendMarketData (F3 xx 07 00 01 user16, then 03 and the entries, or 01/02, a
 * leading byte and one section). Replies 84 and 62: u16 section, i32 retCode, pstring lastUpdate,
 * u32 n + n bytes, u8 m, m x (u8 service, u16 retCode, u32 section).
 *
 * The stand-in keeps section 130, the symbol file (SymbolFile) of each service of the data
 * file's symbols, and section 98 of service 105, the industry tree when the file has one
 * (CategoryReplies), both last updated when the data file was. The batch answers them with return code 0
 * (fetch it) whatever the client's copy date (the client keeps that date apart from the file
 * itself, which a run's fresh app data may not hold), and 62 sends it; every other section is
 * answered with return code 1 (nothing newer), so the client keeps what it has. Push 57 (u8 1)
 * tells the client the data is ready once the sections it is to fetch are sent.
 */
final class FetchReplies implements Replies {

    /** Return code of a section the stand-in has nothing newer of (0 would ask the client to fetch it). */
    static final int NOTHING_NEWER = 1;
    static final int SYMBOL_FILE = 130;

    @Override
    public boolean answer(Request r, Session session) throws IOException {
        if (!r.startsWith(0xF3) || r.at(2) != 0x07 || r.payload.length < 22)
            return false;
        QuoteBook book = session.book();
        String lastUpdate = lastUpdate(book);
        r.seek(21);
        if (r.u8() == 3) {
            int n = r.u8();
            Payload p = header(84, r.service, 0, 0, "").i32(0).u8(n);
            int fetch = 0;
            for (int i = 0; i < n; i++) {
                int service = r.u8();
                int section = r.u8();
                r.seek(r.pos + 7);          // the client's copy date: yyyy (big-endian) mm dd hh mi ss
                boolean newer = section == SYMBOL_FILE && book.services().contains(service)
                        || CategoryReplies.section(book, service, section) != null;
                fetch += newer ? 1 : 0;
                p.u8(service).u16(newer ? 0 : NOTHING_NEWER).i32(section);
            }
            session.send(p);
            session.sectionsToSend = fetch;
            if (fetch == 0)
                session.send(new Payload(57, r.service, "").u8(1));
        } else {
            r.u8();                         // the leading byte (0 or the service)
            int section = r.u8();
            byte[] categories = CategoryReplies.section(book, r.service, section);
            if (section == SYMBOL_FILE && book.services().contains(r.service)) {
                byte[] file = SymbolFile.of(book, r.service);
                session.send(header(62, r.service, section, 0, lastUpdate).i32(file.length).bytes(file).u8(0));
            } else if (categories != null) {
                session.send(header(62, r.service, section, 0, lastUpdate).i32(categories.length).bytes(categories).u8(0));
            } else {
                session.send(header(62, r.service, section, NOTHING_NEWER, "").i32(0).u8(0));
            }
            if (--session.sectionsToSend == 0)
                session.send(new Payload(57, r.service, "").u8(1));
        }
        return true;
    }

    /** yyyyMMddHHmmss of the data file's last change: the symbol files' update time. */
    static String lastUpdate(QuoteBook book) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(book.modified));
    }

    private static Payload header(int type, int service, int section, int retCode, String lastUpdate) {
        return new Payload(type, service, "").u16(section).i32(retCode).pstring(lastUpdate);
    }
}
