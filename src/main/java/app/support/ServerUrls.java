/*
 * Assembles the app's web and service addresses with String.format, joining short literal pieces
 * with scheme, domain and suffix fragments inherited from UrlFragments. Most account endpoints
 * extend getBaseUrl with a shared path prefix. Others build on getServiceUrl or getWebUrl.
 * isRelease changes the result only in getBrokerUrl, getEditMemberUrl and getLoginUrl, where the
 * non-release branch uses a different path. getUrlByType picks among three host builders by a
 * numeric type.
 */
package app.support;

import app.endpoints.UrlFragments;

public class ServerUrls extends UrlFragments {
    /**
     * Used by getUrlByType for every type other than 0 and 10; its path comes from getMainPath.
     */
    private static String buildMainHost() { return String.format("%s://%sb%sok%sqpp%sst.%seg%sti%s.%s.%s/%s", httpScheme(), "m", "r", "er", "te", "m", "a", "me", comDomain(), twDomain(), getMainPath()); }

    public static String getDeclarationUrl(boolean isRelease) { return String.format("%s/%s%s%s/%s%s%s.%s%s", getBaseUrl(isRelease), "M", "Bro", "ker", "de", "clara", "tion", htmSuffix(), "l"); }

    /**
     * Points at an HTML page packaged in the app's assets rather than on a server.
     */
    public static String getLicenseListUrl() { return "file:///android_asset/html/licenseList.html"; }

    /**
     * Returns a fixed literal for both values of isRelease; getHomeUrl and getSiteUrl return the
     * same one.
     */
    public static String getTwHomeUrl(boolean isRelease) { return "http://www.vendor.example"; }

    /**
     * The result depends only on a fixed host literal and ashxSuffix, not on the arguments.
     */
    public static String getLegacyAppInfoUrl(String host, String path) { return String.format("%s/webService/getAppInfo.%s", "203.0.113.10", ashxSuffix()); }

    /**
     * Same path as getLegacyAppInfoUrl but on the getServiceUrl host; again the arguments do not
     * enter the result.
     */
    public static String getAppInfoUrl(String host, String path) { return String.format("%s/webService/getAppInfo.%s", getServiceUrl(), ashxSuffix()); }

    /**
     * appId and version go in as host and path, which getAppInfoUrl leaves out, so every call
     * yields the same URL; getSecondaryVersionUrl does the same on the legacy host.
     */
    public static String getVersionUrl(String appId, String version) { return getAppInfoUrl(appId, version); }

    public static String getSecondaryVersionUrl(String appId, String version) { return getLegacyAppInfoUrl(appId, version); }

    /**
     * Root for the account endpoints below; it is the same for both values of isRelease and always
     * uses the HTTPS scheme helper.
     */
    public static String getBaseUrl(boolean isRelease) { return String.format("%s://%sb.%s-%s.%s.%s", httpsScheme(), "b2", "money", "link", comDomain(), twDomain()); }

    /**
     * Release returns the base URL plus the shared path segment and a trailing slash; non-release
     * appends one extra fragment to that segment.
     */
    public static String getBrokerUrl(boolean isRelease) {
        if (isRelease) {
            return String.format("%s/%s%s%s/", getBaseUrl(isRelease), "M", "Bro", "ker");
        }
        return String.format("%s/%s%s%s%s/", getBaseUrl(isRelease), "M", "Bro", "ker", "UAT");
    }

    private static String getWebUrl() { return String.format("%s://w%s.mo%s%s%snk.%s.%s/", httpScheme(), "w2", "ney", "-", "li", comDomain(), twDomain()); }

    private static String getServiceUrl() { return String.format("%s://%sWow.sys%sex.%s.%s", httpsScheme(), "i", "t", comDomain(), twDomain()); }

    private static String getMainPath() { return String.format("%s%so%sr%sp%s", "m", "br", "ke", "q", "p"); }

    public static String getChangePasswordUrl(boolean isRelease) { return String.format("%s/%s%s%s/%sow%se%sr/%s%s%s", getBaseUrl(isRelease), "M", "Bro", "ker", "iW", "M", "mbe", "Chan", "gePas", "sword"); }

    public static String getDownloadUrl(boolean isRelease) { return String.format("%s/%s%s%s/%sp%s/d%s%sd", getBaseUrl(isRelease), "M", "Bro", "ker", "a", "i", "own", "loa"); }

