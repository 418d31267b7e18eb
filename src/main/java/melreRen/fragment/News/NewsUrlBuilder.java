/*
 * Builds the news-portal URL for one of three markets, with an authorization code in its CODE
 * parameter that changes every hour. buildUrl picks the region segment from the market number and
 * joins it with the scheme, host, path pieces and app id. The code comes from buildDateToken,
 * which hashes a fixed prefix plus the current UTC hour through md5Hex. Because the code is
 * computed at call time, URLs built in different UTC hours differ.
 */
package melreRen.fragment.News;

import app.endpoints.UrlFragments;
import app.log.DebugLog;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class NewsUrlBuilder extends UrlFragments {
    /**
     * Returns the lowercase hex MD5 of the input, or an empty string when no MD5 digest can be
     * obtained.
     */
    private static String md5Hex(String stringToEncode) {
        MessageDigest digest = null;
        byte[] digest1 = null;
        try
        {
            digest = MessageDigest.getInstance("MD5");
        }
        catch(Exception e)
        {
            DebugLog.error("RDLOG", "MD5 Error="+e.toString());
            digest = null;
        }

        // Each char is narrowed to its low 8 bits, so only characters up to U+00FF hash as their
        // own value.
        char[] password = stringToEncode.toCharArray();
        byte[] salt = new byte[password.length];
        for(int i=0;i<password.length;i++){
            salt[i] = (byte)password[i];
        }
        if(digest == null) return "";
        digest1 = digest.digest(salt);

        StringBuffer hexString = new StringBuffer();
        for (int i=0;i<digest1.length;++i)
        {

            int b=0xFF &digest1[i];
            // Pads single-digit bytes so every byte gives two characters: 0x0A becomes "0a", and
            // the 16-byte digest gives 32 characters.
            if (b<0x10) hexString.append('0');
            hexString.append(Integer.toHexString(b));
        }

        return hexString.toString();
    }

    private static String getAppId(){
        return "YOUR_APP_ID";
    }

    private static String getAuthCode(){
        return buildDateToken();
    }

    private static String getAreaCode(){
        return String.format("%s%s%s%s", "A","R","E","A");
    }

    private static String getGlRegion(){
        return String.format("%s%s", "G","L");
    }

    private static String getUsRegion(){
        return String.format("%s%s%s", "U","S","A");
    }

    private static String getHkRegion(){
        return String.format("%s%s%s", "H","K","G");
    }

    private static String getNewsPathSegment(){
        return String.format("%s%s%s%s", "N","e","w","s");
    }

    private static String getHostName(){
        return String.format("%s.%s.%s", "mobile","newsfeed","example");
    }

    // MD5 of the shared secret followed by the current UTC hour.
    private static String buildDateToken(){
        final Date date = new Date();
        // The yyyyMMddHH pattern yields ten digits down to the hour, so the token changes once per
        // UTC hour; setting UTC keeps it independent of the device time zone.
        final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH", Locale.TAIWAN);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String tokenString = "YOUR_CODE_SALT" + format.format(date);
        return md5Hex(tokenString);
    }

    // 0: Hong Kong, 1: USA, 2: global; any other value gives an empty string.
    static String buildUrl(int marketType)
    {
        String urlString = "";
        if(marketType == 0)
        {
            urlString = String.format("%s://%s/NewsPortal/%s_DJ_%s_%s.aspx?APPID=%s&CODE=%s", httpScheme(), getHostName(), getNewsPathSegment(), getAreaCode(), getHkRegion(), getAppId(), getAuthCode());
        }
        else
        if(marketType == 1)
        {
            urlString = String.format("%s://%s/NewsPortal/%s_DJ_%s_%s.aspx?APPID=%s&CODE=%s", httpScheme(), getHostName(), getNewsPathSegment(), getAreaCode(), getUsRegion(), getAppId(), getAuthCode());
        }
        else
        if(marketType == 2)
        {
            urlString = String.format("%s://%s/NewsPortal/%s_DJ_%s_%s.aspx?APPID=%s&CODE=%s", httpScheme(), getHostName(), getNewsPathSegment(), getAreaCode(), getGlRegion(), getAppId(), getAuthCode());
        }

        return urlString;
    }
}
