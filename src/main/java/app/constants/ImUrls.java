package app.constants;

import app.endpoints.UrlFragments;

/**
 * Builds the service URLs from split name fragments.
 */
class ImUrls extends UrlFragments {

    private static String getGetMsgName() {
        // Each name getter assembles its segment by substituting the fragments into the pattern.
        // Changing a fragment or its order changes the URL path.
        return String.format("%st%s%s%s", "Ge", "M", "s", "g");
    }

    private static String getSendMsgOnlyName() {
        return String.format("%se%sd%sg%sn%sy", "S", "n", "Ms", "O", "l");
    }

    private static String getValidByAdapterName() {
        return String.format("%sl%sBy%sp%s%sr", "Va", "id", "Ada", "t", "e");
    }

    private static String getUsersInfoName() {
        return String.format("%st%ser%snfo", "Ge", "Us", "sI");
    }

    private static String getLogoutName() {
        return String.format("%s%s%s%st", "Lo", "g", "o", "u");
    }

    /**
     * @return service path segment
     */
    private static String getServiceSegment() {
        // This is the service segment shared by every URL below, placed between the domain and the
        // endpoint name.
        return String.format("%su%st%sg%ser%si%se", "C", "s", "Ms", "S", "v", "c");
    }

    private static String getDevicePath() {
        return String.format("%sv%sc%s", "De", "i", "e");
    }

    private static String getContentPath() {
        // The content and list paths both start with the device path and the message name,
        // followed by their own suffix.
        return String.format("%s%s%sont%st", getDevicePath(), getGetMsgName(), "C", "en");
    }

    private static String getListPath() {
        return String.format("%s%s%sst", getDevicePath(), getGetMsgName(), "Li");
    }

    private static String getBroadcastContentName(){
        // These two names are plain literals. The format call has no arguments and returns them
        // unchanged.
        return String.format("GetBroadcastContent");
    }

    private static String getBroadcastListName(){
        return String.format("GetBroadcastList");
    }

    private static String getUpdateTokenName(){
        return "UpdateTokenY";
    }

    /**
     * @param domain
     * @return the URL, or an empty string if domain is empty
     */
    public static String buildContentUrl(String domain) {
        String result = "";
        // A null or empty domain gives an empty URL instead of throwing. Requests still go out, to
        // that empty string, and the result depends on the HTTP client. Every builder below
        // follows the same domain/segment/name layout and empty rule.
        if (null != domain && !domain.isEmpty()) {
            // The domain is used as given, so a trailing slash on it produces a double slash in
            // the URL.
            result = String.format("%s/%s/%s", domain, getServiceSegment(), getContentPath());
        }
        return result;
    }

    /**
     * @param domain
     * @return the URL, or an empty string if domain is empty
     */
    public static String buildListUrl(String domain) {
        String result = "";
        if (null != domain && !domain.isEmpty()) {
            result = String.format("%s/%s/%s", domain, getServiceSegment(), getListPath());
        }
        return result;
    }

    /**
     * @param domain
     * @return the URL, or an empty string if domain is empty
     */
    public static String buildBroadcastContentUrl(String domain) {
        String result = "";
        if (null != domain && !domain.isEmpty()) {
            result = String.format("%s/%s/%s", domain, getServiceSegment(), getBroadcastContentName());
        }
        return result;
    }

    /**
     * @param domain
     * @return the URL, or an empty string if domain is empty
     */
    public static String buildBroadcastListUrl(String domain) {
        String result = "";
        if (null != domain && !domain.isEmpty()) {
            result = String.format("%s/%s/%s", domain, getServiceSegment(), getBroadcastListName());
        }
        return result;
    }

    /**
     *
     * @param domain
     * @return the URL, or an empty string if domain is empty
     */
    public static String buildGetMessageUrl(String domain){
        String result = "";
        if (null != domain && !domain.isEmpty()) {
            result = String.format("%s/%s/%s", domain, getServiceSegment(), getGetMsgName());
        }
        return result;
    }

    /**
     *
     * @param domain
     * @return the URL, or an empty string if domain is empty
     */
    public static String buildLogoutUrl(String domain){
        String result = "";
        if (null != domain && !domain.isEmpty()) {
            result = String.format("%s/%s/%s", domain, getServiceSegment(), getLogoutName());
        }
        return result;
    }

    /**
     *
     * @param domain
     * @return the URL, or an empty string if domain is empty
     */
    public static String buildSendMsgOnlyUrl(String domain){
        String result = "";
        if (null != domain && !domain.isEmpty()) {
            result = String.format("%s/%s/%s", domain, getServiceSegment(), getSendMsgOnlyName());
        }
        return result;
    }

    /**
     *
     * @param domain
     * @return the URL, or an empty string if domain is empty
     */
    public static String buildUsersInfoUrl(String domain){
        String result = "";
        if (null != domain && !domain.isEmpty()) {
            result = String.format("%s/%s/%s", domain, getServiceSegment(), getUsersInfoName());
        }
        return result;
    }

    /**
     *
     * @param domain
     * @return the URL, or an empty string if domain is empty
     */
    public static String buildValidByAdapterUrl(String domain){
        String result = "";
        if (null != domain && !domain.isEmpty()) {
            result = String.format("%s/%s/%s", domain, getServiceSegment(), getValidByAdapterName());
        }
        return result;
    }

    /**
     *
     * @param domain
     * @return the URL, or an empty string if domain is empty
     */
    public static String buildUpdateTokenUrl(String domain){
        String result = "";
        if (null != domain && !domain.isEmpty()) {
            result = String.format("%s/%s/%s", domain, getServiceSegment(), getUpdateTokenName());
        }
        return result;
    }

}