    public static String getUploadUrl(boolean isRelease) { return String.format("%s/%s%s%s/%sp%s/u%s%sd", getBaseUrl(isRelease), "M", "Bro", "ker", "a", "i", "pl", "oa"); }

    public static String getDeleteUrl(boolean isRelease) { return String.format("%s/%s%s%s/%sp%s/delete", getBaseUrl(isRelease), "M", "Bro", "ker", "a", "i"); }

    /**
     * token is inserted verbatim as the t query value, so callers pass a value that is already
     * URL-safe. The non-release path adds a fragment to the first segment and changes the case of
     * one piece.
     */
    public static String getEditMemberUrl(boolean isRelease, String token) {
        if (isRelease) {
            return String.format("%s/%s%s%s/%s%s%s/%s%s?t=%s", getBaseUrl(isRelease), "M", "Bro", "ker", "iW", "owM", "ember", "Edi", "t", token);
        }
        return String.format("%s/%s%s%s%s/%s%s%s/%s%s?t=%s", getBaseUrl(isRelease), "M", "Bro", "ker", "UAT", "iW", "owM", "ember", "edi", "t", token);
    }

    public static String getForgotPasswordUrl(boolean isRelease) { return String.format("%s/%s%s%s/%sow%se%sr/%s%s%s", getBaseUrl(isRelease), "M", "Bro", "ker", "iW", "M", "mbe", "Forg", "otPa", "ssword"); }

    /**
     * symbolId and extraParam are placed verbatim as the SymID and PageCode query values on the
     * service host.
     */
    public static String getFinancialUrl(String symbolId, String extraParam) { return String.format("%s/F%sC/FD%s_fin%sncial.%s?SymID=%s&PageCode=%s", getServiceUrl(), "D", "C", "a", ashxSuffix(), symbolId, extraParam); }

    public static String getLoginUrl(boolean isRelease) {
        if (isRelease) {
            return String.format("%s/%s%s%s/%sp%s/Login", getBaseUrl(isRelease), "M", "Bro", "ker", "a", "i");
        }
        return String.format("%s/%s%s%s%s/%sp%s/Login", getBaseUrl(isRelease), "M", "Bro", "ker", "UAT", "a", "i");
    }

    /**
     * getWebUrl ends with a slash, so no separator is added before the path; getPrivacyUrl relies
     * on the same trailing slash.
     */
    private static String getMemberTermsUrl(boolean isRelease) { return String.format("%sMe%sent%s/%s%s%s.%s?%s=%s", getWebUrl(), "mberC", "er", "Mem", "berTer", "ms", aspxSuffix(), "term", Integer.valueOf(4)); }

    public static String getHomeUrl(boolean isRelease) { return "http://www.vendor.example"; }

    public static String getMemberTermsPublicUrl(boolean isRelease) { return getMemberTermsUrl(isRelease); }

    public static String getPrivacyUrl() { return String.format("%s%s.%sl", getWebUrl(), "iwow", htmSuffix()); }

    public static String getRegisterUrl(boolean isRelease) { return String.format("%s/%s%s%s/%sow%se%sr/%s%s%s", getBaseUrl(isRelease), "M", "Bro", "ker", "iW", "M", "mbe", "Re", "gis", "ter"); }

    public static String getResendValidationUrl(boolean isRelease) { return String.format("%s/%s%s%s/%sow%se%sr/%s%s%s", getBaseUrl(isRelease), "M", "Bro", "ker", "iW", "M", "mbe", "ResendV", "alidat", "ionEMail"); }

    public static String getSiteUrl(boolean isRelease) { return "http://www.vendor.example"; }

    /**
     * 0 selects getServerIpUrl and 10 selects getStringUrl; any other value, for example 5 or -1,
     * falls through to buildMainHost.
     */
    public static String getUrlByType(int type) {
        switch (type) {
            case 0:
                return getServerIpUrl();
            case 10:
                return getStringUrl();
        }
        return buildMainHost();
    }

    /**
     * Unlike the other builders, this one uses no domain helpers, only the scheme and literal
     * pieces.
     */
    public static String getServerIpUrl() { return String.format("%s://%s0.%s.4%s.%s8/%sri%s", httpScheme(), "1", "1", "2", "21", "st", "ng"); }

    private static String getStringUrl() { return String.format("%ss://%s%sow%s1%s%s%sh.%seg%sti%s.%s.%s/string", httpScheme(), "i", "w", "f", "P", "u", "s", "m", "a", "me", comDomain(), twDomain()); }
}
