/*
 * Round-trips an object through Java serialization and Base64 without line breaks, so the result
 * is a single-line string. encode writes the object to a byte buffer and encodes it. decode
 * reverses the steps and turns bad Base64 or an unknown class into IOException, so callers handle
 * one exception type.
 */
package json;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns a serializable object into text that fits a preference value, and back: Java serialization
 * in Base64. Text that does not decode, or an object that does not serialize, throws IOException;
 * null text gives null.
 */
public class JsonUtil {

    public static String encode(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // Closing flushes the object stream's buffered bytes into the buffer; reading the array
        // before that could miss the end of the data.
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Object decode(String text) throws IOException {
        if (text == null) return null;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is caught
            // below and rethrown as IOException.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (ClassNotFoundException | IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
