package standin.quote;

import java.io.IOException;
import java.net.InetAddress;

/**
 * The login (PacketBuilder.sendLoginRequest, EB E0 13) answered with reply 26 as the data file
 * names the user id; the activation (27, EB E0 0C), keep-alive (29, a lone 00 on service A0) and
 * version report (56, B3 39 01 11) that follow a login are taken without a reply.
 *
 * Reply 26 (app.market.PacketDecoder): u8 status2, u16 serverFlag, u8 accountKind, u8 planCode,
 * u8 authRequired, 4 bytes ip, pstring planName, u32 n + n bytes auth XML.
 * <ul>
 * <li>granted: status2 1, plan code 0 (a plain account), the auth XML granting each of the file's
 * symbols at the basic level (QM 1) in section 03 of its service, nothing else;</li>
 * <li>trial: status2 3, plan code 1, no XML (the client reads its own trial rights file);</li>
 * <li>expired: status2 2, plan code 13; forced (off: logged in elsewhere): status2 2, plan code 14;
 * refused: status2 2, plan code 9 (account disabled); a user id the file does not name: status2 2,
 * plan code 11 (no such account).</li>
 * </ul>
 */
final class LoginReplies implements Replies {

    @Override
    public boolean answer(Request r, Session session) throws IOException {
        if (r.startsWith(0xEB, 0xE0, 0x13)) {
            login(r, session);
            return true;
        }
        // activation, keep-alive and version report: nothing is answered
        return r.startsWith(0xEB, 0xE0, 0x0C) || (r.service == 0xA0 && r.payload.length == 1)
                || r.startsWith(0xB3, 0x39, 0x01, 0x11);
    }

    /** The user id is the field after the 02 marker (the plain login: 01 product 00 02 user 00 ...). */
    static String userId(Request r) {
        r.seek(4);
        int mode = r.u8();
        r.cstring();
        if (mode == 3)
            r.cstring();
        if (r.u8() != 2)
            throw new IllegalArgumentException("no user id marker");
        return r.cstring();
    }

    private static void login(Request r, Session session) throws IOException {
        String user = userId(r);
        QuoteBook book = session.book();
        QuoteBook.Account account = book.account(user);
        QuoteBook.Outcome outcome = account == null ? null : account.outcome;
        int status2 = 2;
        int plan = 11;
        String xml = "";
        if (outcome == QuoteBook.Outcome.GRANTED) {
            status2 = 1;
            plan = 0;
            xml = rights(book);
        } else if (outcome == QuoteBook.Outcome.TRIAL) {
            status2 = 3;
            plan = 1;
        } else if (outcome == QuoteBook.Outcome.EXPIRED) {
            plan = 13;
        } else if (outcome == QuoteBook.Outcome.FORCED) {
            plan = 14;
        } else if (outcome == QuoteBook.Outcome.REFUSED) {
            plan = 9;
        }
        session.userId = user;
        session.admitted = status2 != 2;
        InetAddress remote = session.remoteAddress();
        byte[] ip = remote == null ? new byte[4] : remote.getAddress();
        Payload p = new Payload(26, 0, "")
                .u8(status2)
                .u16(1)                 // serverFlag: the activation the client sends back
                .u8(0)                  // accountKind: a plain account
                .u8(plan)
                .u8(status2 == 2 ? 0 : 1) // authRequired: rights are checked for any admitted login
                .bytes(ip.length == 4 ? ip : new byte[4])
                .pstring("")            // planName: the client names the plan code itself
                .utf8Block(xml);
        session.send(p);
        if (session.admitted)
            QuoteReplies.sendRegistered(session);
    }

    /**
     * The rights of a granted account (com.midero.aBkManager.request.LoginAuth.LoginAuthParser
     * reads it): per service of the file's symbols a Market_Block of setting 10 whose section 03
     * lists each symbol at QM level 1 (basic). Written without white space between elements, as
     * the parser takes a block's last child node as its end.
     */
    static String rights(QuoteBook book) {
        StringBuilder sb = new StringBuilder("<Auth_Data><Market_Block_List>");
        for (int service : book.services()) {
            sb.append("<Market_Block><Service_ID>").append(service).append("</Service_ID>")
                    .append("<Data_Block_Setting>10</Data_Block_Setting><Data_Block_List><Data_Block>")
                    .append("<Auth_Section_ID>03</Auth_Section_ID><Auth_Section_Setting_Block_List>");
            for (QuoteBook.Symbol s : book.symbols())
                if (s.service == service)
                    sb.append("<Auth_Section_Setting_Block QM=\"1\">").append(escape(s.id))
                            .append("</Auth_Section_Setting_Block>");
            sb.append("</Auth_Section_Setting_Block_List></Data_Block></Data_Block_List></Market_Block>");
        }
        return sb.append("</Market_Block_List></Auth_Data>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
