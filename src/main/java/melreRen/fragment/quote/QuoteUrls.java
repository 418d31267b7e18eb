/*
 * Maps a numeric type code to a fixed web address. Each address is assembled with String.format
 * from literal pieces plus the scheme and page-suffix helpers inherited from UrlFragments.
 */
package melreRen.fragment.quote;

import app.endpoints.UrlFragments;

class QuoteUrls extends UrlFragments {
    static String getUrl(int type) {
        // Any type outside 0 to 3 falls through the switch and returns this empty string, so
        // callers must handle an empty result.
        String url = "";
        switch (type) {
            case 3:
                url = String.format("%ss://%se%sem%snts.m%sn%sy%slin%s.com.tw/b2b/c%se/index.%s%s", httpScheme(), "p", "l", "e", "o", "e", "-", "k", "m", pageExtension(), "#");
                break;
            case 2:
                url = String.format("%ss://%sews.m%sn%sy%sli%sk.com.tw/%s%s%s%s%s/0%s%s4.%sl", httpScheme(), "n", "o","e", "-", "n","h", "e", "r", "a" ,"n","0","1", htmSuffix());
                break;
            case 1:
                url = String.format("%ss://%sews.m%sn%sy%sli%sk.com.tw/%s%s%s%s%s/0%s%s5.%sl", httpScheme(), "n","o","e", "-", "n","h", "e", "r", "a" ,"n","0","5", htmSuffix());
                break;
            case 0:
                url = String.format("%ss://%sews.m%sn%sy%sli%sk.com.tw/%s%s%s%s%s/0%s%s5.%sl", httpScheme(), "n","o","e", "-", "n","h", "e", "r", "a" ,"n","0","0", htmSuffix());
                break;
        }
        return url;
    }
}
