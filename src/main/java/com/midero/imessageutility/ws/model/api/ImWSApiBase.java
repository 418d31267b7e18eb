/*
 * Builds an encrypted JSON request for the message server, sends it over an ImWSConnection and
 * turns the reply into callbacks for a subclass. The subclass names the method and fills jsonBody.
 * sendRequest checks the network and URL, then buildRequestJson encrypts the header with the
 * configured key and the body with a key made from the header's random number and date. On reply,
 * decryptResponse undoes both layers using the RandomNo and DateTime of the reply header.
 * parseResult and checkResult then run first on the whole reply and then on its Body. Outcomes go
 * to onSuccess2, onError2, onConnectError or onInvalidRequest.
 */
package com.midero.imessageutility.ws.model.api;

import android.text.TextUtils;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.Encryption;
import com.midero.imessageutility.util.ImCalendarUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.util.ImNetworkUtil;
import com.midero.imessageutility.ws.cores.ImWSConnection;
import com.midero.imessageutility.ws.cores.object.ImEMethod;
import com.midero.imessageutility.ws.cores.object.ImWSRequest;
import com.midero.imessageutility.ws.cores.object.ImWSResponse;
import com.midero.imessageutility.ws.cores.object.ImWSResponseCallback;
import com.midero.imessageutility.ws.define.ImDefine;
import com.midero.imessageutility.ws.define.ImDeviceInfo;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.define.ImWSResultCode;

