/*
 * Builds sync endpoint addresses from the scheme, suffix and domain pieces in UrlFragments,
 * joining one fixed base address with either a file-list path or a server-relative path.
 */
package app;

import app.endpoints.UrlFragments;

public class SyncUrls extends UrlFragments {
    public static String getFileUrl(boolean isDevMode) {
        // When isDevMode is false, the _demo file-list path is returned.
        if (!isDevMode)
            return String.format("%s/iwowGetFile_demo.%s", getBaseUrl(), ashxSuffix());
        return String.format("%s/iwowGetFile.%s", getBaseUrl(), ashxSuffix());
    }

    private static String getBaseUrl() {
        return String.format("%s://%swo%spr%sfo%sio.w%s%sm.%s", httpScheme(), "i", "w", "t", "l", "e", "w", comDomain());
    }

    public static String getFileUrlFor(String partialUrl) {
        return String.format("%s/%s", getBaseUrl(), partialUrl);
    }
}
