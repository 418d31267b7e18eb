/*
 * Part of the web stand-in (see WebServer): reads the sectioned data files of the content services
 * (news.txt, tables.txt, reports.txt, info.txt, messages.txt, im.txt, viki.txt). A file is a list of
 * sections:
 *   [KIND KEY ...]          starts a section: its kind and keys, separated by blanks
 *   field=value             a field of the section ("\n" in a value starts a new line)
 *   list: f=v | f=v | ...   a row of the section's list named "list" ("list:" alone: the list is empty)
 * Blank lines and lines starting with '#' are skipped. The files are read again at every request, so
 * an edit shows at once.
 */
package standin.web;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DataSections {
    private static final Pattern ROW = Pattern.compile("^([A-Za-z0-9_]+):(\\s.*|)$");

    static final class Section {
        final String kind;
        final List<String> keys;
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, List<Map<String, String>>> lists = new LinkedHashMap<>();

        Section(String kind, List<String> keys) {
            this.kind = kind;
            this.keys = keys;
        }

        String key(int i) {
            return i < keys.size() ? keys.get(i) : "";
        }

        String field(String name) {
            String v = fields.get(name);
            return v == null ? "" : v;
        }

        int number(String name, int fallback) {
            try {
                return Integer.parseInt(field(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        List<Map<String, String>> list(String name) {
            List<Map<String, String>> l = lists.get(name);
            return l == null ? new ArrayList<>() : l;
        }
    }

    private DataSections() { }

    static List<Section> read(Path file) throws IOException {
        List<Section> sections = new ArrayList<>();
        Section current = null;
        for (String line : Replies.lines(file)) {
            if (line.startsWith("[") && line.endsWith("]")) {
                String[] words = line.substring(1, line.length() - 1).trim().split("\\s+");
                current = new Section(words[0], new ArrayList<>(Arrays.asList(words).subList(1, words.length)));
                sections.add(current);
                continue;
            }
            if (current == null) continue;
            Matcher row = ROW.matcher(line);
            if (row.matches()) {
                List<Map<String, String>> list = current.lists.computeIfAbsent(row.group(1), k -> new ArrayList<>());
                if (row.group(2).trim().isEmpty()) continue; // "list:" alone: an empty list
                Map<String, String> values = new LinkedHashMap<>();
                for (String cell : row.group(2).trim().split("\\s+\\|\\s+")) {
                    int eq = cell.indexOf('=');
                    if (eq > 0) values.put(cell.substring(0, eq).trim(), unescape(cell.substring(eq + 1).trim()));
                }
                list.add(values);
                continue;
            }
            int eq = line.indexOf('=');
            if (eq > 0) current.fields.put(line.substring(0, eq).trim(), unescape(line.substring(eq + 1).trim()));
        }
        return sections;
    }

    /** The sections of a kind, in file order. */
    static List<Section> ofKind(List<Section> sections, String kind) {
        List<Section> found = new ArrayList<>();
        for (Section s : sections) if (s.kind.equals(kind)) found.add(s);
        return found;
    }

    /** The first section of the kind whose keys begin with the keys given (a missing key matches ""), or null. */
    static Section find(List<Section> sections, String kind, String... keys) {
        for (Section s : sections) {
            if (!s.kind.equals(kind)) continue;
            boolean match = true;
            for (int i = 0; i < keys.length && match; i++) match = s.key(i).equals(keys[i] == null ? "" : keys[i]);
            if (match) return s;
        }
        return null;
    }

    private static String unescape(String v) {
        return v.replace("\\n", "\n");
    }
}
