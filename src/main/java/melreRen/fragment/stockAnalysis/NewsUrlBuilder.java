package melreRen.fragment.stockAnalysis;

import app.endpoints.UrlFragments;
import app.log.DebugLog;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds the stock news URL: host, market segment, app id and an hourly
 * MD5 access code.
 */
class NewsUrlBuilder extends UrlFragments {

    /** MD5 hex digest of {@code text}; returns "" on MD5 failure. */
    private static String md5Hex(String text) {
        String digestHex = "";

        MessageDigest md = null;
        try {
            md  = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            DebugLog.error("RDLOG", "MD5 Error=" + e.toString());
        }

        // Each char is cast to one byte, so only chars up to 0xFF hash as intended; higher chars
        // lose their upper bits and the digest will not match a standard UTF-8 MD5.
        char[] chars = text.toCharArray();

        byte [] binaryArray = new byte[chars.length];

        for (int i = 0; i < chars.length; i++)
            binaryArray[i] = (byte)chars[i];

        // The byte copy above still runs when MD5 is unavailable, so a null text throws before
        // this empty-string return is reached.
        if (md == null)
            return digestHex;

        //	MD5
        byte[] md5 =  md.digest(binaryArray);
        //	32Hex bit
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < md5.length; i++) {
            // Pads single-digit bytes with a leading zero so the result is always 32 hex chars,
            // e.g. 0x0A becomes "0a".
            if (Integer.toHexString(0xFF & md5[i]).length() == 1)
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & md5[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & md5[i]));
        }
        digestHex = md5StrBuff.toString();
        return digestHex;
    }

    private static String getAppId() {
        //APPID
        return String.format("%s%s%s%s%s", "YOUR", "_", "APP", "_", "ID");
    }

    private static String getToken() {
        return buildToken();
    }

    private static String getHost() {
        //Url
        return String.format("%s.%s.%s.%s", "mobile", "news", "provider", "example");
    }

    private static String getMarketCode(byte bMarket) {
        // Market 22 selects the HKG page; every other value falls back to USA.
        if (22 == bMarket)
            return String.format("%s%s%s", "H", "K", "G");
        else
            return String.format("%s%s%s", "U", "S", "A");
    }

    /**
     * Access code = MD5(salt + "yyyyMMddHH") of the current UTC hour.
     */
    private static String buildToken() {
        Date dt = new Date();
        // The code changes once per UTC hour, so a URL built just before the hour ends expires
        // shortly after.
        SimpleDateFormat sdfDB = new SimpleDateFormat("yyyyMMddHH", Locale.TAIWAN);
        // Without UTC the hour string would follow the device zone and produce a different code.
        sdfDB.setTimeZone(TimeZone.getTimeZone("UTC"));
        return md5Hex("YOUR_SECRET_SALT" + sdfDB.format(dt));
    }

    /** Assemble the final news URL for a market and stock id. */
    static String buildUrl(byte bMarket, String stockId) {
        // stockId is inserted as given, with no URL encoding.
        return String.format("%s://%s/BrokerNews/News_DJ_STOCK_%s.aspx?SymbolID=%s&APPID=%s&CODE=%s",
            httpScheme(), getHost(), getMarketCode(bMarket), stockId, getAppId(), getToken());
    }
}
