/*
 * Downloads a file by POSTing the form-encoded account, guid, chat id and file id to a preset URL,
 * then returns the response body as bytes, running on an AsyncTask background thread. setUrl must
 * be called before the task is executed. execute must be given the chat id, file id, account and
 * guid, in that order. doInBackground passes these to downloadFileBytes, which reports size and
 * progress through the callback while it reads. onPostExecute then delivers the bytes, or null
 * after a failure or a stop. setKeepDownloading(false) ends the read loop at the next chunk.
 */
package com.midero.imessageutility.ws.model;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImWSConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class ImFileDownloadModel extends AsyncTask<String , Void, byte[]> {

    public interface FileDownloadCallBack {
        void onFileDownloadStatusReport(long downloadPercent);
        void onGetByteOutput(byte[] bytes);
        void onGetFileDownloadDataSize(long downloadSize);
    }

    private FileDownloadCallBack callBack = null;
    /**
     * Checked by the read loop after each chunk. Setting it to false ends the download with a null
     * result, and the loop then sets it back to true so that a later download runs normally.
     */
    private boolean keepDownloading = true;
    private String url;

    public ImFileDownloadModel(FileDownloadCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCallBack(FileDownloadCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * url is read directly by downloadFileBytes and must be set before the task runs.
     */
    public void setUrl(String url) {
        if(TextUtils.isEmpty(url)) {
            this.url = "";
        }
        this.url = url;
    }

    public void setKeepDownloading(boolean keepDownloading) {
        this.keepDownloading = keepDownloading;
    }

    /**
     * Runs with the value returned by doInBackground, which is null after an exception or a
     * stopped download.
     */
    @Override
    protected void onPostExecute(byte[] bytes) {
        if(null != callBack) {
            callBack.onGetByteOutput(bytes);
        }
    }

    /**
     * Returns the response body, or null on any exception or when stopped through
     * setKeepDownloading; a zero length returns an empty array.
     */
    public byte[] downloadFileBytes(String ChatId, String FileId, String Account, String Guid) {
        Boolean checkHttps = false;
        byte[] byteArray = null;
        InputStream in = null;
        ByteArrayOutputStream baos = null;
        HttpsURLConnection connectionHttps = null;
        HttpURLConnection connection = null;
        DataOutputStream wr = null;
        try {
            int statusCode = 0;
            // A URL containing "https" gets an HttpsURLConnection. Every later step branches on
            // checkHttps to use the connection that was actually opened.
            if(url.contains("https")) {
                checkHttps = true;
                URL urlHttps = new URL(url);
                connectionHttps = (HttpsURLConnection)urlHttps.openConnection();
            }
            else {
                URL urlHttp = new URL(url);
                connection = (HttpURLConnection) urlHttp.openConnection();
            }
            if(checkHttps) {
                connectionHttps.setDoInput(true);
                connectionHttps.setDoOutput(true);
                connectionHttps.setUseCaches(false);
                connectionHttps.setRequestMethod(ImWSConfig.DEF_METHOD_POST);
                connectionHttps.setRequestProperty("Charset", ImWSConfig.DEF_CHARSET_UTF8);
                connectionHttps.setRequestProperty(ImWSConfig.DEF_CONTENT_TYPE_KEY, "application/x-www-form-urlencoded;");
                // A chunk length of 0 selects the default chunk size, so the body is streamed
                // without a fixed Content-Length.
                connectionHttps.setChunkedStreamingMode(0);
                connectionHttps.setConnectTimeout(ImWSConfig.DEF_CONNECTION_TIME_OUT);
                connectionHttps.connect();
                wr = new DataOutputStream(connectionHttps.getOutputStream());
            }
            else {
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod(ImWSConfig.DEF_METHOD_POST);
                connection.setRequestProperty("Charset", ImWSConfig.DEF_CHARSET_UTF8);
                connection.setRequestProperty(ImWSConfig.DEF_CONTENT_TYPE_KEY, "application/x-www-form-urlencoded;");
                connection.setChunkedStreamingMode(0);		// for HTTPUrlConnection
                connection.setConnectTimeout(ImWSConfig.DEF_CONNECTION_TIME_OUT);
                connection.connect();
                // open output writer
                wr = new DataOutputStream(connection.getOutputStream());
            }
            ImLogUtil.logWS("DownloadImageHttpConnect");
            // The body takes the form Account=a&Guid=g&ChatId=c&FileId=f, with each name and value
            // URL-encoded in UTF-8. A null argument makes encode throw, which ends in the catch
            // block and a null result.
            wr.writeBytes(URLEncoder.encode("Account", "UTF-8") + "=" + URLEncoder.encode(Account, "UTF-8") + "&"
                    + URLEncoder.encode("Guid", "UTF-8") + "=" + URLEncoder.encode(Guid, "UTF-8") + "&"
                    + URLEncoder.encode("ChatId", "UTF-8") + "=" + URLEncoder.encode(ChatId, "UTF-8") + "&"
                    + URLEncoder.encode("FileId", "UTF-8") + "=" + URLEncoder.encode(FileId, "UTF-8"));
            wr.flush();
            // get response
            if(checkHttps)
            {
                // The status code is only logged. For an error status of 400 or above,
                // getInputStream throws, which leads to the catch block.
                statusCode = connectionHttps.getResponseCode();
                in = new BufferedInputStream(connectionHttps.getInputStream());
            }
            else
            {
                statusCode = connection.getResponseCode();
                in = new BufferedInputStream(connection.getInputStream());
            }

            int iContentLength = 0, iCurrentPos = 0;
            if(checkHttps)
            {
                iContentLength = connectionHttps.getContentLength();
            }
            else
            {
                iContentLength = connection.getContentLength();
            }

            ImLogUtil.logWS("DownloadImage response code:" + statusCode);
            if(null != callBack) {
                // The value reported here is always 100, not the content length read above.
                callBack.onGetFileDownloadDataSize(100);
            }
            baos = new ByteArrayOutputStream();
            // With no Content-Length header the length is -1; the body is still read, but no
            // progress percent can be computed.
            if (iContentLength != 0) {
                // The body is read in chunks of at most 10240 bytes, and progress is reported
                // after each chunk.
                int byteSize = 10240;
                byte[] bytes = new byte[byteSize];
                int len = 0;
                while ((len = in.read(bytes)) > 0) {
                    baos.write(bytes, 0, len);
                    iCurrentPos += len;
                    // Progress is the percentage of the declared length read so far: for example,
                    // 5120 of 20480 bytes gives 25. With an unknown length of -1 it stays 0.
                    long progress = iContentLength > 0 ? (long)(((float)iCurrentPos / (float)iContentLength)*100) : 0;
                    if(null != callBack) {
                        callBack.onFileDownloadStatusReport(progress);
                    }
                    if(!keepDownloading) {
                        keepDownloading = true;
                        ImLogUtil.logWS("Stop Download");
                        // Dropping the buffer makes the finally block skip toByteArray, so a
                        // stopped download returns null instead of partial data.
                        baos = null;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ImLogUtil.logWS("DownloadImage Exception "  + e.getLocalizedMessage());
            // Clearing baos here likewise makes any exception in the try block return null.
            baos = null;
        } finally {
            try {
                if (null != wr) {
                    wr.close();
                    wr = null;
                }
                if (null != baos) {
                    // The bytes are copied out in finally, after the loop has ended. With a zero
                    // content length the buffer is empty, so the result is an empty array.
                    byteArray = baos.toByteArray();
                    baos.close();
                    baos = null;
                }
                if (null != in) {
                    in.close();
                }
                if(checkHttps)
                {
                    if (null != connectionHttps) {
                        connectionHttps.disconnect();
                    }
                }
                else
                {
                    if (null != connection) {
                        connection.disconnect();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                ImLogUtil.logWS("DownloadImage Exception");
            }
        }
        return byteArray;
    }

    @Override
    protected byte[] doInBackground(String... strings) {
        // Fewer than four arguments throws ArrayIndexOutOfBoundsException on the background thread
        // before any connection is made.
        return downloadFileBytes(strings[0], strings[1], strings[2], strings[3]);
    }
}
