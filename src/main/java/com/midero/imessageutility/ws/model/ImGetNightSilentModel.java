/*
 * Reads the night-time quiet setting of the logged-in account from the server and hands it to a
 * callback. requestNightSilent runs the login parameter check. If it passes, the method serializes
 * the app id, account and Guid into jsonBody and calls sendRequest. A failed check goes to
 * onSdkError with ERROR_CODE_LACK_PARAM. The reply's three fields go straight to the callback, and
 * nothing is stored locally. The error hooks pass each failure to the callback and log it.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImGetNightSilentReq;
import com.midero.imessageutility.ws.model.entities.ImGetNightSilentResp;

/**
 * 取得夜間勿擾設定
 */
public class ImGetNightSilentModel extends ImWSApiBase {
    /**
     * May be null. The hooks then only log.
     */
    private GetNightSilentCallBack callBack;

    public ImGetNightSilentModel(GetNightSilentCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_GET_NIGHT_SILENT;
    }

    public void setCallBack(GetNightSilentCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 取得夜間勿擾設定
     */
    public void requestNightSilent(){
        // An empty string means the check passed. Any other text is reported through onSdkError.
        String errorMsg = ImErrorCode.checkLoginParameter();
        if ("".equals(errorMsg)) {
            ImGetNightSilentReq parameter = new ImGetNightSilentReq();
            parameter.AppId = ImLibConfig.getInstance().getAppId();
            // This request names the account field Account, where the new-message requests name it
            // Phone.
            parameter.Account = ImLibConfig.getInstance().getUserAccount();
            parameter.Guid = ImLibConfig.getInstance().getGuid();

            this.jsonBody = GsonUtil.toJson(parameter);

            sendRequest();
        }
        else {
            if (callBack != null) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errorMsg);
            }
        }
    }

    @Override
    protected void onSuccess2(ImWSResult result, String decodedString) {
        ImGetNightSilentResp resp = GsonUtil.toObject(result.rawResponse,
                ImGetNightSilentResp.class);

        if(callBack != null){
            // NightSilent, BeginTime and EndTime are passed on as parsed, with no range or format
            // check. The method and guid arguments are empty strings.
            callBack.onGetNightSilentSuccess("", "", resp.NightSilent, resp.BeginTime, resp.EndTime);
        }
        ImLogUtil.logWS("ImGetNightSilentModel decodeResponse_Success");
    }

    @Override
    protected void onError2(String errcode, String errmsg, Exception e) {
        if(callBack != null){
            callBack.onGetNightSilentError(errcode, errmsg);
        }
        ImLogUtil.logWS("ImGetNightSilentModel decodeResponse_Error");
    }

    @Override
    protected void onConnectError(String errcode, String errmsg, Exception e) {
        if (callBack != null) {
            // Connection errors reach the callback as authorization failures.
            callBack.onAuthorizeFailed(errcode, errmsg);
        }
        ImLogUtil.logWS("ImGetNightSilentModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onInvalidRequest(String errcode, String errmsg) {
        if (callBack != null) {
            // Shares onSdkError with the local parameter check, whose reports always use
            // ERROR_CODE_LACK_PARAM.
            callBack.onSdkError(errcode, errmsg);
        }
        ImLogUtil.logWS("ImGetNightSilentModel decodeResponse_SdkError");
    }


    /**
     * Success gives the quiet flag as an int and the start and end times as strings.
     */
    public interface GetNightSilentCallBack{
        void onGetNightSilentSuccess(String method, String guid, int nightSilent, String beginTime, String endTime);
        void onGetNightSilentError(String errcode, String errmsg);
        void onAuthorizeFailed(String errcode, String errmsg);
        void onSdkError(String errcode, String errmsg);
    }
}
