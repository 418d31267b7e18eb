/*
 * Part of the web stand-in (see WebServer): reads the JSON the app sends (push and IM requests) into
 * maps, lists, strings, numbers and booleans, and writes such values back as JSON text.
 */
package standin.web;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class JsonData {
    private final String s;
    private int at;

    private JsonData(String s) {
        this.s = s;
    }

    /** The value of the JSON text (Map, List, String, Long, Double, Boolean or null); throws on bad text. */
    static Object parse(String text) {
        JsonData p = new JsonData(text.trim());
        Object v = p.value();
        p.space();
        if (p.at != p.s.length()) throw new IllegalArgumentException("text after the JSON value at " + p.at);
        return v;
    }

    /** The JSON object of the text, or an empty map when the text is no object. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> object(String text) {
        try {
            Object v = parse(text);
            if (v instanceof Map) return (Map<String, Object>) v;
        } catch (RuntimeException e) {
            // not an object: treated as an empty request
        }
        return new LinkedHashMap<>();
    }

    /** A member as text ("" when missing or null). */
    static String text(Map<String, Object> o, String key) {
        Object v = o.get(key);
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v);
    }

    static int number(Map<String, Object> o, String key, int fallback) {
        try {
            return (int) Double.parseDouble(text(o, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> o, String key) {
        Object v = o.get(key);
        return v instanceof List ? (List<Object>) v : new ArrayList<>();
    }

    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(v, b);
        return b.toString();
    }

    private static void write(Object v, StringBuilder b) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof Map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) b.append(',');
                first = false;
                b.append(Replies.quote(String.valueOf(e.getKey()))).append(':');
                write(e.getValue(), b);
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            for (int i = 0; i < ((List<?>) v).size(); i++) {
                if (i > 0) b.append(',');
                write(((List<?>) v).get(i), b);
            }
            b.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            b.append(Replies.quote(String.valueOf(v)));
        }
    }

    private void space() {
        while (at < s.length() && Character.isWhitespace(s.charAt(at))) at++;
    }

    private Object value() {
        space();
        if (at >= s.length()) throw new IllegalArgumentException("no value");
        char c = s.charAt(at);
        if (c == '{') {
            Map<String, Object> o = new LinkedHashMap<>();
            at++;
            space();
            if (peek('}')) return o;
            do {
                space();
                String key = string();
                space();
                expect(':');
                o.put(key, value());
                space();
            } while (peek(','));
            expect('}');
            return o;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            at++;
            space();
            if (peek(']')) return l;
            do {
                l.add(value());
                space();
            } while (peek(','));
            expect(']');
            return l;
        }
        if (c == '"') return string();
        if (s.startsWith("true", at)) { at += 4; return Boolean.TRUE; }
        if (s.startsWith("false", at)) { at += 5; return Boolean.FALSE; }
        if (s.startsWith("null", at)) { at += 4; return null; }
        int start = at;
        while (at < s.length() && "+-0123456789.eE".indexOf(s.charAt(at)) >= 0) at++;
        String n = s.substring(start, at);
        if (n.isEmpty()) throw new IllegalArgumentException("bad value at " + start);
        // Only an optional minus and digits become a Long, so 42 gives Long 42 while 42.0 or 1e2
        // give a Double; an integer too large for a long makes Long.parseLong throw here, where
        // standard JSON puts no limit on size.
        if (n.matches("-?\\d+")) return Long.parseLong(n);
        return Double.parseDouble(n);
    }

    private String string() {
        expect('"');
        StringBuilder b = new StringBuilder();
        while (at < s.length() && s.charAt(at) != '"') {
            char c = s.charAt(at++);
            if (c != '\\') {
                b.append(c);
                continue;
            }
            char e = s.charAt(at++);
            switch (e) {
                case 'n': b.append('\n'); break;
                case 't': b.append('\t'); break;
                case 'r': b.append('\r'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'u': b.append((char) Integer.parseInt(s.substring(at, at + 4), 16)); at += 4; break;
                default: b.append(e);
            }
        }
        expect('"');
        return b.toString();
    }

    private boolean peek(char c) {
        if (at < s.length() && s.charAt(at) == c) {
            at++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (at >= s.length() || s.charAt(at) != c) throw new IllegalArgumentException("'" + c + "' expected at " + at);
        at++;
    }
}
