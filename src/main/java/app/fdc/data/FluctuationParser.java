/*
 * Splits the comma-separated spec into code, label and value entries, reading each part as
 * code.label|value; title, name and code are held alongside but not read here.
 */
package app.fdc.data;

import java.util.ArrayList;

public class FluctuationParser {
    public class FluctuationEntry{
        public String label="";
        public String code=null;
        public String value=null;
    }
    public String title;
    public String name;
    public String code;
    public String spec;
    // 解析 "code.label|value" 以逗号分隔的列表
    public ArrayList<FluctuationEntry> parseEntries()
    {
        ArrayList<FluctuationEntry> entries=new ArrayList<>();
        // spec must be set before this call, because a null spec throws here.
        String parties[]= spec.split(",");
        for (int i=0;i<parties.length;i++)
        {
            FluctuationEntry entry=new FluctuationEntry();
            if (parties[i].indexOf(".") != -1) {
                entry.code = parties[i].substring(0, parties[i].indexOf("."));
                // Only the first dot and first pipe count, so "7.a.b|c|d" gives code 7, label a.b,
                // value c|d; a part with no dot, or with its pipe before the dot, is dropped.
                if (parties[i].indexOf("|") > parties[i].indexOf(".")) {
                    // The pipe must come after the dot.
                    if (parties[i].substring(parties[i].indexOf(".") + 1, parties[i].indexOf("|")).isEmpty())
                    {continue;}
                    // A part that starts with a dot has an empty code and is dropped.
                    if (entry.code==null||entry.code.isEmpty())
                    {continue;}
                    entry.label = parties[i].substring(parties[i].indexOf(".") + 1, parties[i].indexOf("|"));
                    entry.value = parties[i].substring(parties[i].indexOf("|") + 1, parties[i].length());
                    entries.add(entry);
                }
            }
        }
        return entries;
    }
}
