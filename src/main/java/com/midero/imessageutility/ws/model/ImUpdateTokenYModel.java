/*
 * Registers a push token without needing a logged-in user, sending device details in place of an
 * account session. requestUpdateTokenY validates the unlogged parameters and the token, then
 * builds an ImUpdateTokenYReq from ImLibConfig's app id and from ImDeviceInfo. It serializes the
 * request into jsonBody and calls sendRequest, and the inherited hooks pass each outcome to the
 * optional listener and log it. It differs from ImUpdateTokenModel in its method name, its
 * checkUnLoginParameter gate, the device fields it sends and the absence of a guid.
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
import com.midero.imessageutility.ws.model.entities.ImUpdateTokenYReq;

public class ImUpdateTokenYModel extends ImWSApiBase {
    private UpdateTokenYCallBack callBack = null;

    public interface UpdateTokenYCallBack {
        void onUpdateTokenYSuccess(String errorCode, String errorMessage);
        void onUpdateTokenYError(String errorCode, String errorMessage);
        void onAuthorizeFailed(String errorCode, String errorMessage);
        void onSdkError(String errorCode, String errorMessage);
    }

    public ImUpdateTokenYModel(UpdateTokenYCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCallBack(UpdateTokenYCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Without a listener, outcomes are only logged.
     */
    public ImUpdateTokenYModel() {
        this.callBack = null;
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_UPDATE_TOKEN_Y;
    }

    @Override
    protected void onSuccess2(ImWSResult result, String responseData) {
        if (callBack != null) {
            callBack.onUpdateTokenYSuccess("", "");
        }
        ImLogUtil.logWS("ImUpdateTokenYModel decodeResponse_Success");

    }

    @Override
    protected void onError2(String errorCode, String responseData, Exception e) {
        if (callBack != null) {
            callBack.onUpdateTokenYError(errorCode, responseData);
        }
        ImLogUtil.logWS("ImUpdateTokenYModel decodeResponse_Error");
    }

    @Override
    protected void onInvalidRequest(String errorCode, String errorMessage) {

        if (callBack != null) {
            callBack.onSdkError(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImUpdateTokenYModel decodeResponse_SdkError");
    }


    @Override
    protected void onConnectError(String errorCode, String responseData, Exception e) {
        if (callBack != null) {
            callBack.onAuthorizeFailed(errorCode, responseData);
        }
        ImLogUtil.logWS("ImUpdateTokenYModel decodeResponse_Authorize_Failed");
    }

    public void requestUpdateTokenY(String token)  {
        String errorMsg;
        // checkUnLoginParameter takes the place of the login check here. checkToken runs only when
        // that check returns an empty string, so the message reported is the one from the first
        // check that fails.
        errorMsg = ImErrorCode.checkUnLoginParameter();
        if ("".equals(errorMsg)) {
            errorMsg = ImErrorCode.checkToken(token);
        }

        if ("".equals(errorMsg)) {
            ImUpdateTokenYReq req = new ImUpdateTokenYReq();
            // Apart from AppId, every field describes the app build or the device, and none of
            // them comes from a login session.
            req.AppId = ImLibConfig.getInstance().getAppId();
            req.AppVersion = ImDeviceInfo.appVersion();
            req.Token = token;
            req.MachineNo = ImDeviceInfo.uniqueGlobalDeviceIdentifier();
            req.DeviceVersion = ImDeviceInfo.systemVersion();
            req.Model = ImDeviceInfo.deviceModel();
            req.CodeName = ImDeviceInfo.deviceCodeName();
            req.TradeMark = ImDeviceInfo.deviceTradeMark();
            // Account comes from ImDeviceInfo.deviceAccount, not from the logged-in account kept
            // in ImLibConfig.
            req.Account = ImDeviceInfo.deviceAccount();

            jsonBody = GsonUtil.toJson(req);

            sendRequest();
        } else {
            if (callBack != null) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errorMsg);
            }
        }
    }
}
