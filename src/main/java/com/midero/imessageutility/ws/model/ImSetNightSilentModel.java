/*
 * Sends the user's night-silent setting, an int value plus begin and end time strings, to the web
 * service and reports the outcome through a SetNightSilentCallBack. setNightSilent checks the
 * login parameters and fills a request with the app id, account and guid from ImLibConfig plus the
 * three arguments. It stores the request's JSON in the inherited jsonBody and calls sendRequest.
 * The overridden ImWSApiBase hooks turn success, invalid request, connection error and other
 * errors into the four callback methods. Each call is guarded against a missing callback and
 * followed by a log line.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImSetNightSilentReq;

public class ImSetNightSilentModel extends ImWSApiBase {

    /**
     * Target of every result, which may be null; in that case results are only logged. setCallBack
     * can swap it at any time, and the hooks read it when they run.
     */
    private SetNightSilentCallBack callBack;

    public interface SetNightSilentCallBack {
        void onSetNightSilentSuccess(String code, String message);
        void onSetNightSilentError(String code, String message);
        void onSdkError(String code, String message);
        void onAuthorizeFailed(String code, String message);

    }

    public ImSetNightSilentModel(SetNightSilentCallBack callback) {
        this.callBack = callback;
    }

    public void setCallBack(SetNightSilentCallBack callback) {
        this.callBack = callback;
    }


    @Override
    protected void onSuccess2(ImWSResult response, String method) {
        // Success reports an empty code and message; nothing from the reply is decoded.
        if (this.callBack != null)
            this.callBack.onSetNightSilentSuccess("", "");
        ImLogUtil.logWS("ImSetNightSilentModel decodeResponse_Success");
    }

    @Override
    protected void onInvalidRequest(String errStr, String value) {
        if(this.callBack != null)
            this.callBack.onSdkError(errStr, value);
        ImLogUtil.logWS("ImSetNightSilentModel decodeResponse_SdkError");
    }

    /**
     * Connection errors are reported through onAuthorizeFailed, not onSetNightSilentError.
     */
    @Override
    protected void onConnectError(String errStr,String value, Exception e) {
        if(this.callBack != null)
            this.callBack.onAuthorizeFailed(errStr, value);
        ImLogUtil.logWS("ImSetNightSilentModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onError2(String errStr, String value, Exception e) {
        if(this.callBack != null)
            this.callBack.onSetNightSilentError(errStr, value);
        ImLogUtil.logWS("ImSetNightSilentModel decodeResponse_Error");
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_SET_NIGHT_SILENT;
    }

    public void setNightSilent(int nightSilent, String beginTime, String endTime) {
        String errorMsg = ImErrorCode.checkLoginParameter();
        if ("".equals(errorMsg)) {
            ImSetNightSilentReq objReq = new ImSetNightSilentReq();
            objReq.AppId = ImLibConfig.getInstance().getAppId();
            objReq.Account = ImLibConfig.getInstance().getUserAccount();
            objReq.Guid = ImLibConfig.getInstance().getGuid();
            // The int and both time strings are forwarded unchanged; no format or range check is
            // done here.
            objReq.NightSilent = nightSilent;
            objReq.BeginTime = beginTime;
            objReq.EndTime = endTime;
            jsonBody = GsonUtil.toJson(objReq);
            sendRequest();
        } else {
            // Without valid login parameters, no request is made and onSdkError gets
            // ERROR_CODE_LACK_PARAM.
            if (this.callBack != null) {
                this.callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errorMsg);
            }
        }
    }


}
