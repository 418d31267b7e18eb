/*
 * Sends the account-deletion POST off the main thread and reports the outcome. startTask creates
 * and runs a new task only when there is none or the previous one is cancelled or finished.
 * doInBackground puts the auth parameter in a request header and writes an empty body. On HTTP 200
 * it joins the response lines and parses them with DeleteAccountResponseParser; any other status
 * or exception ends in a null result. onPostExecute maps the result to Callback2: null gives code
 * 6100, a response code of "0" gives success, and anything else gives an error.
 */
package app.deleteaccount;

import wellaBex.object.MLink.MLinkDeleteAccount.MLinkDeleteAccountReqEnumType;
import wellaBex.object.MLink.MLinkDeleteAccount.MLinkDeleteAccountResEnumType;

import android.os.AsyncTask;

import app.log.DebugLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DeleteAccountTask extends AsyncTask<URI, Void, DeleteAccountResult> {
    /**
     * 15 seconds. The same number is also written literally into both the read and connect
     * timeouts below.
     */
    private final int timeoutMillis = 15000;
    private DeleteAccountRequest request;
    private Callback2 callback;
    /**
     * Set from the HTTP status line in the background. It becomes the error text when the result
     * is null, so it stays empty if the failure happened before a response arrived.
     */
    private String responseMessage = "";

    public DeleteAccountTask(Callback2 cb, DeleteAccountRequest req) {
        this.request = req;
        this.callback = cb;
    }

    /**
     * Returns the task the caller should keep: a newly started task, the unchanged argument if it
     * is still pending or running, or null when the URL cannot be parsed.
     */
    public static DeleteAccountTask startTask(DeleteAccountTask task, String url, Callback2 cb, DeleteAccountRequest req) {
        try {
            if (task == null) {
                task = new DeleteAccountTask(cb, req);
                task.execute(new URI[]{new URI(url)});
            } else if (task.isCancelled() || task.getStatus().equals(Status.FINISHED)) {
                task = new DeleteAccountTask(cb, req);
                task.execute(new URI[]{new URI(url)});
            }
        } catch (URISyntaxException e) {
            DebugLog.logException("RDLog", e);
            task = null;
        }

        return task;
    }

    protected DeleteAccountResult doInBackground(URI... targets) {
        HttpsURLConnection client = null;

        Object failedResult;
        try {
            URL url = new URL(targets[0].toString());
            client = (HttpsURLConnection)url.openConnection();
            // The auth value travels as a header named after the enum constant. An unset value is
            // sent as an empty string.
            client.setRequestProperty(MLinkDeleteAccountReqEnumType.TAG_AUTH.toString(), this.request.getParam(MLinkDeleteAccountReqEnumType.TAG_AUTH));
            client.setRequestMethod("POST");
            client.setReadTimeout(15000);
            client.setConnectTimeout(15000);
            client.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            client.setDoInput(true);
            client.setDoOutput(true);
            client.connect();
            OutputStream os = client.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.flush();
            writer.close();
            os.close();
            int responseCode = client.getResponseCode();
            this.responseMessage = client.getResponseMessage();
            String result;
            StringBuilder readBuild;
            // Non-200 responses are not read. Their empty body fails JSON parsing below, so the
            // catch turns them into a null result and onPostExecute reports 6100.
            if (responseCode == 200) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(client.getInputStream()));
                result = "";
                readBuild = new StringBuilder();

                // readLine drops line breaks, so a body spread over several lines is joined into
                // one string before parsing.
                while((result = rd.readLine()) != null) {
                    readBuild.append(result);
                }

                result = readBuild.toString();
            } else {
                result = "";
                readBuild = new StringBuilder();
                readBuild.append(result + "");
                result = readBuild.toString();
            }

            DeleteAccountResponseParser pp = new DeleteAccountResponseParser(result);
            DeleteAccountResult reslut = pp.getResult();
            DeleteAccountResult parsedResult = reslut;
            return parsedResult;
        } catch (Exception e) {
            DebugLog.error("RD", "不明錯誤");
            DebugLog.logException("RDLog", e);
            Object noResult = null;
            failedResult = noResult;
        } finally {
            if (client != null) {
                client.disconnect();
            }

        }

        return (DeleteAccountResult)failedResult;
    }

    protected void onPostExecute(DeleteAccountResult result) {
        super.onPostExecute(result);
        // A cancelled task never calls back.
        if (!this.isCancelled()) {
            if (this.callback != null) {
                if (result == null) {
                    this.callback.onError(6100, this.responseMessage);
                } else if (!result.getValue(MLinkDeleteAccountResEnumType.RESPONSE_CODE).equals("0")) {
                    int errorCode;
                    try {
                        errorCode = Integer.parseInt(result.getValue(MLinkDeleteAccountResEnumType.RESPONSE_CODE));
                    } catch (NumberFormatException e) {
                        errorCode = 6100;
                    }
                    this.callback.onError(errorCode, result.getValue(MLinkDeleteAccountResEnumType.RESPONSE_MSG));
                } else {
                    this.callback.onSuccess();
                }
            }

        }
    }

    public interface Callback2 {
        void onSuccess();

        void onError(int errorCode, String errorMessage);
    }
}
