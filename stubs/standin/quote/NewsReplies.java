package standin.quote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The quote service's news (stands in for its US headlines, services 46 and 53, and the weekly's
 * (週刊), service 54), from the book's headline records; only an admitted login is answered.
 * <ul>
 * <li>the headline table (request 71, PacketBuilder.sendHolidayQuery: CA svc 58 01 01 user16 01,
 * then 00 and the client's day, u16 year big-endian, month, day; for the weekly request 85 04 00
 * and the tab's level) gets reply 72 (86 to the weekly's 85), the index of the service's headlines
 * (for a level 1-4 those whose topics hold it): u16 0, u16 days, per day (in date order) i32 date,
 * u16 n, n x u16 number;</li>
 * <li>the headlines (request 73, sendSymbolHistoryList: CA svc 59 01 01 user16, u8 1 (request 87:
 * 2), u16 batches, per batch u16 year, u8 month, u8 day, u16 n, n x u16 number, big-endian) get
 * reply 74 (88 to the weekly's 87) with those of the numbers the service has: u16 n, per headline
 * u16 number, i32 date, i32 hhmmss, pstring symbol, title, author, abstract (the title, and the first paragraph of the
 * story as abstract; the rest empty), u8 n topics, n x u16 topic, u8 0 quoted symbols. The
 * client asks with its own day, so the number alone finds a headline. The numbers run over all
 * services; a request naming only another service's numbers is not answered (each US list hears
 * every index and asks its own service for the other's numbers too; the list reads an empty reply
 * as 查無資料, and the reply to its own numbers ends the request's retries);</li>
 * <li>a story (request 34, sendDateQuery: CA svc 5A 01 01 user16 01, u16 number, u16 year, month,
 * day) gets reply 35: u16 number, i32 date, i32 hhmmss, u32 n + n bytes of the story, its
 * paragraphs joined by "@@@@" (which the story page shows as a line break).</li>
 * </ul>
 */
final class NewsReplies implements Replies {

    @Override
    public boolean answer(Request r, Session session) throws IOException {
        if (!r.startsWith(0xCA) || r.at(2) < 0x58 || r.at(2) > 0x5A)
            return false;
        if (!session.admitted)
            return true;
        List<QuoteBook.Headline> headlines = session.book().headlines(r.service);
        r.seek(21);
        switch (r.at(2)) {
            case 0x58: {
                r.u8();
                boolean weekly = r.u8() == 4;
                if (weekly) {                               // a level's table (85): its topic's headlines
                    r.u8();
                    int level = r.u8();
                    headlines.removeIf(h -> level > 0 && !h.topics.contains(level));
                }
                Payload p = new Payload(weekly ? 86 : 72, r.service, "").u16(0);
                int days = 0;
                for (int i = 0; i < headlines.size(); i++)
                    if (i == 0 || headlines.get(i).date != headlines.get(i - 1).date) days++;
                p.u16(days);
                for (int i = 0; i < headlines.size(); ) {
                    int date = headlines.get(i).date, n = 0;
                    while (i + n < headlines.size() && headlines.get(i + n).date == date) n++;
                    p.i32(date).u16(n);
                    for (int k = 0; k < n; k++) p.u16(headlines.get(i++).number);
                }
                session.send(p);
                break;
            }
            case 0x59: {
                List<QuoteBook.Headline> asked = new ArrayList<>();
                int named = 0;
                boolean weeklyHeadlines = r.u8() == 2;      // 1: the headlines (73), 2: the weekly's (87)
                for (int batches = r.u16be(); batches > 0; batches--) {
                    r.seek(r.pos + 4);                      // the client's day
                    for (int n = r.u16be(); n > 0; n--, named++) {
                        QuoteBook.Headline h = find(headlines, r.u16be());
                        if (h != null) asked.add(h);
                    }
                }
                if (named > 0 && asked.isEmpty())
                    break;                                  // another service's numbers
                Payload p = new Payload(weeklyHeadlines ? 88 : 74, r.service, "").u16(asked.size());
                for (QuoteBook.Headline h : asked) {
                    p.u16(h.number).i32(h.date).i32(h.time).pstring("").pstring(h.title).pstring("")
                            .pstring(h.story.isEmpty() ? "" : h.story.get(0)).u8(h.topics.size());
                    for (int topic : h.topics)
                        p.u16(topic);
                    p.u8(0);
                }
                session.send(p);
                break;
            }
            default: {
                r.u8();
                QuoteBook.Headline h = find(headlines, r.u16be());
                if (h != null) {
                    byte[] story = String.join("@@@@", h.story).getBytes(Frames.BIG5);
                    session.send(new Payload(35, r.service, "").u16(h.number).i32(h.date).i32(h.time)
                            .i32(story.length).bytes(story));
                }
                break;
            }
        }
        return true;
    }

    private static QuoteBook.Headline find(List<QuoteBook.Headline> headlines, int number) {
        for (QuoteBook.Headline h : headlines)
            if (h.number == number) return h;
        return null;
    }
}
