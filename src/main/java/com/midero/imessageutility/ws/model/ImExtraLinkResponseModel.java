/*
 * Sends one link response, made of a chat id, a case id and the response text, to the web service
 * and reports the outcome through ExtraLinkResponseCallBack. sendExtraLinkResponse checks the
 * login parameters and builds a request from the shared ImLibConfig values and the device
 * identifier. It serializes that request into the inherited jsonBody and calls sendRequest. The
 * base class then calls one of the four overridden handlers, and each of them forwards to the
 * callback if one is set and writes a log line. A failed parameter check never reaches the network
 * and is reported as an SDK error.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImDeviceInfo;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImExtraLinkResponseReq;

public class ImExtraLinkResponseModel extends ImWSApiBase {

    public interface ExtraLinkResponseCallBack {
        void onExtraLinkResponseSuccess(String messageId, String chatId);

        void onExtraLinkResponseError(String errorCode, String errorMsg);

        void onAuthorizeFailed(String errorCode, String errorMsg);

        void onSdkError(String errorCode, String errorMsg);
    }

    /**
     * May be null; every handler checks it before calling, so results are then only logged.
     */
    private ExtraLinkResponseCallBack callBack = null;

    @Override
    public String getMethodName() {
        // Overrides the base class to name the service method this request targets.
        return ImWSConfig.IM_EXTRA_LINK_RESPONSE;
    }

    //====================================
    //  Constructors
    //====================================
    public ImExtraLinkResponseModel(ExtraLinkResponseCallBack callBack) {
        this.callBack = callBack;
    }

    //====================================
    //  Methods
    //====================================
    public void setCallBack(ExtraLinkResponseCallBack callBack) {
        this.callBack = callBack;
    }
    /**
     * Only an empty verification message counts as valid. Any other text is passed to onSdkError
     * as the error message, with ERROR_CODE_LACK_PARAM as the code.
     */
    public void sendExtraLinkResponse(String chatId, String caseId, String response) {
        String verifyMsg = ImErrorCode.checkLoginParameter();
        if("".equals(verifyMsg)) {
            ImExtraLinkResponseReq req = new ImExtraLinkResponseReq();
            req.AppId = ImLibConfig.getInstance().getAppId();
            req.Account = ImLibConfig.getInstance().getUserAccount();
            req.Guid = ImLibConfig.getInstance().getGuid();

            req.MachineNo = ImDeviceInfo.uniqueGlobalDeviceIdentifier();
            req.ChatId = chatId;
            req.CaseId = caseId;
            req.Response = response;
            // The serialized request is stored in the inherited jsonBody field before sendRequest
            // is called.
            jsonBody = GsonUtil.toJson(req);
            sendRequest();
        }
        else {
            if(null != callBack) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, verifyMsg);
            }
        }
    }

    //====================================
    //      	decodeResponse
    //====================================
    @Override
    protected void onSuccess2(ImWSResult wsResult, String logPath) {
        // The response body is not parsed here, so the success callback always receives an empty
        // message id and an empty chat id.
        if(null != this.callBack) {
            callBack.onExtraLinkResponseSuccess("", "");
        }
        ImLogUtil.logWS("ImExtraLinkResponseModel decodeResponse_Success");
    }
    @Override
    protected void onError2(String errorCode, String errorMsg, Exception ex) {
        if(null != this.callBack) {
            callBack.onExtraLinkResponseError(errorCode, errorMsg);
        }
        ImLogUtil.logWS("ImExtraLinkResponseModel decodeResponse_Error");
    }
    @Override
    protected void onInvalidRequest(String errorCode, String errorMsg) {
        // Invalid requests reach onSdkError, the same callback used when the login parameter check
        // fails.
        if(null != this.callBack) {
            callBack.onSdkError(errorCode, errorMsg);
        }
        ImLogUtil.logWS("ImExtraLinkResponseModel decodeResponse_SdkError");
    }
    @Override
    protected void onConnectError(String errorCode, String errorMsg, Exception ex) {
        // Connection errors are reported to the caller as authorization failures, not as response
        // or SDK errors.
        if(null != this.callBack) {
            callBack.onAuthorizeFailed(errorCode, errorMsg);
        }
        ImLogUtil.logWS("ImExtraLinkResponseModel decodeResponse_Authorize_Failed");
    }
}
