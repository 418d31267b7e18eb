/*
 * Holds an optional repeating XOR key and applies it in place to a packet buffer; since XOR undoes
 * itself, running decrypt twice with the same key restores the input.
 */
package net.ixvevel;

/**
 * Decrypts packets flagged 0x02 (PacketParser.parseExtendedPacket).
 * Nothing the app has shows the session cipher or hands out a key, so payloads pass unchanged
 * until a key is set; with a key they are XORed with it.
 */
public class LoginRequest {

    private byte[] key = null;

    public void setKey(byte[] key) {
        this.key = key;
    }

    /**
     * Decrypts data[0..len) in place.
     *
     * @return len
     */
    public int decrypt(byte[] data, int len) {
        if (key == null || key.length == 0)
            return len;
        // The key repeats over the data: with a 3-byte key, byte 4 is XORed with key[1], since 4 %
        // 3 is 1.
        for (int i = 0; i < len; i++)
            data[i] = (byte) (data[i] ^ key[i % key.length]);
        return len;
    }
}
