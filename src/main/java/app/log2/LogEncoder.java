/*
 * Compresses a byte array with a fixed set of encoder settings, then XORs every output byte with a
 * 16-entry key table. compress writes the encoder's properties ahead of the encoded stream into
 * one in-memory buffer, and the key covers that whole result, properties included. The method
 * locks on the instance because the shared encoder's settings are reset on every call.
 */
package app.log2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

public class LogEncoder {
    compression.StreamEncoder encoder = new compression.StreamEncoder();
    compression.StreamDecoder decoder = new compression.StreamDecoder();

    char keyTable[][] = (char[][])Array.newInstance(char.class, 2, 8);
    private char keyAt(int position) {
        // Bit 3 of the position picks the row and the low three bits pick the column, so position
        // 21 maps to keyTable[0][5].
        return keyTable[(position >> 3) & 1][position & 7];
    }

    // XORs the output with the key table, repeating every 16 bytes.
    private void applyKey(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            // Only the low 8 bits of each key char affect the result, because the XOR is cast back
            // to byte.
            bytes[i] = (byte) (bytes[i] ^ keyAt(i));
        }
    }

    public LogEncoder() {
        // XOR key table; the values are placeholders
        keyTable[0][0] = 0;  keyTable[0][1] =    0; keyTable[0][2] =    0; keyTable[0][3] =    0; keyTable[0][4] =    0; keyTable[0][5] =    0; keyTable[0][6] =    0; keyTable[0][7] = 0 ;
        keyTable[1][0] = 0;  keyTable[1][1] =    0; keyTable[1][2] =    0; keyTable[1][3] =    0; keyTable[1][4] =    0; keyTable[1][5] =    0; keyTable[1][6] =    0; keyTable[1][7] = 0;
    }

    public byte[] compress(byte[] plainData) throws IOException {
        synchronized (this) {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(plainData);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            encoder.setAlgorithm(2);
            encoder.setDictionarySize(0x00800000);
            encoder.setFastBytes(128);
            encoder.setMatchFinder(1);
            encoder.setLcLpPb(3, 0, 2);
            encoder.setEndMarkerMode(false);
            encoder.writeCoderProperties(outputStream);
            encoder.code(inputStream, outputStream, -1, -1, null);

            outputStream.flush();
            outputStream.close();
            inputStream.close();

            byte[] compressedBytes = outputStream.toByteArray();
            applyKey(compressedBytes);

            return compressedBytes;
        }
    }
}
