/*
 * Collects keyed values for one log record and renders them as one key=value message, framed by a
 * version field, a body length and a checksum, with char 1 as separator. addEntries resets the
 * record, adds a GMT+8 timestamp under key 60 and then the caller's items, filtering reserved
 * keys. serialize consumes the entries, so a second call returns null. Both methods lock on the
 * entries list.
 */
package app.log2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class LogRecord {

    private List<LogItem> entries = null;

    public LogRecord() {
        entries = new LinkedList<LogItem>();
    }

    // Keys 5 to 10 are written by the framing itself; key 60 (timestamp) is only taken when not batched.
    private boolean isAllowed(int key, boolean batched) {
        switch (key) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return false;
            case 60:
                return true != batched;
            default:
                return true;
        }
    }

    private void addEntry(int key, String value, boolean batched) {
        if (true == isAllowed(key, batched)) {
            // Empty values are dropped; value must not be null, since its length is read.
            if (value.length() > 0) {
                LogItem entry = new LogItem(key, value);
                entries.add(entry);
            }
        }
    }

    public String serialize() {
        String dataString = new String();
        String message = new String();

        synchronized (entries) {
            if (entries.size() <= 0) {
                return null;
            }

            for (int i = 0; i < entries.size(); i++) {
                dataString += Integer.toString(entries.get(i).key) + "=" + entries.get(i).value + "^";
            }

            entries.clear();
        }

        // Separators count as 1, every other char by its code; the sum is kept modulo 256.
        int checksum = 0;

        int dataLength = dataString.length();

        // Example: the body 60=A^ sums 54 + 48 + 61 + 65 + 1 = 229.
        for (int i = 0; i < dataLength; i++) {
            if (dataString.charAt(i) == '^')
                checksum++;
            else
                checksum += dataString.charAt(i);
        }

        checksum %= 256;

        // The 9= field is the char length of dataString alone, and the checksum covers only that
        // body, not the 8= and 9= fields.
        message = "8=1.0^9=" + Integer.toString(dataLength) + "^" + dataString + "10=" + checksum + "^";

        return message.replace('^', (char) 1);
    }

    public void addEntries(List<LogItem> items) {
        synchronized (entries) {
            entries.clear();

            Date now = new Date(System.currentTimeMillis());

            SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss");

            ft.setTimeZone(TimeZone.getTimeZone("GMT+8"));

            String timeStamp = ft.format(now);

            addEntry(60, timeStamp, false);

            for (int i = 0; i < items.size(); i++) {
                // Items pass with batched set, so a caller-supplied key 60 is dropped and only the
                // timestamp above remains.
                addEntry(items.get(i).key, items.get(i).value, true);
            }
        }
    }
}
