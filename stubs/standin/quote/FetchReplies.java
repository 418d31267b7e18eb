package standin.quote;

import java.io.IOException;

/**
 * The symbol-file fetch after a login (app.market.SymbolFetchManager): the batch query 83 (one
 * entry per service and section with the client's copy date) and the section requests 61, both
 * PacketBuilder.sendMarketData (F3 xx 07 00 01 user16, then 03 and the entries, or 01/02, a
 * leading byte and one section). Replies 84 and 62: u16 section, i32 retCode, pstring lastUpdate,
 * u32 n + n bytes, u8 m, m x (u8 service, u16 retCode, u32 section).
 *
 * The stand-in keeps no symbol files (its symbols and names travel in the quote replies): every
 * section is answered with return code 1, nothing newer than the client's copy, so the client keeps
 * what it has and ends the fetch at once; push 57 (u8 1) then tells it the data is ready.
 */
final class FetchReplies implements Replies {

    /** Return code of a section the stand-in has nothing newer of (0 would ask the client to fetch it). */
    static final int NOTHING_NEWER = 1;

    @Override
    public boolean answer(Request r, Session session) throws IOException {
        if (!r.startsWith(0xF3) || r.at(2) != 0x07 || r.payload.length < 22)
            return false;
        r.seek(21);
        if (r.u8() == 3) {
            int n = r.u8();
            Payload p = header(84, r.service, 0, 0).u8(n);
            for (int i = 0; i < n; i++) {
                int service = r.u8();
                int section = r.u8();
                r.seek(r.pos + 7);          // the client's copy date: yyyy (big-endian) mm dd hh mi ss
                p.u8(service).u16(NOTHING_NEWER).i32(section);
            }
            session.send(p);
            session.send(new Payload(57, r.service, "").u8(1));
        } else {
            r.u8();                         // the leading byte (0 or the service)
            session.send(header(62, r.service, r.u8(), NOTHING_NEWER).u8(0));
        }
        return true;
    }

    private static Payload header(int type, int service, int section, int retCode) {
        return new Payload(type, service, "").u16(section).i32(retCode).pstring("").i32(0);
    }
}
