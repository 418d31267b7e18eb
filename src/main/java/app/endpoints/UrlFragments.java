/*
 * Every setting is looked up on each call with no caching, so a property set at run time changes
 * the next URL built. Some pieces fall back to other pieces: scheme and serviceScheme default to
 * httpsScheme, and domainName and domainSuffix simply return comDomain and twDomain.
 */
package app.endpoints;

/**
 * The pieces the URL builders join into their host names and paths. The host-name pieces are not
 * written here: each comes from a setting (a system property "app.endpoints.NAME") that a run
 * points at this machine; unset, the hosts end in ".localhost", which names this machine.
 */
public class UrlFragments {

    /**
     * Protected so a subclass can read further settings under the same "app.endpoints." prefix.
     */
    protected static String setting(String name, String fallback) {
        return System.getProperty("app.endpoints." + name, fallback);
    }

    public static String httpScheme() { return setting("httpScheme", "http"); }

    public static String httpsScheme() { return setting("httpsScheme", "https"); }

    /**
     * The lookup is chained: with neither "scheme" nor "httpsScheme" set this gives "https", and
     * with only "httpsScheme" set it gives that value.
     */
    public static String scheme() { return setting("scheme", httpsScheme()); }

    public static String serviceScheme() { return setting("serviceScheme", httpsScheme()); }

    public static String comDomain() { return setting("comDomain", "local"); }

    public static String twDomain() { return setting("twDomain", "localhost"); }

    public static String domainName() { return comDomain(); }

    public static String domainSuffix() { return twDomain(); }

    public static String wwwPrefix() { return setting("wwwPrefix", "www"); }

    /**
     * The file suffixes are fixed strings, not settings; pageExtension returns the aspx one.
     */
    public static String aspxSuffix() { return "aspx"; }

    public static String ashxSuffix() { return "ashx"; }

    public static String htmSuffix() { return "htm"; }

    public static String pageExtension() { return aspxSuffix(); }
}
