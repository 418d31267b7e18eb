/*
 * Entry point of the log pipeline: addRecords queues one record per item list, and takeChunk
 * drains everything queued into one LogChunk.
 */
package app.log2;

import java.util.List;

public class LogManager {
    private RecordBuffer buffer = null;

    public LogManager() {
        buffer = new RecordBuffer();
    }

    public boolean addRecords(List<LogItem> items) {
        if (buffer != null) {
            return buffer.append(items);
        }

        return false;
    }

    public LogChunk takeChunk(int maxLength) {
        if (buffer != null) {
            // A non-positive length returns null and leaves the buffer untouched.
            if (maxLength > 0) {
                return buffer.drainChunk(maxLength);
            }
        }

        return null;
    }
}
