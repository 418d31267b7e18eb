/*
 * Builds the viki search URL from a query, a user value and inherited host fragments.
 */
package viki;

import app.endpoints.UrlFragments;
import app.log.DebugLog;

import java.net.URLEncoder;

public class VikiUrls extends UrlFragments {
    public static String buildSearchUrl(String query, String user, boolean uatMode) {
        return String.format("%s/api_viki/?SID=VIKI&SKEY=YOUR_SKEY&Q=%s&user=%s",
                vikiHost(uatMode),
                encodeQuery(query),
                user);
    }

    private static String vikiHost(boolean uatMode){
        return String.format("%s://%swv%s.mon%snk.%s.%s",
                scheme(),"iwo","iki","ey-li", domainName(), domainSuffix());
    }

    public static String encodeQuery(String query) {
        if (query == null || query.equals("")) {
            return "";
        }

        try {
            // The query is turned into bytes with the platform default charset and read back as
            // UTF-8 before it is encoded.
            String strUTF8 = new String(query.getBytes(), "UTF-8");

            // URLEncoder writes spaces as '+', which is then rewritten to %20, so "a b" becomes
            // a%20b; a literal '+' has already become %2B and is not affected.
            return URLEncoder.encode(strUTF8, "UTF-8")
                    .replaceAll("\\+", "%20");
        } catch (Exception e) {
            DebugLog.logException("RDLog", e);
        }
        return "";
    }

}
