/*
 * Static helpers that read streams, files and assets into Strings and write a String to a file.
 * readAsset opens an asset and hands it to readStream, which copies it in 1024-byte chunks.
 * readFile reads a path with one read call. writeFile writes on a new thread and returns at once.
 * Failed reads are logged or return null, and failed writes are ignored without any report.
 */
package fileio;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.log.DebugLog;

public class FileUtils {
    /**
     * Bytes are decoded with the platform default charset. On an IOException the bytes read so far
     * are still returned and the streams may be left open.
     */
    protected static String readStream(InputStream inputStream) {
        // 建立byte array output stream
        ByteArrayOutputStream bytestreams = new ByteArrayOutputStream();
        byte buffer[] = new byte[1024];
        // 讀取大小
        int count = 0;
        // 將數據讀入緩衝區
        try {
            // 因inputStream呼叫了read(byte[] b)後 byte陣列b會被填入值
            // 所以當在迴圈中對bytestreams進行write(byte[] b, int off, int len)
            while ( (count = inputStream.read(buffer)) != -1) {
                // void java.io.ByteArrayOutputStream.write(byte[] buf, int offset, int len)
                // Writes len bytes from the specified byte array starting at offset off to this byte array output stream.
                // off是開始寫入的index，len是要寫入byte array的長度
                bytestreams.write(buffer, 0, count);
            }
            // The input stream is closed here, so callers such as readAsset close it a second
            // time.
            bytestreams.close();
            inputStream.close();
        } catch (IOException e) {
            DebugLog.logException("RDLog:", e);
        }

        return bytestreams.toString();
    }

    public static String readFile(String path){

        FileInputStream fis = null;
        String content = null;
        try {
            fis = new FileInputStream(path);
            // The array is sized from available() and filled with one read call; the result uses
            // the platform default charset.
            byte[] bytes = new byte[fis.available()];
            fis.read(bytes);
            content = new String(bytes);
        } catch (FileNotFoundException e) {
            content = null;
        } catch (IOException e) {
            content = null;
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return content;
    }

    public static String readAsset(Context context, String name) {

        String content = null;

        // A null context or a null or empty name returns null without opening anything.
        if ((null != context) && (true != TextUtils.isEmpty(name))) {

            AssetManager assetMgr = context.getAssets();

            try {
                // open then read
                InputStream inputStream = assetMgr.open(name);
                // Only open can throw here, because readStream handles its own IOException.
                content = readStream(inputStream);
                inputStream.close();
            } catch (IOException e) {
                DebugLog.logException("RDLog", e);
            }
        }

        return content;
    }

    public static void writeFile(final String path, final String content) {
        // The caller gets no signal of success or completion, so a read of the same path just
        // after this call may still see the old content.
        new Thread() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    // Opening with FileOutputStream truncates an existing file before the new
                    // bytes are written.
                    fos = new FileOutputStream(path);
                    fos.write(content.getBytes());
                    fos.flush();
                } catch (FileNotFoundException e){

                } catch (IOException e){

                } finally {
                    if (null != fos) {
                        try {
                            fos.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }
        }.start();
    }
}