import java.io.IOException;
import java.net.ConnectException;
import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ImWSApiBase {
 
    /**
     * 返回json封裝的body
     */
    protected String jsonBody = new JSONObject().toString();
    /**
     * Set by each sendRequest call, replacing any earlier connection; it stays null until then,
     * which makes cancelRequest do nothing.
     */
    protected ImWSConnection connection = null;

    /**
     * 返回Method
     *
     * @return
     */
    public abstract String getMethodName();

    /**
     * aes 金鑰
     * @return
     */
    private String getAesKey() {
        // Used by the header layer, by reply decryption and by buildBodyKey, which reads
        // characters 16 to 23 of it, so the configured key must be at least 24 characters long or
        // buildBodyKey throws.
        return ImLibConfig.getInstance().getAesKey();
    }

    /**
     * aes iv
     * @return
     */
    private String getAesIv(){
        // One constant IV serves the header, the body and both reply layers, so only the key
        // differs between layers.
        return "0000000000000000";
    }

    /**
     * Header盒來源加密
     * @param src
     * @return
     */
    protected String encryptRequest(String src){
        // Encryption applies when the mode is the BB constant or empty; the default getMode
        // returns BB, so a subclass must override getMode to send plain text.
        if(ImDefine.WS_ENCRYPTION_MODE_BB.equals(getMode()) || "".equals(getMode())) {
            return Encryption.aesEncrypt(getAesKey(), getAesIv(), src);
        }else{
            return src;
        }
    }

    /**
     * 組裝body的key
     * @param nounce
     * @param strDate
     * @return
     */
    protected String buildBodyKey(String nounce, String strDate){
        // The key is the nonce, then characters 6 to 13 of the date, then characters 16 to 23 of
        // the AES key, so a 16-character nonce gives 16 + 8 + 8 = 32 characters. A nonce shorter
        // than 16 or a date shorter than 14 yields an empty key.
        if(nounce != null && nounce.length() >= 16 && strDate != null && strDate.length() >= 14)
            return nounce + strDate.substring(6, 14) + getAesKey().substring(16, 24);
        else
            return "";
    }

    /**
     * Body加密
     * @param inputBody
     * @param bodyKey
     * @return
     */
    protected String encryptBodyWithKey(String inputBody, String bodyKey) {
        // Uses the same mode test as encryptRequest, so with a fixed mode the header and body are
        // either both encrypted or both plain.
        if(ImDefine.WS_ENCRYPTION_MODE_BB.equals(getMode()) || "".equals(getMode())) {
            return Encryption.aesEncrypt(bodyKey, getAesIv(), inputBody);
        }else{
            return inputBody;
        }
    }

    /**
     * 回應資料解密
     * @param src
     * @return
     */
    private String decryptResponse(String src){
        // The header is decrypted first because the body key is rebuilt from its RandomNo and
        // DateTime; if either is missing it reads as an empty string, and buildBodyKey then
        // returns an empty key.
        if(ImDefine.WS_ENCRYPTION_MODE_BB.equals(getMode()) || "".equals(getMode())) {
            try {
                JSONObject jsonObj = new JSONObject(src);
                String header = jsonObj.optString("Header");
                header = Encryption.aesDecrypt(getAesKey(), getAesIv(), header);
                jsonObj.put("Header", header);
                JSONObject jsonHeader = new JSONObject(header);
                String nounce = jsonHeader.optString("RandomNo");
                String strDate = jsonHeader.optString("DateTime");
                String bodyKey = buildBodyKey(nounce, strDate);
                String body = jsonObj.optString("Body");
                body = Encryption.aesDecrypt(bodyKey, getAesIv(), body);
                jsonObj.put("Body", body);
                ImLogUtil.logWS("WS Decrypt Success");
                return jsonObj.toString();
            } catch (JSONException e) {
                // A reply that is not JSON, or whose decrypted header is not JSON, is passed on
                // unchanged.
                e.printStackTrace();
                return src;
            }
        }else{
            return src;
        }
    }

    /**
     * 取得Body
     * @param src
     * @return
     */
    private String extractBody(String src){
        // Returns an empty string when the text is not JSON or has no Body key; parseResult then
        // yields a result with empty fields.
        String body = "";
        try{
            JSONObject jsonObj = new JSONObject(src);
            body = jsonObj.optString("Body");
        } catch (JSONException e){
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Produces 16 characters with codes 32 to 127 (nextInt(96) gives 0 to 95, plus 32), which
     * meets buildBodyKey's 16-character minimum for the nonce.
     */
    public static String generateRandomString() {
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            int randomAsciiCode = random.nextInt(96) + 32;
            sb.append((char) randomAsciiCode);
        }
        return sb.toString();
    }

    /**
     * call back api success
     */
    protected abstract void onSuccess2(ImWSResult result, String httpState);


    /**
     * HttpMode
     *
     * @return
     */
    protected ImEMethod getHttpMethod() {
        return ImEMethod.POST;
    }

    /**
     * 模式 default "BB"
     *
     * @return
     */
    protected String getMode() {
        return ImDefine.WS_ENCRYPTION_MODE_BB;
    }


    /**
     * server url 為空
     */
    protected abstract void onInvalidRequest(String errCode, String errMsg);

    /**
     * Server連線異常
     *
     * @param errCode
     * @param errMsg
     * @param e
     */
    protected abstract void onConnectError(String errCode, String errMsg, Exception e);

    /**
     * 錯誤回呼
     *
     * @param errorCode
     * @param errorMessage
     * @param e
     */
    protected abstract void onError2(String errorCode, String errorMessage, Exception e);

    /**
     * Reports its own failures. A null result goes to onNullResult, and a non-success code with an
     * empty message goes to onEmptyResult, so callers must not report a false return again. A
     * failure code that carries a message passes.
     */
    public Boolean checkResult(ImWSResult result) {
        if (result == null) {
            onNullResult();
            return false;
        }
        if (!ImWSResultCode.IsSuccess(result.errCode)
                && TextUtils.isEmpty(result.errMsg)) {
            onEmptyResult();
            return false;
        }
        return true;
    }

    /**
     * connection timeout
     *
     * @return
     */
    protected int getConnectTimeout() {
        return ImWSConfig.DEF_CONNECTION_TIME_OUT;
    }

    /**
     * readtimeout
     *
     * @return
     */
    protected int getReadTimeout() {
        return ImWSConfig.DEF_READ_TIME_OUT;
    }

    /**
     * get url
     *
     * @return
     */
    protected String getServerUrl() {
        // An empty site makes sendRequest stop with onInvalidRequest before any connection is
        // made.
        ImLibConfig libConfig = ImLibConfig.getInstance();
        return libConfig.getMsgServerSite();

    }

    /**
     * 取得jsonBody
     *
     * @return
     */
    protected String getJsBody() {
        // The log shows the body without its Password and Token values.
        ImLogUtil.logWS("jsBody:" + jsonBody.replaceAll("\"(Password|Token)\":\"(\\\\.|[^\"\\\\])*\"", "\"$1\":\"***\""));
        return jsonBody.toString();
    }

    /**
     * 組裝request json，Header與Body分別加密
     *
     * @return
     */
    protected String buildRequestJson() {
        // The nonce and date are made once and used both in the header and in the body key, so the
        // key can be rebuilt from the decrypted header, as decryptResponse does for replies.
        String machineNo = ImDeviceInfo.uniqueGlobalDeviceIdentifier();
        String randomNo = generateRandomString();
        String strDate = ImCalendarUtil.getUTCSysdate();
        JSONObject jsonHeader = new JSONObject();
        try {
            jsonHeader.put("MachineNo", machineNo);
            jsonHeader.put("RandomNo", randomNo);
            // Only the header value gets the UTC suffix; the body key is built from strDate
            // without it.
            jsonHeader.put("DateTime", strDate + " UTC");
            jsonHeader.put("Method", this.getMethodName());
        }catch(JSONException e){
            // A failed put is only logged, and the request is still built with whatever fields
            // were set.
            ImLogUtil.logWS("jsonHeader fail:" + e.toString());
        }
        ImLogUtil.logWS("jsonHeader :" + jsonHeader.toString());
        String bodyKey = buildBodyKey(randomNo, strDate);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("UniqueId", this.getMethodName());
            jsonObj.put("Mode", this.getMode());
            jsonObj.put("Header", encryptRequest(jsonHeader.toString()));
            jsonObj.put("Body", encryptBodyWithKey(this.getJsBody(), bodyKey));
        } catch (JSONException e) {
            ImLogUtil.logWS("jsonObj fail:" + e.toString());
        }
        ImLogUtil.logWS("[Request] :" + jsonObj.toString());
        return jsonObj.toString();
    }

    /**
     * Fields not set keep the constructor's empty strings, so text that is not JSON gives an empty
     * errCode, errMsg and rawResponse. errMsg prefers the errMsg key, then Result; for example
     * {"errCode":"1","Result":"x"} gives errCode 1 and errMsg x.
     */
    protected ImWSResult parseResult(String strBody) {
        ImWSResult result = new ImWSResult();
        try {
            JSONObject jsonObj = new JSONObject(strBody);

            result.errCode = jsonObj.optString("errCode", "");
            if(jsonObj.has("errMsg"))
                result.errMsg = jsonObj.optString("errMsg", "");
            else if(jsonObj.has("Result"))
                result.errMsg = jsonObj.optString("Result", "");
            else
                result.errMsg = "";
            result.rawResponse = strBody;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * send request server
     */
    public void sendRequest() {

        // Without a network the failure goes to onError2 with the 9998 message, and no request is
        // built.
        if (!ImNetworkUtil.bIsNetworkAvailable(ImLibConfig.getContext())) {
            onError2("", ImWSResultCode.getResultMessage("9998"), null);
            return;
        }
        final String strServerURL = this.getServerUrl();
        if (TextUtils.isEmpty(strServerURL)) {
            this.onInvalidRequest("", ImErrorCode.getErrorMsg("", ""));
            return;
        }

        ImLogUtil.logWS("[WS Log][URL]: " + strServerURL);
        ImLogUtil.logWS("[WS Log][Api]: " + getMethodName());
        ImWSRequest request = new ImWSRequest(strServerURL, this.getHttpMethod(), null, this.buildRequestJson());
        // A new connection is made per call and the field is overwritten, so cancelRequest only
        // reaches the latest request.
        connection = new ImWSConnection();
        connection.setConnectTimeout(this.getConnectTimeout());
        connection.setReadTimeout(this.getReadTimeout());
        connection.connection(request, new ImWSResponseCallback() {
            @Override
            public void onError(ImWSResponse response, int state,
                                Exception error) {

                final int httpStateInt = state;
                if (error != null){
                    ImLogUtil.logWS("[WS Log] onError:" + error.toString());
                }

                // An exception selects the 404 message; otherwise the response body is used. For
                // example, state 500 with no exception reports code 500 and the body, while a
                // state of 0 or less gives an empty code and the message looked up for the empty
                // code.
                String bodyMessage = (error != null) ? ImWSResultCode.getResultMessage("404")
                        : ((response != null) ? response.body() : "");
                String errorcode = (httpStateInt <= 0) ? "" : String.valueOf(httpStateInt);
                String message = "".equals(errorcode) ? ImWSResultCode.getResultMessage(errorcode) : bodyMessage;
                onError2(errorcode, message, error);
            }

            @Override
            public void onSuccess(String body, int state) {
                String httpState = "";
                final int resultCode = state;
                if (body == null) {
                    onError2("9996", ImWSResultCode.getResultMessage("9996"), new IOException("[9996]Http state:" + ImWSResultCode.getResultMessage("9996")));
                } else {
                    httpState = (resultCode <= 0) ? "" : String.valueOf(resultCode);
                    body = decryptResponse(body);
                    ImLogUtil.logWS("[WS Log][Response]: " + body);
                    // The outer reply is checked first; only if it passes is its Body parsed and
                    // checked, and result then holds the Body's values. For example, an outer
                    // success wrapping a Body with a failing errCode and a message reaches
                    // onError2 with the Body's code.
                    ImWSResult result = parseResult(body);
                    Boolean bSuccess = checkResult(result);
                    if(bSuccess){//response成功後再解析body
                        String txBody = extractBody(body);
                        ImLogUtil.logWS("[WS Log][Response body]: " + txBody);
                        result = parseResult(txBody);
                        bSuccess = checkResult(result);
                    }
                    if (!ImWSResultCode.IsSuccess(result.errCode)
                            || !bSuccess) {
                        // The authorization-failed code goes to onConnectError whether or not
                        // checkResult passed; other failures reach onError2 only when checkResult
                        // has not already reported them.
                        if (ImWSConfig.ERROR_CODE_AUTHORIZE_FAILED.equals(result.errCode)) {
                            onConnectError(result.errCode, result.errMsg, new ConnectException(result.rawResponse));
                        } else if (bSuccess) {   // a result checkResult refused has been reported there
                            onError2(result.errCode, result.errMsg, new ConnectException(result.rawResponse));
                        }
                        return;
                    }
                    // Reached only when both levels pass; httpState is the HTTP state as text, or
                    // empty when the state was 0 or less.
                    onSuccess2(result, httpState);
                }
            }
        });
    }

    public void cancelRequest() {
        if (connection != null && !connection.isCancelled()) {
            connection.cancel(true);
        }
    }

    public void onNullResult() {
        onError2("", ImWSResultCode.getResultMessage("9997"), new IOException("[9997]Http state:" + ImWSResultCode.getResultMessage("9997")));
    }

    public void onEmptyResult() {
        onError2("", ImWSResultCode.getResultMessage("9994"), new IOException("[9994]Http state:" + ImWSResultCode.getResultMessage("9994")));
    }
}
