/*
 * Registers a push token for the logged-in account with the web service and reports the outcome
 * through an optional listener. requestUpdateToken validates the login state and the token, then
 * fills an ImUpdateTokenReq from ImLibConfig and the device identifier. It stores the request's
 * JSON in jsonBody and calls sendRequest, and the ImWSApiBase hooks map success, service error,
 * invalid request and connection error onto the four callback methods. With the no-argument
 * constructor the listener stays null, so every result is only logged.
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
import com.midero.imessageutility.ws.model.entities.ImUpdateTokenReq;

public class ImUpdateTokenModel extends ImWSApiBase {
    private UpdateTokenCallBack callBack = null;

    public interface UpdateTokenCallBack {
        void onUpdateTokenSuccess(String errorCode, String errorMessage);
        void onUpdateTokenError(String errorCode, String errorMessage);
        void onAuthorizeFailed(String errorCode, String errorMessage);
        void onSdkError(String errorCode, String errorMessage);
    }

    public ImUpdateTokenModel(UpdateTokenCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCallBack(UpdateTokenCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Use this when the result does not matter: every hook skips its callback and only logs.
     */
    public ImUpdateTokenModel() {
        this.callBack = null;
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_UPDATE_TOKEN;
    }

    @Override
    protected void onSuccess2(ImWSResult result, String responseData) {
        if (callBack != null) {
            callBack.onUpdateTokenSuccess("", "");
        }
        ImLogUtil.logWS("ImUpdateTokenModel decodeResponse_Success");

    }

    @Override
    protected void onError2(String errorCode, String responseData, Exception e) {
        if (callBack != null) {
            callBack.onUpdateTokenError(errorCode, responseData);
        }
        ImLogUtil.logWS("ImUpdateTokenModel decodeResponse_Error");
    }

    @Override
    protected void onInvalidRequest(String errorCode, String errorMessage) {

        if (callBack != null) {
            callBack.onSdkError(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImUpdateTokenModel decodeResponse_SdkError");
    }


    @Override
    protected void onConnectError(String errorCode, String responseData, Exception e) {
        if (callBack != null) {
            callBack.onAuthorizeFailed(errorCode, responseData);
        }
        ImLogUtil.logWS("ImUpdateTokenModel decodeResponse_Authorize_Failed");
    }

    public void requestUpdateToken(String token)  {
        String errorMsg;
        // The checks run in order and stop at the first failure. The token is validated only if
        // the login parameters pass, so errorMsg holds one message, or an empty string when both
        // checks pass.
        errorMsg = ImErrorCode.checkLoginParameter();
        if ("".equals(errorMsg)) {
            errorMsg = ImErrorCode.checkToken(token);
        }

        if ("".equals(errorMsg)) {
            ImUpdateTokenReq req = new ImUpdateTokenReq();
            req.AppId = ImLibConfig.getInstance().getAppId();
            req.Account = ImLibConfig.getInstance().getUserAccount();
            req.Guid = ImLibConfig.getInstance().getGuid();
            req.Token = token;
            // MachineNo ties the token to this device, alongside the account and guid taken from
            // ImLibConfig.
            req.MachineNo = ImDeviceInfo.uniqueGlobalDeviceIdentifier();
            jsonBody = GsonUtil.toJson(req);

            sendRequest();
        } else {
            if (callBack != null) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errorMsg);
            }
        }
    }
}
