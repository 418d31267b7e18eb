package net.ixvevel;

import app.log.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.zip.Inflater;

public class PacketUtils {

    public static boolean hasPrefix(byte[] data, byte[] prefix, int len) {
        // Returns false when either array is shorter than len, so a short array never matches.
        if (data.length < len || prefix.length < len) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (data[i] != prefix[i])
                return false;
        }
        return true;
    }

    /**
     * Compute the offset of the pattern in the data.
     *
     * @param data   the source to search in
     * @param pattern    the pattern to match
     * @return the offset of pattern in data, or -1 if it is not found
     */
    public static int indexOfBytes(byte[] data, byte[] pattern) {
        if (data == null || pattern == null) return -1;
        int pSize = pattern.length;
        int dSize = data.length;
        if (dSize < pSize) return -1;
        byte[] bt = new byte[pSize];
        int end = pSize - 1;
        for (int i = 0; i < dSize; i++) {
            int j = i + end;
            if (j >= dSize) return -1;
            // Only positions whose first and last bytes match are fully compared; the loop returns
            // -1 as soon as the pattern would run past the end.
            if (data[i] == pattern[0] && data[j] == pattern[end]) {
                System.arraycopy(data, i, bt, 0, pSize);
                if (true == hasPrefix(bt, pattern, pSize)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Sums little-endian 16-bit words, adds a trailing odd byte as a low byte, folds the carries
     * into 16 bits and returns the one's complement. E.g. bytes 01 02 03 give 0x0201 + 0x03 =
     * 0x0204, which is returned as 0xFDFB.
     */
    public static long checksum(byte[] data, int start, int len) {
        long sum = 0;
        int i = 0, k = 0;
        while (i < len) {
            if (i + 1 >= len) break;
            k++;
            sum = (sum + (unsigned(data[start + i]) + (unsigned(data[start + i + 1]) * 0x100))) & 0xffffffff;
            i += 2;
        }
        if (k * 2 < len) {
            sum = (sum + unsigned(data[start + len - 1])) & 0xffffffff;
        }
        sum = (sum >> 16) + (sum & 0xffff);
        sum = ~(sum + (sum >> 16)) & 0xffff;
        return sum;
    }

    public static String decodeString(byte[] response, String charSetName) {
        try {
            CharsetDecoder decoder = Charset.forName(charSetName).newDecoder();
            // Malformed input is reported rather than replaced, so invalid bytes yield an empty
            // string instead of a partial one.
            decoder.onMalformedInput(CodingErrorAction.REPORT);
            CharBuffer parsed = decoder.decode(ByteBuffer.wrap(response));
            return parsed.toString();
        } catch (CharacterCodingException e) {
            DebugLog.logException("RDLog:", e);
            return "";
        }
    }

    static public byte readByte(ByteArrayInputStream stream) {
        byte inbuf[] = new byte[1];
        stream.read(inbuf, 0, 1);
        return inbuf[0];
    }

    static public long readUnsignedInt(ByteArrayInputStream stream) {
        long i = 0;
        for (int j = 0; j < 4; j++)
            i += ((long) stream.read() << (8 * j));
        return i;
    }

    static public int readInt32(ByteArrayInputStream stream) {
        byte b[] = new byte[4];
        stream.read(b, 0, 4);
        int x = 0;
        // Walking from the last byte makes the first byte the lowest; e.g. 01 02 03 04 gives
        // 0x04030201.
        for (int i = 3; i >= 0; i--)
            x = x * 256 + (b[i] & 0xff);
        return x;
    }

    public static int readTrailingInt(byte[] buffer, int bufferSize) {
        if (bufferSize != 8)
            return 0;
        int size = 0;
        for (int i = 4; i < 8; i++)
            size += unsigned(buffer[i]) << (8 * i);
        return size;
    }

    public static int readUnsignedShort(ByteArrayInputStream stream) {
        int size = 0;
        for (int i = 0; i < 2; i++)
            size += stream.read() << (8 * i);
        return size;
    }

    public static String readString(ByteArrayInputStream stream) {
        // Reads one length byte (0 to 255), then that many bytes decoded with the platform default
        // charset. Returns null when no bytes are read, as for a zero length.
        int sl = stream.read();
        byte text[] = new byte[sl];
        int i = stream.read(text, 0, sl);
        if (i <= 0)
            return null;
        return new String(text, 0, i);
    }

    public static int big5Length(String s) {
        try {
            return s.getBytes("BIG5").length;
        } catch (UnsupportedEncodingException e) {
            DebugLog.logException("RDLog:", e);
        }
        return 0;
    }

    public static void writeByte(ByteArrayOutputStream inf, byte i) {
        i = (byte) (i & 0xff);
        inf.write(i);
    }

    public static void writeLong(ByteArrayOutputStream inf, long i) {
        inf.write((byte) (i & 0xff));
        inf.write((byte) ((i & 0xff00) >> 8));
        inf.write((byte) ((i & 0xff0000) >> 16));
        // Only the low 32 bits of i are written, lowest byte first, as in writeInt.
        inf.write((byte) ((i & 0xff000000) >> 24));
    }

    public static void writeFloat(ByteArrayOutputStream inf, float f) {
        int n = Float.floatToIntBits(f);
        inf.write((byte) (n & 0xff));
        inf.write((byte) ((n & 0xff00) >> 8));
        inf.write((byte) ((n & 0xff0000) >> 16));
        inf.write((byte) ((n & 0xff000000) >> 24));
    }

    public static void writeInt(ByteArrayOutputStream inf, int i) {
        inf.write((byte) (i & 0xff));
        inf.write((byte) ((i & 0xff00) >> 8));
        inf.write((byte) ((i & 0xff0000) >> 16));
        inf.write((byte) ((i & 0xff000000) >> 24));
    }

    public static void writeShort(ByteArrayOutputStream inf, int i) {
        inf.write((byte) (i & 0xff));
        inf.write((byte) ((i & 0xff00) >> 8));
    }

    public static void writeUtf8String(final ByteArrayOutputStream inf, final String s) {
        try {
            byte t[] = s.getBytes("UTF-8");
            // The length prefix is a single byte, matching readString.
            inf.write(((byte) t.length));
            inf.write(t, 0, t.length);
        } catch (UnsupportedEncodingException ex) {
            DebugLog.logException("RDLog:", ex);
        }
    }

    public static void writeBig5String(final ByteArrayOutputStream inf, final String s) {
        try {
            byte t[] = s.getBytes("BIG5");
            inf.write(t, 0, t.length);
        } catch (UnsupportedEncodingException ex) {
            DebugLog.logException("RDLog:", ex);
        }
    }

    public static void writePaddedBig5String(final ByteArrayOutputStream inf, final String s, int paddedLen) {
        try {
            String temp = s;
            // Pad with '0' characters or truncate to paddedLen.
            if (temp.length() < paddedLen) {
                // E.g. "AB" with paddedLen 4 becomes "AB00". Padding and truncation count
                // characters, and the byte write is then capped at paddedLen.
                int padCount = paddedLen - temp.length();
                for (int i = 0; i < padCount; i++)
                    temp = temp + "0";
            } else if (temp.length() > paddedLen) {
                temp = temp.substring(0, paddedLen);
            }
            byte t[] = temp.getBytes("BIG5");
            inf.write(t, 0, t.length > paddedLen ? paddedLen : t.length);
        } catch (UnsupportedEncodingException ex) {
            DebugLog.logException("RDLog:", ex);
        }
    }

    public static void inflatePayload(PacketBuffer pkt) {
        if (pkt.payloadLength < 4 || pkt.payloadLength > pkt.data.length) {
            pkt.payloadLength = 0;
            return;
        }
        // The first four payload bytes are skipped and the rest is inflated back into pkt.data.
        // The input is copied out first because the output overwrites the same array. Output is
        // capped at data.length, and payloadLength becomes the inflated size, or 0 on failure.
        byte arg0[] = new byte[pkt.payloadLength - 4];
        System.arraycopy(pkt.data, 4, arg0, 0, arg0.length);
        Inflater inf = new Inflater();
        try {
            inf.setInput(arg0, 0, arg0.length);
            int ir = inf.inflate(pkt.data, 0, pkt.data.length);
            if (ir >= 0)
                pkt.payloadLength = ir;
        } catch (Exception ex) {
            pkt.payloadLength = 0;
            DebugLog.logException("RDLog:", ex);
        } finally {
            inf.end();
        }
    }

    public static int unsigned(byte in) {
        // To treat the raw character as an unsigned char
        return ((int) in & 0xFF);
    }

    public static boolean verifyPacket(byte[] head, byte[] body, int bodyLen) {
        int protType = unsigned(head[0]);
        // Only types 0x99 and 0x11 pass, and the length in header bytes 4 to 7 must equal the body
        // length.
        if (protType != 0x99 && protType != 0x11)
            return false;
        int pHeadSize = readTrailingInt(head, 8);
        if (pHeadSize != bodyLen)
            return false;
        int pos = 0;
        int packetcs = unsigned(head[2]) + unsigned(head[3]) * 256;
        // For type 0x11 the checksum skips the two-byte sequence number at the start of the body;
        // header bytes 2 and 3 hold the expected value, low byte first.
        if (unsigned(head[0]) == 0x11) {
            pos = 2;
            bodyLen -= 2;
        }
        long newcs = checksum(body, pos, bodyLen);
        if (newcs != packetcs)
            return false;
        return true;
    }
}
