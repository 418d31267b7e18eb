/*
 * Works out the signature service base address from system properties at each call.
 */
package app.signature;

/**
 * Host of the US-stock data signature service. It is not written here: it comes from a setting
 * (system property "app.signature.apiBaseUrl", or "app.signature.apiBaseUrl.dev" in dev mode) that
 * a run points at this machine.
 */
public class SignatureUrls {

    public static String getApiBaseUrl(boolean devMode) {
        String base = System.getProperty("app.signature.apiBaseUrl", "http://localhost");
        // In dev mode the dev property wins. When it is unset, the normal property is used, or its
        // built-in default if that is unset too.
        return devMode ? System.getProperty("app.signature.apiBaseUrl.dev", base) : base;
    }
}
