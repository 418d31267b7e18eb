/*
 * Queues LogRecords as they are appended, and on drainChunk takes all of them at once and turns
 * them into one LogChunk. The record list is locked only while records are added or moved out;
 * serialization and compression run outside the lock.
 */
package app.log2;

import java.util.LinkedList;
import java.util.List;

public class RecordBuffer {
    private List<LogRecord> records = null;

    public RecordBuffer() {
        records = new LinkedList<LogRecord>();
    }

    private boolean collectMessages(List<LogRecord> recordList, List<String> messageList) {
        for (int i = 0; i < recordList.size(); i++) {
            String message = recordList.get(i).serialize();
            if (message != null) {
                messageList.add(message);
            }
        }

        // True only if at least one record produced a message; records without entries serialize
        // to null and are skipped.
        return messageList.size() > 0;
    }

    public boolean append(List<LogItem> items) {

        synchronized (records) {

            LogRecord record = new LogRecord();
            record.addEntries(items);
            records.add(record);
        }

        return true;
    }

    public LogChunk drainChunk(int size) {
        List<LogRecord> recordList = null;

        synchronized (records) {
            if (records.size() > 0) {
                recordList = new LinkedList<LogRecord>();

                for (int i = 0; i < records.size(); i++) {
                    recordList.add(records.get(i));
                }

                // Records leave the buffer here, before encoding, so when the method returns null
                // they are not put back.
                records.clear();
            }
        }

        if (recordList != null) {
            if (recordList.size() > 0) {
                List<String> messageList = new LinkedList<String>();

                if (true == collectMessages(recordList, messageList)) {
                    LogChunk chunk = new LogChunk(size);

                    if (true == chunk.encode(messageList)) {
                        return chunk;
                    }
                }
            }
        }

        return null;
    }
}
