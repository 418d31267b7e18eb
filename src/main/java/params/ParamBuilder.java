/*
 * Static helpers: param encodes one pair and join concatenates already-encoded pairs into a body
 * such as "a=1&b=2", so each pair goes through param before join.
 */
package params;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Builds the form parameters of an HTTP request: "name=value" pairs, URL-encoded in UTF-8, joined
 * with "&".
 */
public class ParamBuilder {

    public static String param(String name, String value) {
        return encode(name) + "=" + encode(value);
    }

    public static String join(List<String> params) {
        StringBuilder sb = new StringBuilder();
        for (String p : params) {
            if (sb.length() > 0) sb.append('&');
            sb.append(p);
        }
        return sb.toString();
    }

    private static String encode(String s) {
        // A null name or value becomes empty, so param("q", null) gives "q=".
        if (s == null) return "";
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this fallback to the raw text is not expected to
            // run.
            return s;
        }
    }
}
