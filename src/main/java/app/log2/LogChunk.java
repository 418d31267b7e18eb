/*
 * Turns one batch of log messages into a compressed buffer and hands it out in pieces of at most
 * size bytes. encode must run first: it builds data from the messages, compresses it with
 * LogEncoder and puts a text header in front. Each readInto call then copies the next slice behind
 * a 9-byte header, moving offset and sequence forward, until data is used up. Both methods lock on
 * the chunk.
 */
package app.log2;

import app.log.DebugLog;

import java.math.BigInteger;
import java.util.List;
import java.util.Random;

public class LogChunk {
    private BigInteger sessionId = null;
    private int size = 0;

    byte[] data = null;
    int offset = 0;

    private int sequence = 0;

    public LogChunk(int size) {
        this.size = size;
        Random rand = new Random();
        // A random non-negative 64-bit value; readInto writes its low 64 bits big-endian into
        // bytes 0 to 7 of every piece, so all pieces of one chunk carry the same id.
        sessionId = new BigInteger(64, rand);
    }

    // Each chunk starts with a 9-byte header: 8 bytes of session id and one sequence byte,
    // whose high bit marks the last chunk.
    public int readInto(byte[] extData, int extOffset) {
        synchronized (this) {
            if (data == null) {
                DebugLog.error("RDLOG", "ret 0");
                return 0;
            }
            // The call is refused when the target cannot hold a full piece of size bytes from
            // extOffset, even if fewer bytes are left to copy.
            if ((extData == null) || (extData.length < (extOffset + size))) {
                DebugLog.error("RDLOG", "ret -1");
                return -1;
            }
            if (offset >= (data.length)) {
                DebugLog.error("RDLOG", "ret 0");
                return 0;
            }

            int alignOldOffset = offset;
            int bytesToCopy = data.length - alignOldOffset;
            boolean allBytesWillBeCopied = true;

            // Worked case with size 100 and 250 data bytes: the first two calls copy 91 bytes each
            // and leave the last flag clear. The third call has 68 left, and 68 + 9 fits, so
            // everything goes and the flag is set.
            if ((bytesToCopy + 9) > size) {
                bytesToCopy = size - 9;
                allBytesWillBeCopied = false;
            }

            int copiedBytes = 9 + bytesToCopy;

            long id = sessionId.longValue();
            for (int k = 0; k < 8; k++) {
                extData[extOffset + k] = (byte) (id >>> (56 - 8 * k));
            }

            sequence++;

            if (sequence > 127)
                sequence = 0;

            if (true == allBytesWillBeCopied)
                sequence += 128;

            extData[extOffset + 8] = (byte) sequence;

            System.arraycopy(data,
                    alignOldOffset,
                    extData,
                    extOffset + 9,
                    bytesToCopy);

            offset += bytesToCopy;

            if (true == allBytesWillBeCopied) {
                data = null;
            }
            DebugLog.error("RDLOG", "ret =" + extOffset + 9 + bytesToCopy);
            // The result is the position in extData just past the written piece, not its length.
            return extOffset + copiedBytes;
        }
    }

    public boolean encode(List<String> messageList) {
        synchronized (this) {
            if (messageList.size() <= 0) {
                return false;
            }

            // Example: messages ab and c give 5=2,2,1,abc, with each length counted in
            // default-charset bytes.
            String entriesHeader = new String();
            entriesHeader += "5=" + Integer.toString(messageList.size()) + ",";

            for (int i = 0; i < messageList.size(); i++) {
                entriesHeader += Integer.toString(messageList.get(i).getBytes().length) + ",";
            }

            String entriesContent = new String();

            for (int i = 0; i < messageList.size(); i++) {
                entriesContent += messageList.get(i);
            }

            String entries = entriesHeader + entriesContent;

            LogEncoder encoder = new LogEncoder();

            try {
                byte[] oaBytes = encoder.compress(entries.getBytes());
                String header = new String();
                header += "6=" + Integer.toString(oaBytes.length) + ",";
                // Compressed length comes first, then the uncompressed byte length, then Z and a
                // separator. header.length() serves as a byte count because the header is all
                // ASCII.
                header += Integer.toString(entries.getBytes().length) + ",Z^";
                header += "7=";
                header = header.replace('^', (char) 1);
                data = new byte[header.length() + oaBytes.length];
                System.arraycopy(header.getBytes(), 0, data, 0, header.length());
                System.arraycopy(oaBytes, 0, data, header.length(), oaBytes.length);
                return true;
            } catch (Exception e) {
                DebugLog.logException("RDLog:", e);
                return false;
            }
        }
    }
}
